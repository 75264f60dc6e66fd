/*
 * Runs when Audio143089 cannot read a file's tags. It ends the pending load by removing dialog 3
 * and clearing pendingItem and trackInfoTask, then shows dialog 2 with the tag fields empty.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Shows Audio143089's track info dialog with only the item's own title and description, when
 * its file could not be opened.
 */
final class ItemErrorRunnable implements Runnable {

    final Audio143089 activity;
    final AudioItem item;

    ItemErrorRunnable(Audio143089 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Called after every field is filled, so it sees this item's values.
        Audio143089.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
