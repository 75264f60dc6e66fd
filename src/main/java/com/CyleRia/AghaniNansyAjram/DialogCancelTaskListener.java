package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * Cancel listener for the track info progress dialog
 */
final class DialogCancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio143098 activity;

    DialogCancelTaskListener(Audio143098 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Stop the pending track info request
        if (activity.infoTask != null) {
            AsyncTask<?, ?, ?> task = activity.infoTask;
            task.cancel(true);
            //clear the last pending name since no info was fetched
            Audio143098.clearPlayerInfo(activity);
            Audio143098.clearPendingInfo(activity);
            activity.removeDialog(3);
        }
    }
}
