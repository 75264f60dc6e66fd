/*
 * When the dialog is cancelled, cancels any running track-info task with cancel(true), then
 * updates the info panel, clears the fields and removes dialog 3; with no task the cancel does
 * nothing.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener22 implements DialogInterface.OnCancelListener {
    final Audio143866 audio;

    CancelTaskOnCancelListener22(Audio143866 audio143866) {
        this.audio = audio143866;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            Audio143866.updateTrackInfoPanel(this.audio);
            Audio143866.clearTrackInfoFields(this.audio);
            this.audio.removeDialog(3);
        }
    }
}
