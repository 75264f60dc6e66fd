/*
 * Makes Audio143140's current-time view blink: each run sets its visibility from wasPlaying and
 * then flips that flag, which serves only as the blink phase.
 */
package com.CyleRia.AghaniNansyAjram;

import android.view.View;

/**
 * Blink step of Audio143140: each run flips the current-time view between visible and invisible.
 */
final class TimeUpdateRunnable
        implements Runnable {

    final Audio143140 activity;

    TimeUpdateRunnable(Audio143140 activity) {

        this.activity = activity;
    }

    @Override
    public final void run() {

        if (activity.currentTimeView != null) {
            // INVISIBLE keeps the layout space, so the text around it does not jump.
            activity.currentTimeView.setVisibility(activity.wasPlaying ? View.VISIBLE : View.INVISIBLE);
            // Without the flip every run would set the same state and nothing would blink; a null
            // view leaves the flag as it is.
            activity.wasPlaying = !activity.wasPlaying;
        }
    }
}
