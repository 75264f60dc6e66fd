/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, such as by the back
 * key, so the info no longer counts as showing.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class DialogCancelResetListener implements DialogInterface.OnCancelListener {
    final Audio143140 activity;
    
    DialogCancelResetListener(Audio143140 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
