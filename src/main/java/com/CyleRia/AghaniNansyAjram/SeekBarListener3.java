/*
 * Handles Audio143097's seek bar: only user changes count, so setProgress calls from the progress
 * updater never cause seeks. A user drag always updates the time text, but seeks the service only
 * when this activity's playlist is the one playing.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
    final Audio143097 activity;

    SeekBarListener3(Audio143097 audio143097) {
        activity = audio143097;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingThisPlaylist())
                activity.audioService.seekTo(i);
            activity.setTimeCurrent(Audio143097.formatTime(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
