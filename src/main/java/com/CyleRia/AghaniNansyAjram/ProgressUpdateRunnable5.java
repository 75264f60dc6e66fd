/*
 * Updates the seek bar and elapsed-time label from the service position and, while the service
 * plays, re-posts seekUpdateRunnable on the seek bar after 1000 ms, giving a once-a-second refresh
 * that stops when playback stops.
 */
package com.CyleRia.AghaniNansyAjram;

final class ProgressUpdateRunnable5 implements Runnable {
    final Audio143141 activity;
    
    ProgressUpdateRunnable5(Audio143141 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // A position of -1 goes to the bar unchanged while the label shows 0:00 instead of
                // a formatted time.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(Audio143141.formatTime(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.seekUpdateRunnable, 1000);
                }
            } else {
                // Without a seek bar the UI is refreshed and no repeat is scheduled.
                Audio143141.refreshUi();
            }
        }
    }
}
