/*
 * Toggles Audio143098's current-time view between visible and invisible on each run, with
 * resumePending as the phase; a null timeCurrentView leaves everything unchanged.
 */
package com.CyleRia.AghaniNansyAjram;

import android.view.View;

final class ProgressBlinkRunnableV2 implements Runnable {
    final Audio143098 activity;

    ProgressBlinkRunnableV2(Audio143098 audio143098) {
        activity = audio143098;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.resumePending)
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            else
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            // Flipped after use, so alternate runs show and hide the view.
            activity.resumePending = !activity.resumePending;
        }
    }
}
