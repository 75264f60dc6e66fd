/*
 * Scrolls Audio143087's track info ScrollView back to the activity's saved trackInfoScrollY, which
 * is read at run time rather than at construction.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.ScrollView;

/**
 * Restores the saved scroll offset of the track info dialog once it is laid out.
 */
final class ScrollRunnable implements Runnable {

    final Audio143087 activity;
    final ScrollView scrollView;

    ScrollRunnable(Audio143087 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Only the vertical offset is restored; x is always 0.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
