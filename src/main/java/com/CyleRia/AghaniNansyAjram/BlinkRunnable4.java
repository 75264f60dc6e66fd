/*
 * Makes the activity's current-time view blink by swapping it between visible and invisible on
 * each run, with ignoreFlag holding the phase; a null view leaves the flag unchanged.
 */
package com.CyleRia.AghaniNansyAjram;

import android.view.View;

final class BlinkRunnable4 implements Runnable {

	final Audio143137 activity;

	BlinkRunnable4 (Audio143137 activity_) {
		activity = activity_;
	}

	// Flash the time readout.
	@Override
	public final void run() {
		if (activity.currentTimeView != null) {
			if (activity.ignoreFlag) {
				activity.currentTimeView.setVisibility (View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility (View.INVISIBLE);
			}
			activity.ignoreFlag = !activity.ignoreFlag;
		}
	}
}
