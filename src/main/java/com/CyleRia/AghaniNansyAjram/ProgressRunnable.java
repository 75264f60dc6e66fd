/*
 * Reads the service position for Audio143091, sets the seek bar and the formatted time from it and
 * reposts itself a second later while playing. The loop ends when playback stops or when the
 * service or seek bar is null.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Refreshes the seek bar and current time of Audio143091, and reposts itself a second later
 * while the service plays.
 */
final class ProgressRunnable implements Runnable {

    final Audio143091 activity;

    ProgressRunnable(Audio143091 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null && activity.seekBar != null) {
            // -1 means no position is available.
            int position = activity.audioService.getPosition();
            activity.seekBar.setProgress(position);
            if (position != -1) {
                activity.setCurrentTime(TimeFormatter.format(position));
            } else {
                activity.setCurrentTime("0:00");
            }

            if (activity.audioService.isPlaying()) {
                // Posts the activity's progressRunnable field, so the loop continues with whatever
                // runnable that field holds.
                activity.seekBar.postDelayed(activity.progressRunnable, 1000);
            }
        }
    }
}
