/*
 * Receives a track-info lookup result and displays it: closes dialog 3, clears earlier fields,
 * takes title and description from the track and artist, album and year from the lookup, then
 * shows dialog 2.
 */
package com.CyleRia.AghaniNansyAjram;

final class TrackInfoLoadListener implements TrackInfoCallback6 {
    final Audio143140 activity;
    final AudioItem track;
    
    TrackInfoLoadListener(Audio143140 activity, AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        activity.removeDialog(3);
        Audio143140.resetTrackInfo(activity);
        activity.trackInfoTitle = this.track.getTitle();
        // A null result gives empty strings for artist, album and year instead of null, so the
        // dialog still shows title and description.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoAlbum = "";
            activity.trackInfoArtist = "";
            activity.trackInfoYear = "";
        }
        // Shoutcast is blanked whether or not the lookup returned data.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = this.track.getDescription();
        Audio143140.prepareTrackInfoDialog(activity);
        activity.showingTrackInfo = true;
        Audio143140.updateTrackInfoViews(activity);
        activity.showDialog(2);
    }
}
