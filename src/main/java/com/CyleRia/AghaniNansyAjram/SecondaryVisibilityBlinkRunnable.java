package com.CyleRia.AghaniNansyAjram;

/**
 * Each run flips the time label between visible and invisible; posted repeatedly it makes the
 * label blink.
 */
final class SecondaryVisibilityBlinkRunnable implements Runnable {
    final Audio143105 activity;

    SecondaryVisibilityBlinkRunnable(Audio143105 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if(activity.currentTimeView != null) {
            // setVisibility 0 is VISIBLE and 4 is INVISIBLE, so the label keeps its space while
            // hidden.
            if(activity.pendingFlag)
                activity.currentTimeView.setVisibility(0);
            else
                activity.currentTimeView.setVisibility(4);
            Audio143105 target = activity;
            boolean toggled;
            if(!activity.pendingFlag)
                toggled = true;
            else
                toggled = false;
            target.pendingFlag = toggled;
        }
    }
}
