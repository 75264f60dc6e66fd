/*
 * When its dialog is cancelled, cancels Audio143104's pending track-info task, interrupting it if
 * it is running, clears the task and its item, and removes dialog 3. If no task is pending,
 * nothing happens.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class CacheTaskCancelListener implements android.content.DialogInterface.OnCancelListener {
    final Audio143104 activity;

    CacheTaskCancelListener(Audio143104 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if(activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.trackInfoItem = null;
            activity.removeDialog(3);
        }
    }
}
