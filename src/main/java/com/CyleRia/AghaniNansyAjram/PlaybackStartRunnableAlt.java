/*
 * Shows a loaded track in the Audio143863 UI. It removes dialog 3, stores the item and LoadedTrack
 * and refreshes the track info view. It then sets showingTrackInfo, opens dialog 2 and passes the
 * item's URI to isNewHtml.
 */
package com.CyleRia.AghaniNansyAjram;

final class PlaybackStartRunnableAlt implements Runnable {
    final Audio143863 activity;
    final AudioItem item;
    final LoadedTrack result;

    PlaybackStartRunnableAlt(Audio143863 activity, AudioItem item, LoadedTrack result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, result);
        Audio143863.refreshTrackInfoView(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.isNewHtml(item.getUri());
    }
}
