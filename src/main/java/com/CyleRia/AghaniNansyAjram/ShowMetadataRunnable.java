package com.CyleRia.AghaniNansyAjram;

/**
 * Opens dialog 2 with only the item's title and genre, clearing all other fields.
 */
final class ShowMetadataRunnable implements Runnable {
    final Audio143104 activity;
    final AudioItem item;

    ShowMetadataRunnable(Audio143104 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio143104.access$5000(activity);
        Audio143104.access$5300(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoGenre = item.getGenre();
        Audio143104.access$4600(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
