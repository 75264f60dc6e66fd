package com.CyleRia.AghaniNansyAjram;

// receives the track metadata and shows it in the details dialog
final class MetadataCallback22 implements TrackInfoCallback6 {

    /**
     * Runs when the metadata for item arrives; it replaces the progress dialog (3) with the
     * details dialog (2).
     */
    MetadataCallback22(Audio143870 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        // The progress dialog is removed and the old fields are cleared before the new values are
        // written, so no stale field is shown.
        player.removeDialog(3);
        player.clearTrackInfo();

        player.title = item.getTitle();

        // A null info is allowed; artist, album and year then show as empty strings.
        if (info != null) {
            player.artist = info.getArtist();
            player.album = info.getAlbum();
            player.genre = info.getYear();
        } else {
            player.artist = "";
            player.album = "";
            player.genre = "";
        }
        player.extra = "";
        player.fileName = item.getDescription();
        player.updateTrackViews();

        // show track info dialog to user
        player.dialogVisible = true;
        player.updatePlaybackControls();
        player.showDialog(2);
    }

    final Audio143870 player;
    final AudioItem item;
}
