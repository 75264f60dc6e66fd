/*
 * Turns loaded track info for one item into the state of track-info dialog 2. It closes dialog 3,
 * fills title, artist, album, year and description from the item and the result, marks the dialog
 * as showing and then opens it.
 */
package com.CyleRia.AghaniNansyAjram;

final class InfoFetchCallback implements TrackInfoCallback6 {
    private final Audio143094 audio;
    private final AudioItem item;

    InfoFetchCallback(Audio143094 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        this.audio.removeDialog(3);
        this.audio.mGettingTrackInfo = null;

        this.audio.mTrackInfoTitle = this.item.getTitle();

        // A null result still opens dialog 2, showing only the item's title and description, with
        // artist, album and year blank.
        if (info != null) {
            this.audio.mTrackInfoArtist = info.getArtist();
            this.audio.mTrackInfoAlbum = info.getAlbum();
            this.audio.mTrackInfoYear = info.getYear();
        } else {
            this.audio.mTrackInfoArtist = "";
            this.audio.mTrackInfoAlbum = "";
            this.audio.mTrackInfoYear = "";
        }

        // The Shoutcast field is always blank on this path, whatever the result holds.
        this.audio.mTrackInfoShoutcast = "";
        this.audio.mTrackInfoDescription = this.item.getDescription();
        // The saved scroll offset goes back to the top so each new result opens unscrolled.
        this.audio.mTrackInfoScrollY = 0;
        this.audio.mShowingTrackInfo = true;
        this.audio.mTrackInfoTask = null;
        this.audio.showDialog(2);
    }
}
