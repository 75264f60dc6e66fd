/*
 * Removes dialog 3 and shows a toast saying track info could not be fetched. The duration value 1
 * is Toast.LENGTH_LONG.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.Toast;

final class ToastFailureRunnable
        implements Runnable {

    final Audio143092 activity;

    ToastFailureRunnable(Audio143092 activity) {

        this.activity = activity;
    }

    @Override
    public final void run() {

        activity.removeDialog(3);

        Toast.makeText(activity,
                R.string.unable_to_get_track_info,
                1).show();
    }
}
