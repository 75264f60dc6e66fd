/*
 * Any button press clears showingTrackInfo whatever its which value, just as DialogCancelListener2
 * does on cancel.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class DialogClickListener2
        implements DialogInterface.OnClickListener {

    final Audio143092 activity;

    DialogClickListener2(Audio143092 activity) {

        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        activity.showingTrackInfo = false;
    }
}
