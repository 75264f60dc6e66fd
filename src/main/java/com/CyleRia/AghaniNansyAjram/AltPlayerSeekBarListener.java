/*
 * Lets the user scrub playback from the seek bar; only changes made by the user act, and only
 * while an audio service is bound.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.SeekBar;

final class AltPlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio143146 activity;
    
    AltPlayerSeekBarListener(Audio143146 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            // The service seeks only when it is playing this activity's playlist; the time label
            // is updated from the progress value either way.
            if (activity.isPlayingOurPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(Audio143146.formatTime(progress));
        }
    }

    /**
     * Touch start and stop need no handling, since seeking happens on each progress change.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
