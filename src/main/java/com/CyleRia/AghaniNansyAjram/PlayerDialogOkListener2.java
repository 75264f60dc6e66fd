/*
 * Click listener for the track info dialog of Audio143146. Any button bound to it clears
 * showingTrackInfo, the same as PlayerDialogCancelListener2 does on cancel.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/**
 * The OK button of the track info dialog of Audio143146 clears showingTrackInfo.
 */
final class PlayerDialogOkListener2 implements DialogInterface.OnClickListener {
    final Audio143146 activity;

    PlayerDialogOkListener2(Audio143146 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
