package com.CyleRia.AghaniNansyAjram;

import android.widget.Toast;

/**
 * Runnable that displays an error message.
 */
final class ToastRunnable implements Runnable {
	/**
	 * Current Audio143107 activity object.
	 */
	final Audio143107 activity;

	/**
	 * Create a new ToastRunnable.
	 *
	 * @param parent parent Audio143107 activity
	 */
	ToastRunnable(final Audio143107 parent) {
		activity = parent;
	}

	@Override
	public final void run() {
		// The progress dialog is removed before the toast so the message is visible.
		activity.removeDialog(3);
		Toast.makeText(activity,
		R.string.unable_to_get_track_info,
		Toast.LENGTH_LONG).show();
	}
}
