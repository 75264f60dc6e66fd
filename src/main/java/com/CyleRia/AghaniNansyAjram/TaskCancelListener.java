/*
 * Cancelling the dialog stops the running trackInfoTask, allowing interruption, then clears the
 * task and the pending item and removes dialog 3. With no task running, nothing happens.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class TaskCancelListener
        implements DialogInterface.OnCancelListener {

    final Audio143092 activity;

    TaskCancelListener(Audio143092 activity) {

        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {

        if (activity.trackInfoTask != null) {

            activity.trackInfoTask.cancel(true);

            activity.trackInfoTask = null;

            activity.pendingTrackInfoItem = null;
            activity.removeDialog(3);
        }
    }
}
