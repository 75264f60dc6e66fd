/*
 * Clears the activity's track-info flag when a dialog button is clicked. The which argument is
 * ignored, so every button resets the flag.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class DialogOkClickListenerAlt implements DialogInterface.OnClickListener {

    final Audio143101 activity;

    DialogOkClickListenerAlt(Audio143101 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog,
                        final int which) {
        activity.showingTrackInfo = false;
    }
}
