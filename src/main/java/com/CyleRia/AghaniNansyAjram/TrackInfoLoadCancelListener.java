/*
 * When the lookup is still running, the task is cancelled with interruption allowed. Its task and
 * item fields are then cleared, so the screen holds no pending lookup, and progress dialog 3 is
 * removed.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog of Audio143146 stops the track info lookup.
 */
final class TrackInfoLoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio143146 activity;

    TrackInfoLoadCancelListener(Audio143146 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task there is nothing to undo, so dialog 3 is left as it is.
        if (activity.infoLoadTask != null) {
            activity.infoLoadTask.cancel(true);
            activity.infoLoadTask = null;
            activity.trackInfoItem = null;
            activity.removeDialog(3);
        }
    }
}
