/*
 * Cancelling the progress dialog of Audio143089 interrupts the running track info task, clears it
 * and the pending item, and removes dialog 3 so it is built anew next time.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/**
 * Cancelling Audio143089's "getting track info" progress dialog stops the running track info
 * task.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {

    final Audio143089 activity;

    ProgressCancelListener(Audio143089 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task running, the cancel does nothing.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }
}
