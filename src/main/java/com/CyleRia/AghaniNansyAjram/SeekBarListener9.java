/*
 * Seek bar listener of Audio143147: user drags seek the bound service only while it plays this
 * screen's playlist, and the position text always follows the thumb.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.SeekBar;

/** Seeks playback when the user drags the seek bar. */
final class SeekBarListener9 implements SeekBar.OnSeekBarChangeListener {        
	final Audio143147 audio;

	SeekBarListener9(Audio143147 audio) {
		this.audio = audio;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Ignores progress changes made in code, such as those from the progress updater, so they
		// do not loop back into seeks.
		if (fromUser && audio.audioService != null) {
			// A drag made while another playlist plays must not move that other track, so the seek
			// is skipped then.
			if (audio.isPlayingOurPlaylist()) {
				audio.audioService.seekTo(progress);
			}
			// The time text follows the thumb even when seeking is not allowed.
			audio.setPositionText(Audio143147.formatTime(progress));                
		}
	}

	/**
	 * Touch start and stop are left empty because each progress change during the drag already
	 * seeks.
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
