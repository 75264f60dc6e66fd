/*
 * When the dialog is cancelled, cancels any running track-info task with cancel(true), then
 * updates the info panel, clears the fields and removes dialog 3; with no task the cancel does
 * nothing.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio143863 audio;

    CancelTaskOnCancelListener2(Audio143863 audio143863) {
        this.audio = audio143863;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            Audio143863.updateTrackInfoPanel(this.audio);
            Audio143863.clearTrackInfoFields(this.audio);
            this.audio.removeDialog(3);
        }
    }
}
