/*
 * Removes dialog 3 of the Audio143869 player and shows the unable_to_get_track_info message as a
 * long toast, with that activity as the context.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.Toast;

// cleanup dialog on failure
final class TrackInfoErrorRunnable7 implements Runnable {

    TrackInfoErrorRunnable7(Audio143869 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio143869 player;
}
