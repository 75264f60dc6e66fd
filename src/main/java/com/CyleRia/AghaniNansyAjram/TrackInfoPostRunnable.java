/*
 * Holds the item and its LoadedTrack until run once. It then drops progress dialog 3 and lets
 * Audio143140.setTrackInfo fill the fields. The scroll is put at the top and the info dialog
 * marked as shown before dialog 2 is opened.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Shows the stream metadata that Audio143140 looked up in the track info dialog, on the main
 * thread.
 */
final class TrackInfoPostRunnable
        implements Runnable {

    final Audio143140 activity;
    final AudioItem item;
    final LoadedTrack trackInfo;

    TrackInfoPostRunnable(Audio143140 activity, AudioItem item, LoadedTrack trackInfo) {

        this.activity = activity;
        this.item = item;
        this.trackInfo = trackInfo;
    }

    @Override
    public final void run() {

        // The progress dialog 3 closes before info dialog 2 opens.
        activity.removeDialog(3);

        activity.setTrackInfo(item, trackInfo);
        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
