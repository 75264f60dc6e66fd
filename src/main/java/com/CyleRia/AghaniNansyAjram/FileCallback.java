/*
 * When a result is loaded, it removes dialog id 3 and clears Audio143091's pending task and item.
 * It then fills the info fields: title and description come from the item, and artist, album and
 * year come from the tags.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Fills the track info dialog of Audio143091 from a file's tags and shows it.
 */
final class FileCallback implements TrackInfoCallback6 {

    final Audio143091 activity;
    final AudioItem item;

    FileCallback(Audio143091 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.pendingTrackItem = null;

        activity.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, only with blank tag fields.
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
        // The scroll position is reset so the new info starts at the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
