/*
 * Blinks the current-time label of an Audio143863 activity. Each run sets the label visible or
 * invisible from blinkVisible and then inverts the flag, so successive runs alternate. A null
 * label leaves both the view and the flag unchanged.
 */
package com.CyleRia.AghaniNansyAjram;

import android.view.View;

final class DisplayBlinkRunnableAlt implements Runnable {
    final Audio143863 activity;

    DisplayBlinkRunnableAlt(Audio143863 activity) {
        this.activity = activity;
    }

    // Toggles the visibility of the current-time label on each run.
    @Override
    public final void run() {
        if (this.activity.timeCurrentView != null) {
            if (activity.blinkVisible) {
                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
