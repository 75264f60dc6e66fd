/*
 * Shows track info from the track alone, without looked-up tags: dialog 3 is closed, earlier
 * fields reset, title and stream taken from the track and the tag fields emptied before dialog 2
 * is shown.
 */
package com.CyleRia.AghaniNansyAjram;

final class AltTrackInfoUpdateRunnable implements Runnable {
    final Audio143141 activity;
    final AudioItem track;
    
    AltTrackInfoUpdateRunnable(Audio143141 activity, AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio143141.resetTrackInfo(activity);
        // Only the finished lookup task is cleared here; dialog 2 shows the fields set below.
        Audio143141.updateTrackInfoViews(activity);
        activity.trackInfoTitle = this.track.getTitle();
        // Album, artist, year and shoutcast get empty strings, not null.
        activity.trackInfoAlbum = "";
        activity.trackInfoArtist = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoStream = this.track.getDescription();
        Audio143141.prepareTrackInfoDialog(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
