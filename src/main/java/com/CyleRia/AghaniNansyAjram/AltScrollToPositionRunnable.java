/*
 * Scrolls the view to the vertical offset held in trackInfoScrollY, read when run executes rather
 * than when built, with the horizontal offset at zero.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.ScrollView;

final class AltScrollToPositionRunnable implements Runnable {
    final Audio143141 activity;
    final ScrollView scrollView;
    
    AltScrollToPositionRunnable(Audio143141 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
