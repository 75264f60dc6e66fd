/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.Toast;

final class ClearInfoPoster implements Runnable {
    final Audio143094 audio;

    ClearInfoPoster(Audio143094 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
