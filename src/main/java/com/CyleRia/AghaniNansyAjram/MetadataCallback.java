/*
 * Runs after a file track's tags are read for Audio143087. It removes dialog 3, clears currentTask
 * and gettingTrackItem to end the pending load, and fills the track info fields before it shows
 * dialog 2.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Fills the track info dialog of Audio143087 from a file's tags and shows it.
 */
final class MetadataCallback implements TrackInfoCallback6 {

    final Audio143087 activity;
    final AudioItem item;

    MetadataCallback(Audio143087 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.currentTask = null;
        activity.gettingTrackItem = null;

        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year empty; the title
        // always comes from the item.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
