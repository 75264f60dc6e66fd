/*
 * Turns user drags on the seek bar into playback seeks; changes not made by the user, or made with
 * no audio service bound, are ignored.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.SeekBar;

final class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio143141 activity;
    
    PlayerSeekBarListener(Audio143141 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            // Seeking happens only when the service plays this activity's playlist, but the time
            // label follows the progress value either way.
            if (activity.isServicePlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(Audio143141.formatTime(progress));
        }
    }

    /**
     * Start and stop of touch tracking need no work, since each progress change already seeks.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
