/*
 * Updates the seek bar and time readout from the service position. It reposts updateRunnable every
 * second while the service plays, so the loop ends on its own once playback stops.
 */
package com.CyleRia.AghaniNansyAjram;

final class ProgressRunnable3 implements Runnable {

	final Audio143137 activity;

	ProgressRunnable3 (Audio143137 activity_) {
		activity = activity_;
	}

	// Update the seek bar with the playback position.
	@Override
	public final void run() {

		if (activity.audioService == null) {
			;
		} else if (activity.seekBar == null) {
			Audio143137.debugPosition();
		} else {
			int currentPosition = activity.audioService.getPosition();
			// A position of -1 is still passed to the seek bar, but the readout shows 0:00.
			if (currentPosition != -1) {
				activity.seekBar.setProgress (currentPosition);
				activity.setCurrentTime (Audio143137.formatTime (currentPosition) );
			} else {
				activity.seekBar.setProgress (currentPosition);
				activity.setCurrentTime ("0:00");
			}

			if ( activity.audioService.isPlaying() ) {
				activity.seekBar.postDelayed (activity.updateRunnable, 1000L);
			}
		}
	}
}
