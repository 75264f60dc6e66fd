/*
 * Each run shows or hides the current-time view according to the activity's ready flag and then
 * inverts the flag. Posting it repeatedly makes the time blink, and nothing happens while the view
 * is null.
 */
package com.CyleRia.AghaniNansyAjram;

import android.view.View;

final class BlinkIndicatorRunnable implements Runnable {

    final Audio143088 activity;

    BlinkIndicatorRunnable(Audio143088 activity) {
        this.activity = activity;
    }

    @Override
	public final void run() {
        if (activity.currentTimeView != null) {
            final int visibility = activity.ready ? View.VISIBLE : View.INVISIBLE;
            
            activity.currentTimeView.setVisibility(visibility);
            activity.ready = !activity.ready; // Flip state for next cycle.
        }
	}

}
