package com.CyleRia.AghaniNansyAjram;

/**
 * Blink step: each run flips the current-time view between visible and invisible.
 */
final class VisibilityToggleTask
        implements Runnable {

    final Audio143092 activity;

    VisibilityToggleTask(Audio143092 activity) {

        this.activity = activity;
    }

    @Override
    public final void run() {

        if (activity.currentTimeView != null) {
            if (activity.pendingSeek) {
                // Visibility values 0 and 4 are VISIBLE and INVISIBLE; INVISIBLE keeps the layout
                // space, so the text does not jump.
                activity.currentTimeView.setVisibility(0);
            } else {
                activity.currentTimeView.setVisibility(4);
            }
            // The flag is inverted after use, so the next run shows the opposite state.
            boolean pending = activity.pendingSeek ? false : true;
            activity.pendingSeek = pending;
        }
    }
}
