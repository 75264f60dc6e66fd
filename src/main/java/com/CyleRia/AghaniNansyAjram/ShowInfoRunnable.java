package com.CyleRia.AghaniNansyAjram;

/**
 * Shows the info dialog with only the title and genre, leaving the tag fields empty.
 */
final class ShowInfoRunnable
        implements Runnable {

    final Audio143092 activity;
    final AudioItem item;

    ShowInfoRunnable(Audio143092 activity, AudioItem item) {

        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {

        activity.removeDialog(3);
        Audio143092.access$5000(activity);

        Audio143092.access$5300(activity);

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoGenre = item.getGenre();
        Audio143092.access$4600(activity);

        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
