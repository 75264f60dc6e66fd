package com.CyleRia.AghaniNansyAjram;

import android.widget.ScrollView;

/**
 * Runnable class for scrolling view.
 */
final class ScrollRunnable22 implements Runnable {
	/**
	 * Current Audio143107 activity parent.
	 */
	final Audio143107 activity;
	/**
	 * ScrollView being scrolled.
	 */
	final ScrollView view;

	/**
	 * Initialize new ScrollRunnable.
	 *
	 * @param parent parent Audio143107 activity
	 * @param v ScrollView being scrolled
	 */
	ScrollRunnable22(final Audio143107 parent, final ScrollView v) {
		activity = parent;
		view = v;
	}

	/**
	 * Run after layout so the saved offset can be reached; earlier, scrollTo would clamp it.
	 */
	@Override
	public final void run() {
		// Scroll to last saved view offset.
		view.scrollTo(0, activity.trackInfoScrollY);
	}
}
