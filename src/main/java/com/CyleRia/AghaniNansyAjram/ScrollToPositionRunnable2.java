/*
 * Scrolls the given ScrollView to x 0 and the vertical offset held in Audio143097's
 * trackInfoScrollY, read when run rather than when built.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
    final Audio143097 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable2(Audio143097 audio143097, ScrollView scrollview) {
        activity = audio143097;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
