/*
 * Receives the TrackInfo loaded for one item and copies it into Audio143104's trackInfo fields,
 * then opens dialog 2. Artist, album and year come from the info, or are empty strings when it is
 * null; title and description always come from the item. Dialog 3 is removed and the task and item
 * references are cleared, so a new request can start cleanly.
 */
package com.CyleRia.AghaniNansyAjram;

final class MetadataCallback3 implements TrackInfoCallback6 {
    final Audio143104 activity;
    final AudioItem item;

    MetadataCallback3(Audio143104 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        // A null info still opens the dialog, with only title and description filled.
        if(info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast field is always cleared on this path.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // The scroll offset resets to 0, and ScrollToPositionRunnable4 reads it back when it runs.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        // Every field is set before showDialog(2), so the dialog sees the new values.
        activity.showDialog(2);
    }
}
