/*
 * Runnable for Audio143090: it drops managed dialog 3, so a later showDialog(3) creates it anew,
 * and then pops a long toast with the unable_to_get_track_info text.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.Toast;

/**
 * Closes Audio143090's progress dialog and tells that no track info could be had.
 */
final class NoTrackInfoRunnable implements Runnable {

    final Audio143090 audio;

    NoTrackInfoRunnable(Audio143090 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
