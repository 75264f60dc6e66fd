/*
 * Connects Audio143140's seek bar to the bound service: a user drag seeks only when the service
 * plays this screen's playlist, and the current-time label always follows the thumb, formatted
 * from milliseconds by TimeFormatter.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.SeekBar;

/**
 * Seek bar listener of Audio143140: a drag by the user seeks the service, when it plays this
 * playlist, and shows the new time.
 */
final class SeekBarChangeListener3
        implements SeekBar.OnSeekBarChangeListener {

    final Audio143140 activity;

    SeekBarChangeListener3(Audio143140 activity) {

        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Only user drags are handled; the progress updates of SeekUpdateRunnable arrive with
        // fromUser false.
        if (fromUser && activity.audioService != null) {
            // If another list is playing, the player's position is left alone and only the text
            // changes.
            if (activity.isServicePlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            // For example, a progress of 3725000 is shown as 1:02:05.
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    /**
     * Touch start and stop are empty because every seek is already made in onProgressChanged while
     * the thumb moves.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
