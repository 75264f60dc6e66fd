/*
 * Removes dialog 3 and shows a toast with the unable_to_get_track_info string; the duration
 * argument 1 equals Toast.LENGTH_LONG.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable {
    final Audio143104 activity;

    TrackInfoErrorRunnable3(Audio143104 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
