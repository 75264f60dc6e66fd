package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/**
 * Inner class to perform dialog cancellation.
 */
final class CancelListener22 implements DialogInterface.OnCancelListener {
	/**
	 * Current Audio143107 activity parent.
	 */
	final Audio143107 activity;

	/**
	 * Initialize new CancelListener.
	 *
	 * @param parent parent Audio143107 activity
	 */
	CancelListener22(final Audio143107 parent) {
		activity = parent;
	}

	/**
	 * Back key or outside touch goes here, not to the click listener, so the flag is cleared here
	 * too.
	 */
	@Override
public final void onCancel(final DialogInterface dialog) {
		// Track information is no longer showing.
		activity.showingTrackInfo = false;
	}
}
