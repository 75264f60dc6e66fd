/*
 * Each run flips Audio143104's current-time label between visible and invisible, using
 * resumeOnStart as the phase. Example: with resumeOnStart false the label is hidden and the flag
 * becomes true, so the next run shows it. A null label leaves the flag untouched. The runnable
 * does not repost itself.
 */
package com.CyleRia.AghaniNansyAjram;

import android.view.View;

final class VisibilityBlinkRunnable implements Runnable {
    final Audio143104 activity;

    VisibilityBlinkRunnable(Audio143104 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if(activity.currentTimeView != null) {
            // INVISIBLE keeps the label's space while it is hidden.
            if(activity.resumeOnStart)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            activity.resumeOnStart = !activity.resumeOnStart;
        }
    }
}
