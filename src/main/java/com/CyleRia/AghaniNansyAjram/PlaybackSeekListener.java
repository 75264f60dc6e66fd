/*
 * Turns user drags of the seek bar into seeks on Audio143104's audio service and updates the
 * elapsed-time label to match. Progress set from code, such as by ProgressUpdateRunnable4, arrives
 * with fromUser false and is ignored.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.SeekBar;

final class PlaybackSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    final Audio143104 activity;

    PlaybackSeekListener(Audio143104 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        if(fromUser && activity.audioService != null) {
            // The service seeks only when isPlayingCurrentPlaylist holds; the time label follows
            // the drag either way.
            if(activity.isPlayingCurrentPlaylist())
                activity.audioService.seekTo(progress);
            activity.setCurrentTime(Audio143104.formatTime(progress));
        }
    }

    /**
     * The touch start and stop hooks are required by the interface and do nothing.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
