/*
 * Cancel listener for the track info dialog of Audio143146: closing the dialog with back or an
 * outside touch clears showingTrackInfo, just as the OK button does.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog of Audio143146 clears showingTrackInfo.
 */
final class PlayerDialogCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio143146 activity;

    PlayerDialogCancelListener2(Audio143146 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
