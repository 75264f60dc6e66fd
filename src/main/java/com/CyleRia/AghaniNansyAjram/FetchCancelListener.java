/*
 * Handles cancelling the track-info fetch. When a task exists, it cancels it with interruption
 * allowed, clears the task and the pending item, and removes dialog 3; with no task it does
 * nothing.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class FetchCancelListener implements DialogInterface.OnCancelListener {
    private final Audio143094 audio;

    FetchCancelListener(Audio143094 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.audio.mTrackInfoTask != null) {
            this.audio.mTrackInfoTask.cancel(true);
            this.audio.mTrackInfoTask = null;
            this.audio.mGettingTrackInfo = null;
            this.audio.removeDialog(3);
        }
    }
}
