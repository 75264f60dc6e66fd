/*
 * Refreshes Audio143140's seek bar and time label from the service's position, then reposts itself
 * once a second while the service plays; once playback stops, the loop ends until it is posted
 * again.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Periodic seek-bar refresh of Audio143140; it reschedules itself only while the service plays.
 */
final class SeekUpdateRunnable
        implements Runnable {

    final Audio143140 activity;

    SeekUpdateRunnable(Audio143140 activity) {

        this.activity = activity;
    }

    @Override
    public final void run() {

        // With no bound service or no seek bar the loop stops here, without rescheduling.
        if (activity.audioService == null || activity.seekBar == null) {

            return;
        }

        int progress = activity.audioService.getPosition();

        // A position of -1 means none is known; the time label then shows "0:00".
        activity.seekBar.setProgress(progress);
        // A known position is in milliseconds; for example, 125000 shows 2:05.
        activity.setCurrentTime(progress != -1 ? TimeFormatter.format(progress) : "0:00");

        // Reposting the shared instance activity.seekUpdateRunnable, rather than a new one, lets
        // the activity remove pending callbacks by that one reference.
        if (activity.audioService.isPlaying()) {
            activity.seekBar.postDelayed(activity.seekUpdateRunnable, 1000L);
        }
    }
}
