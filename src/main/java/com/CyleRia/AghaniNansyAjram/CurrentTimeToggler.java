/*
 * Uses Audio143146's stopRequested flag as the blink phase: true shows the view, and the flag is
 * then inverted for the next run.
 */
package com.CyleRia.AghaniNansyAjram;

import android.view.View;

/**
 * Blink step of Audio143146: each run flips the current-time view between visible and invisible.
 */
final class CurrentTimeToggler implements Runnable {
    final Audio143146 activity;

    CurrentTimeToggler(Audio143146 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no view, nothing happens, not even the flag flip.
        if (activity.currentTimeView != null) {
            // INVISIBLE keeps the layout space, so the text around it does not jump.
            activity.currentTimeView.setVisibility(activity.stopRequested ? View.VISIBLE : View.INVISIBLE);
            activity.stopRequested = !activity.stopRequested;
        }
    }
}
