package com.CyleRia.AghaniNansyAjram;

import android.widget.Toast;

/**
 * Ends a failed track-info load for Audio143088 by removing progress dialog 3 and showing a long
 * toast saying the info could not be obtained.
 */
final class UnableToGetInfoRunnable implements Runnable {

    final Audio143088 activity;

    UnableToGetInfoRunnable(Audio143088 activity) {
        this.activity = activity;
    }

    @Override
	public final void run() {
        activity.removeDialog(3); // Progress dialog.

        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
