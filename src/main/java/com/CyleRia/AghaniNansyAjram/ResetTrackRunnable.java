/*
 * Fallback used for Audio143087 when a track's file cannot be opened. It removes progress dialog
 * 3, clears the pending item and task, and fills the info fields with the item's own title and
 * description and empty tags. It then scrolls back to the top and shows info dialog 2.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Shows the track info dialog of Audio143087 with only the item's own title and description,
 * when its file could not be opened.
 */
final class ResetTrackRunnable implements Runnable {

    final Audio143087 activity;
    final AudioItem item;

    ResetTrackRunnable(Audio143087 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.gettingTrackItem = null;
        activity.currentTask = null;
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
