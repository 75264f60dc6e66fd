/*
 * Runnable for Audio143146 that removes managed dialog 3, so a later showDialog(3) builds a new
 * one, and then shows the unable_to_get_track_info message as a long toast.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.Toast;

/**
 * Dismisses dialog 3 of Audio143146 and says that the track info could not be had.
 */
final class NoTrackInfoRunnable2 implements Runnable {
    final Audio143146 activity;

    NoTrackInfoRunnable2(Audio143146 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
