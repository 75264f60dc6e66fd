package com.CyleRia.AghaniNansyAjram;

/**
 * Blink step: flips timeCurrent between VISIBLE (0) and INVISIBLE (4) on each run.
 */
final class AltVisibilityToggleTask
        implements Runnable {

    final Audio143094 activity;

    AltVisibilityToggleTask(Audio143094 activity) {

        this.activity = activity;
    }

    @Override
    public final void run() {

        if (activity.mTimeCurrent != null) {
            if (activity.pendingRefresh) {
                activity.mTimeCurrent.setVisibility(0);
            } else {
                activity.mTimeCurrent.setVisibility(4);
            }
            // Inverted after use so that the next run shows the opposite state.
            boolean pending = activity.pendingRefresh ? false : true;
            activity.pendingRefresh = pending;
        }
    }
}
