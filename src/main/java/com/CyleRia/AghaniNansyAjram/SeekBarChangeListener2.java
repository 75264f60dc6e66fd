/*
 * Connects Audio143092's seek bar to the bound service: each user drag checks that a service is
 * bound, seeks only when that service plays this screen's playlist, and always updates the
 * current-time label from the thumb's position in milliseconds.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.SeekBar;

/**
 * Seek bar listener of Audio143092: a drag by the user seeks the service, when it plays this
 * playlist, and shows the new time.
 */
final class SeekBarChangeListener2
        implements SeekBar.OnSeekBarChangeListener {

    final Audio143092 activity;

    SeekBarChangeListener2(Audio143092 activity) {

        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Only user drags are handled; the progress updates of ProgressUpdateTask arrive with
        // fromUser false.
        if (fromUser && activity.audioService != null) {
            // When the service plays another list, only the label moves, so a drag here never
            // jumps a track of a different playlist.
            if (activity.isPlaylistPlaying()) {
                activity.audioService.seekTo(progress);
            }
            // progress is in milliseconds; for example, 95000 is shown as 1:35.
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    /**
     * Start and stop of touch need no action, because seeking happens on every progress change
     * during the drag.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
