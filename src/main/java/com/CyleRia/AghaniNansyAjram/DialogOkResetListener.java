/*
 * Clears showingTrackInfo when a dialog button is clicked; which is ignored, so any button has the
 * same effect.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class DialogOkResetListener implements DialogInterface.OnClickListener {
    final Audio143140 activity;
    
    DialogOkResetListener(Audio143140 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
