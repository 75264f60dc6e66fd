/*
 * Each run flips Audio143105's current-time label between visible and invisible, using pendingFlag
 * as the phase. Example: with pendingFlag true the label is shown and the flag becomes false, so
 * the next run hides it. If the label is null, the flag stays unchanged. The runnable never
 * reposts itself, so the caller must run it repeatedly.
 */
package com.CyleRia.AghaniNansyAjram;

import android.view.View;

final class SecondaryVisibilityBlinkRunnable implements Runnable {
    final Audio143105 activity;

    SecondaryVisibilityBlinkRunnable(Audio143105 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if(activity.currentTimeView != null) {
            // INVISIBLE keeps the label's space while it is hidden.
            if(activity.pendingFlag)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            activity.pendingFlag = !activity.pendingFlag;
        }
    }
}
