/*
 * Cancels the pending track-info lookup when its progress dialog is cancelled, then resets the
 * info views and fields and removes dialog 3.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class AltLoadTaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio143141 activity;
    
    AltLoadTaskCancelListener(Audio143141 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Nothing happens when no lookup task exists.
        if (activity.infoLoadTask != null) {
            activity.infoLoadTask.cancel(true);
            Audio143141.updateTrackInfoViews(activity);
            Audio143141.resetTrackInfo(activity);
            activity.removeDialog(3);
        }
    }
}
