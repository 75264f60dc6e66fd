package com.CyleRia.AghaniNansyAjram;

import android.widget.Toast;

/**
 * Runnable to display error in displaying the track properties
 */
final class TrackInfoErrorToast implements Runnable {

    final Audio143098 activity;

    TrackInfoErrorToast(Audio143098 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}// class TrackInfoErrorToast
