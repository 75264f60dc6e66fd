/*
 * A seek bar listener for Audio143878: a drag by the user seeks the audio service only while the
 * player's playlist is the one playing, but always updates the current-time label.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.SeekBar;

final class AltProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
	final Audio143878 player;
	
	AltProgressSeekListener(Audio143878 player) {
		this.player = player;
	}
	
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress set by code (fromUser false) is ignored, so periodic progress updates never
		// trigger a seek.
		if (fromUser && (player.audioService != null)) {
			if (player.isPlayingPlaylist()) {
				player.audioService.seekTo(progress);
			}
			
			player.setTimeCurrent(TimeFormatter.format(progress));
		}
	}
	
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
