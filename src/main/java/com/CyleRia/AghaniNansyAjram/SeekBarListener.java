/*
 * Handles seek bar changes on Audio143094. Only changes made by the user while a music service is
 * set have any effect, and the start and stop of tracking do nothing.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.SeekBar;

final class SeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {

    final Audio143094 activity;

    SeekBarListener(Audio143094 activity) {

        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {

        if (fromUser && activity.mMusicService != null) {

            // The time label follows the thumb even when isPlayingPlaylist is false and no seek is
            // sent.
            if (activity.isPlayingPlaylist()) {
                activity.mMusicService.seekTo(progress);
            }
            String s = Audio143094.formatTime(progress);
            activity.setTimeCurrent(s);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {

    }
}
