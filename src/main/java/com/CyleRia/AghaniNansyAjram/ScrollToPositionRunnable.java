package com.CyleRia.AghaniNansyAjram;

import android.widget.ScrollView;

/**
 * Scrolls the given view vertically to the activity's saved trackInfoScrollY, with x fixed at 0.
 * As a Runnable it can be posted and run later.
 */
final class ScrollToPositionRunnable implements Runnable {

    final Audio143088 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Audio143088 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
	public final void run() {
    	scrollView.scrollTo(0, activity.trackInfoScrollY);
	}

}
