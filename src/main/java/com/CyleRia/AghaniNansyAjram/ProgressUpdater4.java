/*
 * Polls the service position into the seek bar and time label, then reposts itself on the seek bar
 * after 1000 ms while playback continues. It stops once playback stops.
 */
package com.CyleRia.AghaniNansyAjram;

final class ProgressUpdater4 implements Runnable {
	final Audio143872 player;
	
	ProgressUpdater4(Audio143872 player) {
		this.player = player;
	}
	
	public final void run() {
		if (player.audioService != null) {
			if (player.seekBar != null) {
				final int pMs = player.audioService.getPosition();
				
				// A position of -1 is still passed to setProgress, while the label shows 0:00
				// instead of a formatted time.
				if (pMs != -1) {
					player.seekBar.setProgress(pMs);
					player.setCurrentTime(TimeFormatter.format(pMs));
				}
				else {
					player.seekBar.setProgress(pMs);
					player.setCurrentTime("0:00");
				}
				
				if (player.audioService.isPlaying()) {
					player.seekBar.postDelayed(player.progressUpdater, 1000);
				}
			}
			else {
				Audio143872.isAutoRefresh();
			}
		}
	}
}
