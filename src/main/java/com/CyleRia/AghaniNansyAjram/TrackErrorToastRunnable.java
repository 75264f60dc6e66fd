/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.Toast;

final class TrackErrorToastRunnable implements Runnable {
    final Audio143862 activity;

    TrackErrorToastRunnable(Audio143862 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
