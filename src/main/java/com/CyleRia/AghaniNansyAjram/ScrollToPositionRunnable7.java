/*
 * Scrolls the given ScrollView to the vertical offset held in the activity's trackInfoScrollY,
 * keeping the horizontal offset at 0.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.ScrollView;

final class ScrollToPositionRunnable7 implements Runnable {
    final Audio143862 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable7(Audio143862 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
