/*
 * Cancels Audio143087's running track info task, interrupting its thread, and forgets both the
 * task and its item.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" progress dialog stops the running track info task.
 */
final class CancelTaskListener implements DialogInterface.OnCancelListener {

    final Audio143087 activity;

    CancelTaskListener(Audio143087 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task there is nothing to undo, and the dialog is not removed here.
        if (activity.currentTask != null) {
            activity.currentTask.cancel(true);
            activity.currentTask = null;
            activity.gettingTrackItem = null;
            activity.removeDialog(3);
        }
    }
}
