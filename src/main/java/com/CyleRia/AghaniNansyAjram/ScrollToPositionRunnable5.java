/*
 * Scrolls the view to the vertical offset in trackInfoScrollY, read at run time, keeping the
 * horizontal offset at zero.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.ScrollView;

final class ScrollToPositionRunnable5 implements Runnable {
    final Audio143140 activity;
    final ScrollView scrollView;
    
    ScrollToPositionRunnable5(Audio143140 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
