/*
 * Reads the service position for Audio143090, sets the seek bar and time label from it and reposts
 * itself on the seek bar a second later while playing. The loop stops once playback stops or the
 * service or seek bar is null.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Refreshes the seek bar and current time of Audio143090, and reposts itself a second later
 * while the service plays.
 */
final class PositionUpdater implements Runnable {

    final Audio143090 audio;

    PositionUpdater(Audio143090 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null && audio.seekBar != null) {
            // -1 means no position is available.
            int position = audio.audioService.getPosition();
            audio.seekBar.setProgress(position);
            if (position != -1) {
                audio.setCurrentTime(Audio143090.formatTime(position));
            } else {
                audio.setCurrentTime("0:00");
            }

            if (audio.audioService.isPlaying()) {
                // Posts the activity's positionUpdater field, so the loop continues with whatever
                // runnable that field holds.
                audio.seekBar.postDelayed(audio.positionUpdater, 1000);
            }
        }
    }
}
