package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * Cancel listener for the track info progress dialog
 */
final class DialogCancelTaskListenerAlt implements DialogInterface.OnCancelListener {
    final Audio143101 activity;

    DialogCancelTaskListenerAlt(Audio143101 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Stop the pending track info request
        if (activity.trackInfoTask != null) {
            AsyncTask<?, ?, ?> task = activity.trackInfoTask;
            task.cancel(true);
            //clear the last pending name since no info was fetched
            Audio143101.clearPlayerInfo(activity);
            Audio143101.clearPendingInfo(activity);
            activity.removeDialog(3);
        }
    }
}
