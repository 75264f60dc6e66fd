/*
 * Unlike MetadataCallback3, it receives no loaded info, so artist, album, year and shoutcast are
 * always empty. The scroll offset resets to 0 and showingTrackInfo is set before the dialog opens.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Opens dialog 2 with only the item's title and description, clearing all other fields.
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
        // Dialog 3 is removed and the task and item references are cleared before dialog 2 is
        // shown.
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
