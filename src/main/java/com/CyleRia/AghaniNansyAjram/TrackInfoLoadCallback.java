/*
 * Fills the activity's track-info fields for one item from a loaded TrackInfo, then opens dialog 2
 * in place of dialog 3. Title and description always come from the item, and the Shoutcast field
 * is always blank.
 */
package com.CyleRia.AghaniNansyAjram;

final class TrackInfoLoadCallback implements TrackInfoCallback6 {
    final Audio143095 audio;
    private final AudioItem item;

    TrackInfoLoadCallback(Audio143095 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        this.audio.removeDialog(3);
        Audio143095.clearTrackInfoItem(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();

        // A null result still opens dialog 2, showing only the item's title and description, with
        // artist, album and year blank.
        if (info != null) {
            this.audio.trackInfoArtist = info.getArtist();
            this.audio.trackInfoAlbum = info.getAlbum();
            this.audio.trackInfoYear = info.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }

        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // The saved scroll offset is reset so the dialog opens at the top.
        Audio143095.resetTrackInfoScroll(this.audio);
        this.audio.showingTrackInfo = true;
        // The metadata task is cleared only after every field is set, just before the dialog
        // opens.
        Audio143095.clearMetadataTask(this.audio);
        this.audio.showDialog(2);
    }
}
