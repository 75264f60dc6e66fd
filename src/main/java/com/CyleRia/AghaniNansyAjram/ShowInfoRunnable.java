/*
 * Does the same setup as ItemInfoCallback given null info, except that the task is cleared before
 * the fields are filled. It removes dialog 3, copies the item's title and description, resets the
 * scroll to 0, sets showingTrackInfo and opens dialog 2.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Shows the info dialog with only the title and description, leaving the tag fields empty.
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
        activity.pendingTrackInfoItem = null;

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
