/*
 * Handles a loaded track for Audio143097: removes dialog 3, copies the loaded data for the item
 * into the activity, marks and shows dialog 2, and only then starts fetchTrackInfo for the item's
 * URI.
 */
package com.CyleRia.AghaniNansyAjram;

final class PlayTrackRunnable implements Runnable {
    final Audio143097 activity;
    final AudioItem item;
    final LoadedTrack callback;

    PlayTrackRunnable(Audio143097 audio143097, AudioItem audioitem, LoadedTrack loadedtrack) {
        activity = audio143097;
        item = audioitem;
        callback = loadedtrack;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio143097.applyTrackInfoFor(activity, item, callback);
        Audio143097.prepareInfoDialog(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio143097.fetchTrackInfo(activity, item.getUri());
    }
}
