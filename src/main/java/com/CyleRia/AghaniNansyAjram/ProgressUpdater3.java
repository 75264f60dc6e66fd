/*
 * Copies the service's position into the seek bar and time label; with no seek bar it calls
 * syncViews instead, and with no service it does nothing.
 */
package com.CyleRia.AghaniNansyAjram;

// updates the seek bar and time text, repeating every second while playing
final class ProgressUpdater3 implements Runnable {

	ProgressUpdater3(Audio143870 player) {
		this.player = player;
	}

	@Override
	public final void run() {
		if (player.audioService != null) {
			if (player.seekBar != null) {
				int position = player.audioService.getPosition();

				// A position of -1 still goes to the bar, but the label shows 0:00 instead of a
				// formatted time.
				if (position != -1) {
					player.seekBar.setProgress(position);
					player.setTimeText(Audio143870.formatTime(position));
				} else {
					player.seekBar.setProgress(position);
					player.setTimeText("0:00");
				}

				if (player.audioService.isPlaying()) {
					player.seekBar.postDelayed(
							player.progressUpdater, 1000L);
				}
			} else {
				player.syncViews();
			}

		}
	}
	final Audio143870 player;
}
