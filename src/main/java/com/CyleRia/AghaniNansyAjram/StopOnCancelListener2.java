/*
 * Clears the showingTrackInfo flag, which the track-info paths set before showDialog(2), when the
 * dialog is cancelled.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class StopOnCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio143866 audio;

    StopOnCancelListener2(Audio143866 audio143866) {
        this.audio = audio143866;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}
