/*
 * Copies the playback service's position into Audio143098's seek bar and time text and reposts
 * activity.progressUpdater every 1000 ms only while playing. A missing seek bar leads to
 * refreshPlaybackState, and a missing service makes the run a no-op.
 */
package com.CyleRia.AghaniNansyAjram;

final class ProgressUpdateRunnableV2 implements Runnable {
    final Audio143098 activity;

    ProgressUpdateRunnableV2(Audio143098 audio143098) {
        activity = audio143098;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int i = activity.audioService.getPosition();
                if (i != -1) {
                    activity.seekBar.setProgress(i);
                    activity.setTimeCurrent(Audio143098.formatTime(i));
                } else {
                    // For -1 the seek bar still gets -1 while the text falls back to 0:00 instead
                    // of formatTime(-1).
                    activity.seekBar.setProgress(i);
                    activity.setTimeCurrent("0:00");
                }
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            } else {
                Audio143098.refreshPlaybackState();
            }
        }
    }
}
