package com.CyleRia.AghaniNansyAjram;

/**
 * <p><b>Callback for the track info utility</b></p>
 */
final class TrackInfoCallback2 implements TrackInfoCallback6 {

    final Audio143098 player;

    final AudioItem item;

    TrackInfoCallback2(Audio143098 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        //Stop the dialog.
        player.removeDialog(3);
        Audio143098.clearPendingInfo(player);

        player.infoTitle = item.getTitle();
        // A null info still shows the dialog, with empty artist, album and year, so the fields
        // are never left holding an earlier track's values.
        if (info != null) {
            player.infoArtist = info.getArtist();
            player.infoAlbum = info.getAlbum();
            player.infoGenre = info.getYear();
        }
        else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoGenre = "";
        }
        player.infoExtra = "";
        player.infoDescription = item.getDescription();
        // The views are refreshed before dialog 2 is shown, so the dialog opens with the new text.
        Audio143098.refreshInfoViews(player);
        player.infoDialogShown = true;
        Audio143098.clearPlayerInfo(player);
		player.showDialog(2);
    }
}
