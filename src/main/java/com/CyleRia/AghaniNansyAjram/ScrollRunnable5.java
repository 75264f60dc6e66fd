package com.CyleRia.AghaniNansyAjram;

import android.widget.ScrollView;

final class ScrollRunnable5 implements Runnable {

	final Audio143137 activity;
	final ScrollView scrollView;

	ScrollRunnable5 (Audio143137 activity_, ScrollView scrollView_) {
		activity = activity_;
		scrollView = scrollView_;
	}

	// Scroll window to previous position after track info enabled or disabled.
	@Override
	public final void run() {
		// It is posted, so it scrolls after layout and restores the scrollY that was saved.
		scrollView.scrollTo (0, activity.scrollY);
	}
}
