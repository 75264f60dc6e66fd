package com.CyleRia.AghaniNansyAjram;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
final class TrackInfoErrorRunnable5 implements Runnable {

	final Audio143137 activity;

	TrackInfoErrorRunnable5 (Audio143137 activity_) {
		activity = activity_;
	}

	@Override
	public final void run() {
		activity.removeDialog (3);
		Toast.makeText (activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
