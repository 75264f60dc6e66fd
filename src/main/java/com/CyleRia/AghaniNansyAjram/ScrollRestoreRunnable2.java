/*
 * Scrolls Audio143146's track info ScrollView back to the activity's trackInfoScrollY, which is
 * read at run time, so the latest saved offset is the one used.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.ScrollView;

/**
 * Restores the saved scroll offset of the track info dialog of Audio143146.
 */
final class ScrollRestoreRunnable2 implements Runnable {
    /**
     * The activity owns the saved offset; this runnable only reads it.
     */
    final Audio143146 activity;
    final ScrollView scrollView;

    ScrollRestoreRunnable2(Audio143146 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Posted so it runs after layout, when the scroll range is known.
        this.scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
