package com.CyleRia.AghaniNansyAjram;

/**
 * Fills the activity's track-info fields from a loaded TrackInfo, then replaces dialog 3 with
 * dialog 2.
 */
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
        Audio143094.access$5000(this.audio);

        this.audio.trackInfoTitle = this.item.getTitle();

        // A null result still opens dialog 2, showing only the item's title and genre, with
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
        this.audio.trackInfoGenre = this.item.getGenre();
        Audio143094.access$4600(this.audio);
        // The OK and cancel listeners clear showingTrackInfo again when the dialog closes.
        this.audio.showingTrackInfo = true;
        Audio143094.access$5300(this.audio);
        this.audio.showDialog(2);
    }
}
