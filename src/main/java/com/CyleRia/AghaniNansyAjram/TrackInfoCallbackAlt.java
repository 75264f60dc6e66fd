/*
 * Fills the player's info fields from a track-info result and shows the info dialog. It removes
 * dialog 3, takes the title and description from the item and the artist, album and year from the
 * result. It then refreshes the views and opens dialog 2.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * <p><b>Callback for the track info utility</b></p>
 */
final class TrackInfoCallbackAlt implements TrackInfoCallback6 {

    final Audio143101 player;

    final AudioItem item;

    TrackInfoCallbackAlt(Audio143101 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        //Stop the dialog.
        player.removeDialog(3);
        Audio143101.clearPendingInfo(player);

        player.infoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year blanked, so no earlier
        // track's values remain.
        if (info != null) {
            player.infoArtist = info.getArtist();
            player.infoAlbum = info.getAlbum();
            player.infoYear = info.getYear();
        }
        else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoYear = "";
        }
        // Always blanked, whether or not a result arrived.
        player.infoShoutcast = "";
        player.infoDescription = item.getDescription();
        Audio143101.refreshInfoViews(player);
        player.showingTrackInfo = true;
        // Player info is cleared only after the views have been refreshed from the fields set
        // above.
        Audio143101.clearPlayerInfo(player);
		player.showDialog(2);
    }// onTrackInfoReady
}
