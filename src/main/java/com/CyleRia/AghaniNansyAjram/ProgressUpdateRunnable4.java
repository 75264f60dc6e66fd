/*
 * Copies the service's playback position into Audio143104's seek bar and current-time label. While
 * the service is playing it reposts progressUpdater after 1000 ms, so the updates stop by
 * themselves once the service stops playing.
 */
package com.CyleRia.AghaniNansyAjram;

final class ProgressUpdateRunnable4 implements Runnable {
    final Audio143104 activity;

    ProgressUpdateRunnable4(Audio143104 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if(activity.audioService != null)
            if(activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // A position of -1 is shown as 0:00; the bar still receives -1, which ProgressBar
                // clamps to its minimum.
                if(position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(Audio143104.formatTime(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }
                // No post is made when the service is not playing, so updates stop until something
                // posts the runnable again.
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            } else {
                Audio143104.isEnabled();
            }
    }
}
