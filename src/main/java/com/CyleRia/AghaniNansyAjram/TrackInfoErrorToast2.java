/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a toast; duration 1 equals
 * Toast.LENGTH_LONG.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.Toast;

final class TrackInfoErrorToast2 implements Runnable {
    final Audio143140 activity;
    
    TrackInfoErrorToast2(Audio143140 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
