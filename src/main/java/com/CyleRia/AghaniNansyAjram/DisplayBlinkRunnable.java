/*
 * Each run shows or hides blinkView by the current blinkOn value and then flips it, so repeated
 * runs alternate visible and invisible.
 */
package com.CyleRia.AghaniNansyAjram;

import android.view.View;

final class DisplayBlinkRunnable implements Runnable {
    final Audio143141 activity;
    
    DisplayBlinkRunnable(Audio143141 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // A null view skips both the visibility change and the flip.
        if (activity.blinkView != null) {
            if (activity.blinkOn) {
                activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                activity.blinkView.setVisibility(View.INVISIBLE);
            }
            activity.blinkOn = !activity.blinkOn ? true : false;
        }
    }
}
