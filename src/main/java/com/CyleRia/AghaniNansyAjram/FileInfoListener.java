package com.CyleRia.AghaniNansyAjram;

/**
 * Shows the tags read from a file track in the track info dialog of Audio143146. A null info
 * leaves artist, album and year empty.
 */
final class FileInfoListener implements TrackInfoCallback6 {
    final Audio143146 activity;
    final AudioItem track;

    FileInfoListener(Audio143146 activity, AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        // Dialog 3 is dismissed first so it never stays under dialog 2.
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.trackInfoTitle = this.track.getTitle();
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoAlbum = "";
            activity.trackInfoArtist = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = this.track.getDescription();
        activity.trackInfoScrollY = 0;
        // Set before showDialog so the dialog is built as track info.
        activity.showingTrackInfo = true;
        activity.infoLoadTask = null;
        activity.showDialog(2);
    }
}
