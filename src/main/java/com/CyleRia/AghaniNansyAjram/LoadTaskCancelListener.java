package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/**
 * Cancels the running track-info lookup when its progress dialog is cancelled, then resets the
 * info views and fields and removes dialog 3.
 */
final class LoadTaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio143140 activity;
    
    LoadTaskCancelListener(Audio143140 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no lookup task, cancelling the dialog does nothing here.
        if (activity.infoLoadTask != null) {
            activity.infoLoadTask.cancel(true);
            Audio143140.updateTrackInfoViews(activity);
            Audio143140.resetTrackInfo(activity);
            activity.removeDialog(3);
        }
    }
}
