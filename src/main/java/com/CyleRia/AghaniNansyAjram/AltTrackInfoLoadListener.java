/*
 * Receives the result of a track-info lookup and shows it: closes dialog 3, clears earlier fields,
 * takes title and stream from the track and artist, album and year from the lookup, then shows
 * dialog 2.
 */
package com.CyleRia.AghaniNansyAjram;

final class AltTrackInfoLoadListener implements TrackInfoCallback6 {
    final Audio143141 activity;
    final AudioItem track;
    
    AltTrackInfoLoadListener(Audio143141 activity, AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        activity.removeDialog(3);
        Audio143141.resetTrackInfo(activity);
        activity.trackInfoTitle = this.track.getTitle();
        // A null result leaves artist, album and year as empty strings rather than null, so the
        // dialog still shows title and stream.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoAlbum = "";
            activity.trackInfoArtist = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast field is blanked on both paths.
        activity.trackInfoShoutcast = "";
        activity.trackInfoStream = this.track.getDescription();
        Audio143141.prepareTrackInfoDialog(activity);
        activity.showingTrackInfo = true;
        Audio143141.updateTrackInfoViews(activity);
        activity.showDialog(2);
    }
}
