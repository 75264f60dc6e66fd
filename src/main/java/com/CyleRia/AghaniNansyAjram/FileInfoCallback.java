/*
 * Runs once a file track's tags are read for Audio143090. It removes dialog 3, clears the pending
 * task and item, copies the item's title and description and the tags into the track info fields,
 * and shows dialog 2.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Fills Audio143090's track info dialog from a file's tags and shows it.
 */
final class FileInfoCallback implements TrackInfoCallback6 {

    final Audio143090 audio;
    final AudioItem item;

    FileInfoCallback(Audio143090 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        audio.removeDialog(3);
        Audio143090.clearPendingTask(audio);
        Audio143090.clearPendingItem(audio);

        audio.trackInfoTitle = item.getTitle();
        // A null tag result still opens the dialog, with artist, album and year left empty.
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio143090.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
