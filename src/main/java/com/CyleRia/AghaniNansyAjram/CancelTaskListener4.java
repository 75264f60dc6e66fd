package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

// clean up if cancelled
final class CancelTaskListener4 implements DialogInterface.OnCancelListener {

    CancelTaskListener4(Audio143869 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no track info task there is nothing to undo, so a cancel then leaves the controls and
        // the track fields as they are.
        if (player.trackInfoTask != null) {
            // The task is interrupted and the progress dialog closed, so a half-finished load
            // leaves no dialog open.
            player.trackInfoTask.cancel(true);
            player.updatePlaybackControls();
            player.clearTrackInfo();
            player.removeDialog(3);
        }
    }

    final Audio143869 player;
}
