/*
 * Seek bar listener of Audio143091: a user drag with a bound service seeks only while this
 * playlist plays; the current-time text follows the thumb in either case.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.SeekBar;

/**
 * Applies the user's seeks to the service while it plays this list; the time text follows the
 * thumb either way.
 */
final class SeekListener2 implements SeekBar.OnSeekBarChangeListener {

    final Audio143091 activity;

    SeekListener2(Audio143091 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made in code have fromUser false and are ignored, and nothing happens while no
        // service is bound.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingThisPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            // progress is in milliseconds; for example, 5000 is shown as 0:05.
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    /**
     * Nothing to do on touch start or stop.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
