/*
 * Reads the service position for Audio143878, sets the seek bar and time label from it and reposts
 * itself a second later while playing. It stops when playback stops or the service or seek bar is
 * null.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Moves the seek bar and time label of Audio143878 to the player position, and schedules itself
 * again every second while playing.
 */
final class ProgressUpdateRunnable8 implements Runnable {
	final Audio143878 player;

	ProgressUpdateRunnable8(Audio143878 player) {
		this.player = player;
	}

	public final void run() {
		if (player.audioService == null || player.seekBar == null) {
			return;
		}
		final int position = player.audioService.getPosition();
		// A position of -1 means none is known; the label then shows 0:00.
		player.seekBar.setProgress(position);
		player.setTimeCurrent(position != -1 ? TimeFormatter.format(position) : "0:00");
		if (player.audioService.isPlaying()) {
			// Posts the player's progressUpdater field, so the loop continues with whatever
			// runnable that field holds.
			player.seekBar.postDelayed(player.progressUpdater, 1000);
		}
	}
}
