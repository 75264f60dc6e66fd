/*
 * Copies the service position into the Audio143094 seek bar and time label. It then reposts
 * mSeekUpdater one second later while playback continues, so the loop stops on the first run after
 * playback ends.
 */
package com.CyleRia.AghaniNansyAjram;

final class AltProgressUpdateTask
        implements Runnable {

    final Audio143094 activity;

    AltProgressUpdateTask(Audio143094 activity) {

        this.activity = activity;
    }

    @Override
    public final void run() {

        // With no service bound, nothing is updated and nothing is reposted.
        if (activity.mMusicService == null) {

            return;
        }

        if (activity.mSeekBar != null) {

            int progress = activity.mMusicService.getPosition();

            // A position of -1 shows as 0:00 on the label, but the same -1 still goes to
            // setProgress.
            if (progress != -1) {
                activity.mSeekBar.setProgress(progress);
                activity
                        .setTimeCurrent(
                                Audio143094.formatTime(progress));
            } else {
                activity.mSeekBar.setProgress(progress);
                activity.setTimeCurrent("0:00");
            }

            if (activity.mMusicService.isPlaying()) {
                activity.mSeekBar.postDelayed(
                        activity.mSeekUpdater,
                        1000L);
            }
        } else {

            Audio143094 audio143092 = activity;
            Audio143094.isInitialized();
        }
    }
}
