package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog aborts the running info task.
 */
final class TaskCancelListener
        implements DialogInterface.OnCancelListener {

    final Audio143092 activity;

    TaskCancelListener(Audio143092 activity) {

        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {

        if (activity.trackInfoTask != null) {

            // The argument true interrupts the worker thread if it is already running.
            activity.trackInfoTask.cancel(true);

            Audio143092.access$5300(activity);

            Audio143092.access$5000(activity);
            activity.removeDialog(3);
        }
    }
}
