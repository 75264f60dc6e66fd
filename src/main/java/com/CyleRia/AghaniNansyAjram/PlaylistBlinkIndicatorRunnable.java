/*
 * Each run shows the current-time view when pendingRefresh is true and hides it when false, then
 * inverts the flag. Repeated posting makes the time blink, and nothing happens while the view is
 * null.
 */
package com.CyleRia.AghaniNansyAjram;

import android.view.View;

final class PlaylistBlinkIndicatorRunnable implements Runnable {

    final Audio143089 activity;

    PlaylistBlinkIndicatorRunnable(Audio143089 activity) {
        this.activity = activity;
    }

    @Override
	public final void run() {
        if (activity.currentTimeView != null) {
            final int visibility = activity.pendingRefresh ? View.VISIBLE : View.INVISIBLE;
            
            activity.currentTimeView.setVisibility(visibility);
            activity.pendingRefresh = !activity.pendingRefresh; // Flip state for next cycle.
        }
	}

}
