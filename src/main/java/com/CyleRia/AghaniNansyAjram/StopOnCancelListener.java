/*
 * Clears the showingTrackInfo flag, which the track-info paths set before showDialog(2), when the
 * dialog is cancelled.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class StopOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio143863 audio;

    StopOnCancelListener(Audio143863 audio143863) {
        this.audio = audio143863;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}
