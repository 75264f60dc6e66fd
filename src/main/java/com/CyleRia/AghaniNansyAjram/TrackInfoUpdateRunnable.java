/*
 * Shows track info built from the track alone: dialog 3 is closed, earlier fields reset, title and
 * description copied from the track and the tag fields emptied before dialog 2 is shown.
 */
package com.CyleRia.AghaniNansyAjram;

final class TrackInfoUpdateRunnable implements Runnable {
    final Audio143140 activity;
    final AudioItem track;
    
    TrackInfoUpdateRunnable(Audio143140 activity, AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio143140.resetTrackInfo(activity);
        Audio143140.updateTrackInfoViews(activity);
        activity.trackInfoTitle = this.track.getTitle();
        // Album, artist, year and shoutcast are set to empty strings rather than null.
        activity.trackInfoAlbum = "";
        activity.trackInfoArtist = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = this.track.getDescription();
        Audio143140.prepareTrackInfoDialog(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
