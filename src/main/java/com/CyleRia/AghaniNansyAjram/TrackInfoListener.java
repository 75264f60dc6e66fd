/*
 * Receives track info loaded for one item and shows it in dialog 2 of Audio143862. Title and
 * description come from the item, while artist, album and year come from the TrackInfo.
 */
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
        this.activity.trackInfoHeaderTitle = this.item.getTitle();
        // A null TrackInfo still opens the dialog, with artist, album and year set to empty
        // strings.
        if (trackInfo != null) {
            this.activity.trackInfoHeaderArtist = trackInfo.getArtist();
            this.activity.trackInfoHeaderAlbum = trackInfo.getAlbum();
            this.activity.trackInfoHeaderYear = trackInfo.getYear();
        } else {
            this.activity.trackInfoHeaderArtist = "";
            this.activity.trackInfoHeaderAlbum = "";
            this.activity.trackInfoHeaderYear = "";
        }
        this.activity.trackInfoHeaderShoutcast = "";
        this.activity.trackInfoHeaderDescription = this.item.getDescription();
        Audio143862.updateTrackUi(this.activity);
        this.activity.showingTrackInfo = true;
        // Here the reset comes after the fields are filled and just before the dialog opens.
        // TrackInfoFallbackRunnable instead resets before filling.
        Audio143862.resetTrackInfoState(this.activity);
        this.activity.showDialog(2);
    }
}
