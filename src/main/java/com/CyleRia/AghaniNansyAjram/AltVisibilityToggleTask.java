/*
 * Blinks Audio143094's mTimeCurrent using pendingRefresh as the phase. Each run sets the
 * visibility from the flag and then inverts it, so two runs make one full blink. With no view, the
 * flag stays as it is.
 */
package com.CyleRia.AghaniNansyAjram;

import android.view.View;

/**
 * Blink step: flips timeCurrent between VISIBLE and INVISIBLE on each run.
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
                activity.mTimeCurrent.setVisibility(View.VISIBLE);
            } else {
                activity.mTimeCurrent.setVisibility(View.INVISIBLE);
            }
            activity.pendingRefresh = !activity.pendingRefresh;
        }
    }
}
