/*
 * Toggles Audio143097's current-time view between visible and invisible on each run, with
 * resumePending as the phase, so repeated runs make it blink; nothing changes while
 * timeCurrentView is null.
 */
package com.CyleRia.AghaniNansyAjram;

import android.view.View;

final class ProgressBlinkRunnable implements Runnable {
    final Audio143097 activity;

    ProgressBlinkRunnable(Audio143097 audio143097) {
        activity = audio143097;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.resumePending)
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            else
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            // Flipped after use: a run with resumePending true shows the view, and the next run
            // hides it.
            activity.resumePending = !activity.resumePending;
        }
    }
}
