/*
 * Copies the player position into the seek bar and the current-time text. While the service is
 * playing, it posts the activity's progressUpdater again after 1000 ms, so the loop stops by
 * itself once playback ends.
 */
package com.CyleRia.AghaniNansyAjram;

final class ProgressUpdateRunnable6 implements Runnable {
    final Audio143862 activity;

    ProgressUpdateRunnable6(Audio143862 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // A position of -1 is still passed to the bar unchanged, but the label shows 0:00.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTimeText(Audio143862.formatTime(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTimeText("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000);
                }
            } else {
                // Without a seek bar, getProgressDisplay is called and nothing is rescheduled.
                Audio143862.getProgressDisplay();
            }
        }
    }
}
