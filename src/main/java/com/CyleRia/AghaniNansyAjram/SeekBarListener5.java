/*
 * Reacts only to user drags: with a bound service it updates the time readout, and it seeks only
 * when the service is playing this activity's playlist. Other progress changes and touch events
 * are ignored.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.SeekBar;

final class SeekBarListener5 implements SeekBar.OnSeekBarChangeListener {

	final Audio143137 activity;

	SeekBarListener5 (Audio143137 activity_) {
		activity = activity_;
	}

	@Override
	public final void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			if (activity.audioService != null) {
				if (activity.isServicePlayingPlaylist() ) {
					activity.audioService.seekTo (progress);
				}
				activity.setCurrentTime (Audio143137.formatTime (progress) );
			}
		}
	}

	@Override
	public final void onStartTrackingTouch (SeekBar seekBar) {
		;
	}

	@Override
	public final void onStopTrackingTouch (SeekBar seekBar) {
		;
	}
}
