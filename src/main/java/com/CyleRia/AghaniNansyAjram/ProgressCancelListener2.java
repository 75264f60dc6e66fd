/*
 * When its dialog is cancelled while a metadata task exists, cancels that task with interruption
 * and clears both the task and the pending track-info item, then removes dialog 3; otherwise does
 * nothing.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class ProgressCancelListener2 implements DialogInterface.OnCancelListener {
    private final Audio143095 audio;

    ProgressCancelListener2(Audio143095 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.audio.metadataTask != null) {
            this.audio.metadataTask.cancel(true);
            Audio143095.clearMetadataTask(this.audio);
            Audio143095.clearTrackInfoItem(this.audio);
            this.audio.removeDialog(3);
        }
    }
}
