package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {

    /**
     * Clears showingTrackInfo when the details dialog is dismissed by back or by touching outside it.
     */
    CancelFlagListener(Audio143869 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        player.showingTrackInfo = false;
    }

    final Audio143869 player;
}
