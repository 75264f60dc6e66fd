/*
 * Moves the seek bar and the current-time label to the service's position. While playing, it
 * reposts the activity's progressRunnable on the seek bar to run again after 1000 ms, so the
 * updates stop once playback stops.
 */
package com.CyleRia.AghaniNansyAjram;

final class ProgressUpdateRunnable7 implements Runnable {
    final Audio143866 audio;

    ProgressUpdateRunnable7(Audio143866 audio143866) {
        this.audio = audio143866;
    }

    @Override
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int position = this.audio.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the label shows 0:00
                // instead of a formatted time.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setTimeCurrent(Audio143866.formatTime(position));
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setTimeCurrent("0:00");
                }
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.progressRunnable, 1000);
                    return;
                }
                return;
            }
            // With no seek bar it refreshes the player state instead and does not reschedule.
            this.audio.refreshPlayerState();
        }
    }
}
