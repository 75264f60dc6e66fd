/*
 * Makes Audio143091's current-time view blink: each run shows or hides it according to
 * hasPendingSeek, then flips that flag for the next run.
 */
package com.CyleRia.AghaniNansyAjram;

import android.view.View;

/**
 * Each run toggles the current-time view of Audio143091 once; the LoadingIndicator reposts it,
 * which makes the view blink.
 */
final class TickerCallback implements Runnable {

    final Audio143091 activity;

    TickerCallback(Audio143091 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            // When the flag is true, the view is shown on this run; when false, it is hidden.
            if (activity.hasPendingSeek) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flip is what makes runs alternate; with a null view the flag is left as it is.
            activity.hasPendingSeek = !activity.hasPendingSeek;
        }
    }
}
