/*
 * Handles Audio143098's seek bar: changes not made by the user are ignored, so programmatic
 * setProgress does not seek. A user change updates the time text and seeks the service only when
 * this activity's playlist is the one playing.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.SeekBar;

final class SeekBarListenerV2 implements SeekBar.OnSeekBarChangeListener {
    final Audio143098 activity;

    SeekBarListenerV2(Audio143098 audio143098) {
        activity = audio143098;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingThisPlaylist())
                activity.audioService.seekTo(i);
            activity.setTimeCurrent(Audio143098.formatTime(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
