/*
 * Seek listener for Audio143088. setProgress calls made in code arrive with isfromuser false and
 * are ignored, so the periodic bar refresh never seeks. Each step of a user drag seeks the service
 * at once.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.SeekBar;

/**
 * Applies user seeks to playback; changes made in code are ignored.
 */
final class ProgressSeekListener3 implements SeekBar.OnSeekBarChangeListener {

    final Audio143088 activity;

    ProgressSeekListener3(Audio143088 activity) {
        this.activity = activity;
    }

	@Override
	public final void onProgressChanged(SeekBar seekBar, int frompos, boolean isfromuser) {
		if (isfromuser && activity.audioService != null) {
            if (activity.isPlayingOurPlaylist()) {
                // Seeks only when our playlist is the one playing; the label updates either way.
                activity.audioService.seekTo(frompos);
            }

            activity.setCurrentTime(Audio143088.formatTime(frompos));
        }
	}
	
    /**
     * Touch start and stop need no action, since every drag step is handled in onProgressChanged.
     */
    @Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
	
}
