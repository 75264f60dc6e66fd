/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info message.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.Toast;

/** Runnable to display an error to the user. */
final class TrackInfoErrorRunnable6 implements Runnable {
    final Audio143147 audio;
    
    TrackInfoErrorRunnable6(Audio143147 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 
                Toast.LENGTH_LONG).show();
    }
}
