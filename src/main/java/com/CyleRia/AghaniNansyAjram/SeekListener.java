/*
 * Seek bar listener of Audio143087: a user drag with a bound service seeks only while this
 * playlist plays, and it always shows the thumb's time through TimeFormatter.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.SeekBar;

/**
 * Applies the user's seeks to the service while it plays this list; the time text follows the
 * thumb either way.
 */
final class SeekListener implements SeekBar.OnSeekBarChangeListener {

    final Audio143087 activity;

    SeekListener(Audio143087 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code has fromUser false and is skipped, which keeps refreshes from
        // turning into seeks.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            // progress is in milliseconds; for example, 61000 becomes 1:01.
            activity.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    /**
     * Touch start and stop need no handling.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
