package com.CyleRia.AghaniNansyAjram;

final class TrackInfoListener implements TrackInfoCallback6 {
    final Audio143862 activity;
    final AudioItem item;

    TrackInfoListener(Audio143862 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audio143862.clearTrackInfo(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoGenre = this.item.getGenre();
        Audio143862.updateTrackUi(this.activity);
        this.activity.showingTrackInfo = true;
        Audio143862.resetTrackInfoState(this.activity);
        this.activity.showDialog(2);
    }
}
