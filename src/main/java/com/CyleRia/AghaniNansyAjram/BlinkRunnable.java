/*
 * Shares liveCheckEnabled and timeCurrentView with Audio143087: each run sets the view from the
 * flag and then inverts the flag, so two runs make one full blink.
 */
package com.CyleRia.AghaniNansyAjram;

import android.view.View;

/**
 * Each run toggles the current-time view of Audio143087 once; the LoadingIndicator reposts it,
 * which makes the view blink.
 */
final class BlinkRunnable implements Runnable {

    final Audio143087 activity;

    BlinkRunnable(Audio143087 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no view, the flag is not flipped either.
        if (activity.timeCurrentView != null) {
            if (activity.liveCheckEnabled) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.liveCheckEnabled = !activity.liveCheckEnabled;
        }
    }
}
