package com.CyleRia.AghaniNansyAjram;

/**
 * Runs once a track has been loaded: shows its info in the info dialog.
 */
final class TrackInfoLoadedRunnable implements Runnable {


    final Audio143101 player;

    final AudioItem item;

    final LoadedTrack info;

    TrackInfoLoadedRunnable(Audio143101 player, AudioItem item,
                            LoadedTrack info) {
        this.player = player;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        //Stop the dialog and update the controls
        player.removeDialog(3);
        player.setTrackInfo(item, info);
        Audio143101.refreshInfoViews(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
        player.isDifferentHtml(item.getUri());
    }
}
