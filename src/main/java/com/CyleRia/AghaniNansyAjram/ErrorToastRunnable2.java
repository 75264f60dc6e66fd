/*
 * Removes dialog 3, then shows a long toast (duration 1 is Toast.LENGTH_LONG) reporting that track
 * info could not be loaded.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.Toast;

final class ErrorToastRunnable2 implements Runnable {
    final Audio143863 audio;

    ErrorToastRunnable2(Audio143863 audio143863) {
        this.audio = audio143863;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
    }
}
