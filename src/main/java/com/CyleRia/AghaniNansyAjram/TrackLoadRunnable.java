package com.CyleRia.AghaniNansyAjram;

/**
 * Replaces the progress dialog with the track info dialog for a live stream's status.
 */
final class TrackLoadRunnable implements Runnable {

    final Audio143087 activity;
    final AudioItem item;
    final LoadedTrack loadedTrack;

    TrackLoadRunnable(Audio143087 activity, AudioItem item, LoadedTrack loadedTrack) {
        this.activity = activity;
        this.item = item;
        this.loadedTrack = loadedTrack;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.fillTrackInfo(item, loadedTrack);
        // A new track info dialog starts at the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
