/*
 * Clears Audio143104's showingTrackInfo flag on any dialog button click; the which argument is
 * ignored.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class DialogOkListener2 implements android.content.DialogInterface.OnClickListener {
    final Audio143104 activity;

    DialogOkListener2(Audio143104 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
