/*
 * Reads trackInfoScrollY when it runs, not when it is built. It scrolls vertically to that offset
 * with x kept at zero, so it uses whatever value the field holds at that moment.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.ScrollView;

/**
 * Restores the saved scroll offset of Audio143089's track info dialog once it is laid out.
 */
final class TrackInfoScrollRunnable implements Runnable {

    final Audio143089 activity;
    final ScrollView scrollView;

    TrackInfoScrollRunnable(Audio143089 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
