/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a toast on Audio143097.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {
    final Audio143097 activity;

    TrackInfoErrorRunnable2(Audio143097 audio143097) {
        activity = audio143097;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
