package com.CyleRia.AghaniNansyAjram;

/**
 * Shows dialog 2 with only the title and stream set, other fields empty.
 */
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
        // Views are refreshed before the fields are filled, so they show the reset state.
        Audio143141.updateTrackInfoViews(activity);
        activity.trackInfoTitle = this.track.getTitle();
        activity.trackInfoAlbum = "";
        activity.trackInfoArtist = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoStream = this.track.getGenre();
        Audio143141.prepareTrackInfoDialog(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
