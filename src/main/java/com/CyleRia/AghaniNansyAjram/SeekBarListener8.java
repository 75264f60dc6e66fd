/*
 * Seek bar listener of Audio143090: on a user drag with a bound service, it seeks only while this
 * screen's list plays and always shows the thumb's time through Audio143090.formatTime.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.SeekBar;

/**
 * Applies the user's seeks to the service while it plays Audio143090's list; the time text
 * follows the thumb either way.
 */
final class SeekBarListener8 implements SeekBar.OnSeekBarChangeListener {

    final Audio143090 audio;

    SeekBarListener8(Audio143090 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set in code arrives with fromUser false and is ignored; with no bound service,
        // the drag changes neither playback nor the label.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingThisPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            // The label is updated even when no seek was made, so it always matches the thumb.
            audio.setCurrentTime(Audio143090.formatTime(progress));
        }
    }

    /**
     * No work is needed at the start or end of a touch.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
