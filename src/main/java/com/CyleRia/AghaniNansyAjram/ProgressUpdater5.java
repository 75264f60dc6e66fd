/*
 * Reads the service position for Audio143146, sets the seek bar and time label from it and reposts
 * itself a second later while playing. It stops when playback stops or the service or seek bar is
 * null.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Moves the seek bar and time label of Audio143146 to the player position, and schedules itself
 * again every second while playing.
 */
final class ProgressUpdater5 implements Runnable {
    final Audio143146 activity;

    ProgressUpdater5(Audio143146 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService == null || activity.seekBar == null) {
            return;
        }
        int position = activity.audioService.getPosition();
        // A position of -1 means none is known; the time label then shows "0:00".
        activity.seekBar.setProgress(position);
        activity.setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
        if (activity.audioService.isPlaying()) {
            // Posts the activity's progressUpdater field, so the loop continues with whatever
            // runnable that field holds.
            activity.seekBar.postDelayed(activity.progressUpdater, 1000);
        }
    }
}
