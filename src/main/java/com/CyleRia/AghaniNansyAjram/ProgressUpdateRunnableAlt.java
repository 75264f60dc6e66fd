/*
 * Updates an Audio143863 seek bar and time label from the player position. It reposts the
 * activity's progressRunnable every 1000 ms only while the service reports playing.
 */
package com.CyleRia.AghaniNansyAjram;

final class ProgressUpdateRunnableAlt implements Runnable {
    final Audio143863 activity;

    ProgressUpdateRunnableAlt(Audio143863 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // For -1 the bar still receives -1, but the label is set to 0:00 instead of a
                // formatted time.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setTimeCurrent(Audio143863.formatTime(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setTimeCurrent("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000);
                }
            } else {
                // If there is no seek bar, getProgressDisplay is called instead and no repost
                // happens.
                Audio143863.getProgressDisplay();
            }
        }
    }
}
