/*
 * Reacts only to user drags while a service is present: it seeks the service when
 * isPlayingPlaylist holds and updates the time label either way, while programmatic changes and
 * touch start or stop do nothing.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.SeekBar;

final class SeekBarListener7 implements SeekBar.OnSeekBarChangeListener {

    SeekBarListener7(Audio143870 player) {
        this.player = player;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        if (fromUser && player.audioService != null) {
            if (player.isPlayingPlaylist()) {
                player.audioService.seekTo(progress);
            }
            player.setTimeText(Audio143870.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
        // drag started
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
        // drag ended
    }

    final Audio143870 player;
}
