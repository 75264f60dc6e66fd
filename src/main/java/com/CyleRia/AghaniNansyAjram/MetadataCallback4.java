package com.CyleRia.AghaniNansyAjram;

// receives the track metadata and shows it in the details dialog
final class MetadataCallback4 implements TrackInfoCallback6 {

    /**
     * Runs when the metadata for item arrives; it replaces the progress dialog (3) with the
     * details dialog (2).
     */
    MetadataCallback4(Audio143869 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        // The progress dialog is removed and the old fields are cleared before the new values are
        // written, so no stale field is shown.
        player.removeDialog(3);
        player.clearTrackInfo();

        player.trackInfoTitle = item.getTitle();

        // A null info is allowed; artist, album and year then show as empty strings.
        if (info != null) {
            player.trackInfoArtist = info.getArtist();
            player.trackInfoAlbum = info.getAlbum();
            player.trackInfoYear = info.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        player.updateTrackViews();

        // show track info dialog to user
        player.showingTrackInfo = true;
        player.updatePlaybackControls();
        player.showDialog(2);
    }

    final Audio143869 player;
    final AudioItem item;
}
