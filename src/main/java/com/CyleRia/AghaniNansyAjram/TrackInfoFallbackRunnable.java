/*
 * Shows track info built only from the AudioItem. After removing dialog 3 and clearing and
 * resetting the stored info, it takes the item's title and description and blanks artist, album,
 * year and shoutcast. It then refreshes the views, sets showingTrackInfo and opens dialog 2.
 */
package com.CyleRia.AghaniNansyAjram;

final class TrackInfoFallbackRunnable implements Runnable {
    final Audio143862 activity;
    final AudioItem item;

    TrackInfoFallbackRunnable(Audio143862 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio143862.clearTrackInfo(this.activity);
        Audio143862.resetTrackInfoState(this.activity);
        this.activity.trackInfoHeaderTitle = this.item.getTitle();
        this.activity.trackInfoHeaderArtist = "";
        this.activity.trackInfoHeaderAlbum = "";
        this.activity.trackInfoHeaderYear = "";
        this.activity.trackInfoHeaderShoutcast = "";
        this.activity.trackInfoHeaderDescription = this.item.getDescription();
        Audio143862.updateTrackUi(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
