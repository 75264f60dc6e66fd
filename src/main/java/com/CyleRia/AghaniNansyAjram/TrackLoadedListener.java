/*
 * Runs when a RemoteTrackInfoTask finishes. It closes dialog 3 and clears the task and pending
 * item. It then takes the title and description from the item, and the artist, album and year from
 * the tags. Last, it refreshes the views and shows dialog 2.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Fills Audio143089's track info dialog from a file's tags and shows it.
 */
final class TrackLoadedListener implements TrackInfoCallback6 {

    final Audio143089 activity;
    final AudioItem item;

    TrackLoadedListener(Audio143089 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.pendingItem = null;

        activity.trackInfoTitle = item.getTitle();
        // A null result means the file could not be read, so the dialog still opens, with empty
        // tag fields next to the item's own title and description.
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
        Audio143089.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
