/*
 * Turns user drags on the progress bar into seeks. Every user change updates the time text. The
 * service is asked to seek only while the player is showing the service's playlist.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.SeekBar;

final class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio143101 player;

    ProgressSeekBarListener(Audio143101 player) {
        this.player = player;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Only react to changes made by the user
        if (fromUser) {
            // With no service bound, a drag changes neither the position nor the text.
            if (player.audioService != null) {
                if (player.isPlayingPlaylist()) {
                    // Progress is passed straight through, so the bar's range must use the same
                    // units as seekTo; progress 65000 seeks to 65000.
                    player.audioService.seekTo(progress);
                }
                //Always update the text
                player.setCurrentTime(Audio143101.formatTime(progress));
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Currently unused
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Currently unused
    }
}
