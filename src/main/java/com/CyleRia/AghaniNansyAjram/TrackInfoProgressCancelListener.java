/*
 * When a task is running, cancelling the progress dialog cancels it with interruption, clears
 * Audio143090's pending task and item, and removes dialog 3. With no task, the cancel changes
 * nothing.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/**
 * Cancelling Audio143090's "getting track info" progress dialog stops the running track info
 * task.
 */
final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {

    final Audio143090 audio;

    TrackInfoProgressCancelListener(Audio143090 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.pendingTask != null) {
            audio.pendingTask.cancel(true);
            Audio143090.clearPendingTask(audio);
            Audio143090.clearPendingItem(audio);
            audio.removeDialog(3);
        }
    }
}
