package com.CyleRia.AghaniNansyAjram;

/**
 * Shows the track info dialog of Audio143146 with only what the item itself tells, when its file
 * could not be opened.
 */
final class TrackInfoFailedRunnable implements Runnable {
    final Audio143146 activity;
    final AudioItem track;

    TrackInfoFailedRunnable(Audio143146 activity, AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.infoLoadTask = null;
        activity.trackInfoTitle = this.track.getTitle();
        activity.trackInfoAlbum = "";
        activity.trackInfoArtist = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = this.track.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
