/*
 * Runnable for Audio143091, the error path beside MetadataUpdater: it removes dialog 3 and then
 * shows a long toast with the unable_to_get_track_info string.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.Toast;

/**
 * Closes the progress dialog and tells that no track info could be had.
 */
final class NoTrackRunnable implements Runnable {

    final Audio143091 activity;

    NoTrackRunnable(Audio143091 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
