/*
 * Handles a loaded track for Audio143098: removes dialog 3, applies the loaded data, refreshes the
 * info views, sets infoDialogShown, shows dialog 2, and only then starts fetchTrackInfo for the
 * item's URI.
 */
package com.CyleRia.AghaniNansyAjram;

final class PlayTrackRunnableV2 implements Runnable {
    final Audio143098 activity;
    final AudioItem item;
    final LoadedTrack callback;

    PlayTrackRunnableV2(Audio143098 audio143098, AudioItem audioitem, LoadedTrack loadedtrack) {
        activity = audio143098;
        item = audioitem;
        callback = loadedtrack;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio143098.applyTrackInfoFor(activity, item, callback);
        Audio143098.refreshInfoViews(activity);
        activity.infoDialogShown = true;
        activity.showDialog(2);
        Audio143098.fetchTrackInfo(activity, item.getUri());
    }
}
