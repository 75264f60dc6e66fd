/*
 * Sets the Audio143089 seek bar and time text from the audio service's position. A position of -1
 * shows as 0:00. It reposts itself through progressUpdater every 1000 ms while the service is
 * playing, so the loop stops on its own once playback stops. With no seek bar it requests a
 * play-state refresh instead, and with no service it does nothing.
 */
package com.CyleRia.AghaniNansyAjram;

final class PlaylistProgressUpdateRunnable implements Runnable {

    final Audio143089 activity;

    PlaylistProgressUpdateRunnable(Audio143089 activity) {
        this.activity = activity;
    }

    @Override
	public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                final int pos = activity.audioService.getPosition();

                if (pos != -1) {
                	activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(Audio143089.formatTime(pos));
                } else {
                	activity.seekBar.setProgress(pos);
                    activity.setCurrentTime("0:00");
                }

                // Keep updating once a second while playing.
                if (activity.audioService.isPlaying()) {
                	activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
                }
            } else {
            	Audio143089.refreshPlayState();
            }
        }
	}

}
