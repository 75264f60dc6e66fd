/*
 * Clears showingTrackInfo when the dialog is cancelled, such as by the back key, so the info no
 * longer counts as showing.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class PlayerDialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio143141 activity;
    
    PlayerDialogCancelListener(Audio143141 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
