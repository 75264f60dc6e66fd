/*
 * Reads the service position for Audio143147, sets the seek bar and the position text from it and
 * reposts itself a second later while playing. Once playback stops nothing is reposted, which ends
 * the loop.
 */
package com.CyleRia.AghaniNansyAjram;

/** Runnable to update the progress bar and text. */
final class ProgressUpdater6 implements Runnable {
	final Audio143147 audio;

	ProgressUpdater6(Audio143147 audio) {
		this.audio = audio;
	}

	public final void run() {    
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int progress = audio.audioService.getPosition();

				// A position of -1 means unknown; the bar is still set to it and the text shows
				// 0:00.
				if (progress != -1) {
					audio.seekBar.setProgress(progress);
					audio.setPositionText(Audio143147.formatTime(progress));
				} else {
					audio.seekBar.setProgress(progress);

					// No position known, show zero
					audio.setPositionText("0:00");
				}

				if (audio.audioService.isPlaying()) {
					// Repeat every second while playing
					audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
				}
			}  
			else {
				// With no seek bar, nothing is updated and nothing is reposted, so the loop ends
				// here.
				Audio143147.isDebugEnabled();
			}
		}
	} 
}
