/*
 * Scrolls the given ScrollView to trackInfoScrollY, with x fixed at 0. The offset is read when
 * run() executes, not when the runnable is built.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable {
    final Audio143104 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable4(Audio143104 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
