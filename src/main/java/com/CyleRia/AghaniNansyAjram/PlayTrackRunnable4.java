package com.CyleRia.AghaniNansyAjram;

// shows the loaded track in the details dialog
final class PlayTrackRunnable4 implements Runnable {

    PlayTrackRunnable4(Audio143870 player, AudioItem item, LoadedTrack source) {
        this.player = player;
        this.item = item;
        this.source = source;
    }

    /**
     * Opens the details dialog for the loaded track and then checks its key.
     */
    @Override
    public final void run() {
        player.removeDialog(3);
        player.setTrackInfo(item, source);
        player.updateTrackViews();
        player.dialogVisible = true;
        player.showDialog(2);

        // The check comes after the dialog is shown, so it does not hold up the display.
        player.requestCache(item.getUri());
    }

    final Audio143870 player;
    final AudioItem item;
    final LoadedTrack source;
}
