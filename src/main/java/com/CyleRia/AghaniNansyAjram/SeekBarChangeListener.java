/*
 * Reacts only to user changes of the seek bar. It seeks the service only while a playlist is
 * playing, but updates the time label either way. Programmatic setProgress calls, such as those in
 * ProgressUpdateRunnable7, arrive with the flag false and are ignored.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final Audio143866 audio;

    SeekBarChangeListener(Audio143866 audio143866) {
        this.audio = audio143866;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        if (z && this.audio.audioService != null) {
            if (this.audio.isPlaylistPlaying()) {
                this.audio.audioService.seekTo(i);
            }
            this.audio.setTimeCurrent(Audio143866.formatTime(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
