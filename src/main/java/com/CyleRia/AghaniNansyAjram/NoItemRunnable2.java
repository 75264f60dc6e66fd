/*
 * Runnable for Audio143089 that removes managed dialog 3, so it is created anew if shown again,
 * and then shows a long toast with the unable_to_get_track_info string.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.Toast;

/**
 * Closes Audio143089's progress dialog and tells that no track info could be had.
 */
final class NoItemRunnable2 implements Runnable {

    final Audio143089 activity;

    NoItemRunnable2(Audio143089 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
