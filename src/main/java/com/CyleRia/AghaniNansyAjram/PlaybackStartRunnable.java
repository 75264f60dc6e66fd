/*
 * Shows a loaded track in the Audio143862 UI. It removes dialog 3, stores the item and
 * LoadedTrack, refreshes the track views and sets showingTrackInfo before opening dialog 2.
 * Finally it calls isNewHtml with the item's URI.
 */
package com.CyleRia.AghaniNansyAjram;

final class PlaybackStartRunnable implements Runnable {
    final Audio143862 activity;
    final AudioItem item;
    final LoadedTrack result;

    PlaybackStartRunnable(Audio143862 activity, AudioItem item, LoadedTrack result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, result);
        Audio143862.updateTrackUi(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.isNewHtml(item.getUri());
    }
}
