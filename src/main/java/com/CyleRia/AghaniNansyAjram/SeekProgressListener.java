/*
 * Turns user drags on the Audio143862 seek bar into player seeks and time-label updates. Progress
 * set from code arrives with fromUser false and is ignored.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.SeekBar;

final class SeekProgressListener implements SeekBar.OnSeekBarChangeListener {
    final Audio143862 activity;

    SeekProgressListener(Audio143862 activity) {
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
            // The player seeks only while this activity's playlist is playing, but the label
            // follows the thumb in both cases.
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTimeText(Audio143862.formatTime(progress));
        }
    }
}
