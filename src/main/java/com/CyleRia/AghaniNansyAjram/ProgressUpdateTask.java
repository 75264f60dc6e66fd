/*
 * Copies the service position into the Audio143092 seek bar and time label. It then reposts
 * seekBarUpdater one second later while playback continues, so the loop ends on the first run
 * after playback stops.
 */
package com.CyleRia.AghaniNansyAjram;

final class ProgressUpdateTask
        implements Runnable {

    final Audio143092 activity;

    ProgressUpdateTask(Audio143092 activity) {

        this.activity = activity;
    }

    @Override
    public final void run() {

        // With no service bound, nothing is updated and nothing is reposted.
        if (activity.audioService == null) {

            return;
        }

        if (activity.seekBar != null) {

            int progress = activity.audioService.getPosition();

            // A position of -1 shows as 0:00 on the label, while the same -1 is still passed to
            // setProgress.
            if (progress != -1) {
                activity.seekBar.setProgress(progress);
                activity
                        .setCurrentTime(
                                TimeFormatter.format(progress));
            } else {
                activity.seekBar.setProgress(progress);
                activity.setCurrentTime("0:00");
            }

            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(
                        activity.seekBarUpdater,
                        1000L);
            }
        } else {

            Audio143092 audio143092 = activity;
            Audio143092.isEnabled();
        }
    }
}
