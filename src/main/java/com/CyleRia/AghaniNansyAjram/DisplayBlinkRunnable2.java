/*
 * Makes the Audio143862 current-time label blink. Each run shows or hides the label according to
 * blinkVisible and then flips the flag, so repeated runs alternate the two. Nothing happens while
 * the label is null.
 */
package com.CyleRia.AghaniNansyAjram;

import android.view.View;

final class DisplayBlinkRunnable2 implements Runnable {
    final Audio143862 activity;

    DisplayBlinkRunnable2(Audio143862 activity) {
        this.activity = activity;
    }

    // Toggles the visibility of the current-time label on each run.
    @Override
    public final void run() {
        if (this.activity.timeCurrent != null) {
            if (activity.blinkVisible) {
                this.activity.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                this.activity.timeCurrent.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
