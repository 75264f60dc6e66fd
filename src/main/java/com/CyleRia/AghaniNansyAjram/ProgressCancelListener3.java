/*
 * Cancelling the progress dialog of Audio143091 interrupts the running track info task, clears it
 * and pendingTrackItem, and removes dialog 3 so it is built anew next time.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" progress dialog stops the running track info task.
 */
final class ProgressCancelListener3 implements DialogInterface.OnCancelListener {

    final Audio143091 activity;

    ProgressCancelListener3(Audio143091 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task running, the cancel does nothing.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.pendingTrackItem = null;
            activity.removeDialog(3);
        }
    }
}
