package com.CyleRia.AghaniNansyAjram;

/**
 * Updates the media indicator once per sec. The run method is posted
 * back to the handler of the player activity from where it's created.
 * <p>Repeats itself if we're still playing music. </p>
 */
final class ProgressUpdateRunnable3 implements Runnable {

    final Audio143101 player;

    ProgressUpdateRunnable3(Audio143101 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.audioService != null) {
            if (player.seekBar != null) {
                int currentProgress = player.audioService.getPosition();
                // -1 means no position is available
                if (currentProgress != -1) {
                    player.seekBar.setProgress(currentProgress);
                    player.setCurrentTime(Audio143101.formatTime(currentProgress));
                }
                else {
                    player.seekBar.setProgress(currentProgress);
                    player.setCurrentTime("0:00");
                }
                //make sure we update as long as we're playing only!
                if (player.audioService.isPlaying()) {
                    player.seekBar.postDelayed(player.progressUpdater, 1000);
                }
            } else {
                // Without a progress bar nothing is drawn, and the loop is not posted again.
                Audio143101.refreshServiceState();
            }
        }
    }
}
