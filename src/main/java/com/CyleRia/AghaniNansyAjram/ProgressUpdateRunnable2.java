/*
 * Copies the playback service's position into Audio143097's seek bar and time text, then reposts
 * activity.progressUpdater after 1000 ms while the service is playing, so the updates stop once it
 * is not. Without a seek bar it calls refreshPlaybackState instead, and without a service it does
 * nothing.
 */
package com.CyleRia.AghaniNansyAjram;

final class ProgressUpdateRunnable2 implements Runnable {
    final Audio143097 activity;

    ProgressUpdateRunnable2(Audio143097 audio143097) {
        activity = audio143097;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int i = activity.audioService.getPosition();
                if (i != -1) {
                    activity.seekBar.setProgress(i);
                    activity.setTimeCurrent(Audio143097.formatTime(i));
                } else {
                    // A position of -1 is still passed to the seek bar, but the text shows 0:00
                    // rather than formatting -1.
                    activity.seekBar.setProgress(i);
                    activity.setTimeCurrent("0:00");
                }
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            } else {
                Audio143097.refreshPlaybackState();
            }
        }
    }
}
