/*
 * Handles user drags on the Audio143863 seek bar; changes made by code arrive with fromUser false
 * and are skipped.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.SeekBar;

final class SeekProgressListenerAlt implements SeekBar.OnSeekBarChangeListener {
    final Audio143863 activity;

    SeekProgressListenerAlt(Audio143863 activity) {
        this.activity = activity;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            // The seek is sent only while this activity's playlist is the one playing, but the
            // time label follows the thumb regardless.
            if (this.activity.isPlaylistPlaying()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setTimeCurrent(Audio143863.formatTime(progress));
        }
    }
}
