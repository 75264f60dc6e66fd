package com.CyleRia.AghaniNansyAjram;

/**
 * Error path that opens dialog 2 with only the item's title and description; all other track-info fields
 * are blank.
 */
final class TrackInfoErrorRunnable implements Runnable {
    final Audio143095 audio;
    private final AudioItem item;

    TrackInfoErrorRunnable(Audio143095 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        // Same result as the null-info case in TrackInfoLoadCallback, but clearMetadataTask runs before
        // the fields are filled.
        Audio143095.clearTrackInfoItem(this.audio);
        Audio143095.clearMetadataTask(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio143095.resetTrackInfoScroll(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
