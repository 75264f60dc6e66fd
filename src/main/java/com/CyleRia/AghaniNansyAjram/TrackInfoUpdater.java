/*
 * Fills the track-info fields from the AudioItem alone, taking its title and description and
 * blanking artist, album, year and shoutcast, then refreshes the views and opens dialog 2.
 */
package com.CyleRia.AghaniNansyAjram;

// Runnable for updating track info on UI thread
final class TrackInfoUpdater implements Runnable {

    TrackInfoUpdater(Audio143869 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        player.clearTrackInfo();

        // The controls are updated before showingTrackInfo becomes true, whereas MetadataCallback4
        // sets the flag first.
        player.updatePlaybackControls();

        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        player.updateTrackViews();

        // show track info dialog to user
        player.showingTrackInfo = true;
        player.showDialog(2);
    }

    final Audio143869 player;
    final AudioItem item;
}
