/*
 * Reads the service position for Audio143087, sets the seek bar and the formatted time from it and
 * reposts itself a second later while playing. The loop ends when playback stops or when the
 * service or seek bar is null.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Refreshes the seek bar and current time of Audio143087, and reposts itself a second later
 * while the service plays.
 */
final class ProgressUpdater implements Runnable {

    final Audio143087 activity;

    ProgressUpdater(Audio143087 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null && activity.seekBar != null) {
            // -1 means no position is available.
            int position = activity.audioService.getPosition();
            activity.seekBar.setProgress(position);
            if (position != -1) {
                activity.setTimeCurrent(TimeFormatter.format(position));
            } else {
                activity.setTimeCurrent("0:00");
            }

            if (activity.audioService.isPlaying()) {
                // Posts the activity's progressUpdater field, so the loop continues with whatever
                // runnable that field holds.
                activity.seekBar.postDelayed(activity.progressUpdater, 1000);
            }
        }
    }
}
