/*
 * Copies the service position into Audio143105's seek bar and current-time label. While playing,
 * it reposts positionUpdater every 1000 ms; once the service stops playing, no post is made and
 * the updates stop.
 */
package com.CyleRia.AghaniNansyAjram;

final class SecondaryProgressUpdateRunnable implements Runnable {
    final Audio143105 activity;

    SecondaryProgressUpdateRunnable(Audio143105 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if(activity.audioService != null)
            if(activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // For a position of -1 the label shows 0:00, and the -1 given to the bar is
                // clamped by ProgressBar to its minimum.
                if(position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent(Audio143105.formatTime(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent("0:00");
                }
                // Whether the loop continues depends only on isPlaying at the moment this runs.
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
            } else {
                Audio143105.isLogEnabled();
            }
    }
}
