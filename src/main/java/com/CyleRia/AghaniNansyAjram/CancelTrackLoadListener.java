/*
 * When the dialog it listens to is cancelled, stops a running loadTrackInfoTask with cancel(true),
 * resets the activity's track-info fields and removes dialog 3; when no load task exists,
 * cancelling does nothing.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class CancelTrackLoadListener implements android.content.DialogInterface.OnCancelListener {
    final Audio143097 activity;

    CancelTrackLoadListener(Audio143097 audio143097) {
        activity = audio143097;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if (activity.loadTrackInfoTask != null) {
            activity.loadTrackInfoTask.cancel(true);
            Audio143097.prepareTrackInfoFields(activity);
            Audio143097.resetTrackInfo(activity);
            activity.removeDialog(3);
        }
    }
}
