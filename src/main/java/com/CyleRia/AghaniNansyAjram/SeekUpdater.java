/*
 * Copies the service's playback position to the seek bar and time label, and posts itself again
 * every second while playing.
 */
package com.CyleRia.AghaniNansyAjram;

final class SeekUpdater implements Runnable {
    final Audio143095 audio;

    SeekUpdater(Audio143095 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int position = this.audio.audioService.getPosition();
                // -1 means no position: the bar is still set to -1 while the label shows 0:00.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime(Audio143095.formatTime(position));
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime("0:00");
                }
                // Once the service stops playing, no further run is posted, so updates stop until
                // this runnable is posted again.
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.seekUpdater, 1000);
                }
            } else {
                // Without a seek bar it falls back to refreshesPlaybackUi and posts nothing.
                Audio143095 audio2 = this.audio;
                Audio143095.refreshesPlaybackUi();
            }
        }
    }
}
