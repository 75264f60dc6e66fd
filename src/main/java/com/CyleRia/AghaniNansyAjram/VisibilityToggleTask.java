/*
 * Blinks Audio143092's currentTimeView, using pendingSeek as the phase flag. Each run shows the
 * view when the flag is set and hides it otherwise, then inverts the flag, so two runs make one
 * blink. With no view, the flag is left unchanged.
 */
package com.CyleRia.AghaniNansyAjram;

import android.view.View;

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
                // INVISIBLE keeps the layout space, so the text does not jump.
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.pendingSeek = !activity.pendingSeek;
        }
    }
}
