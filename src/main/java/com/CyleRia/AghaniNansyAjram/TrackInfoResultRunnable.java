/*
 * Holds the item and its metadata until run, then swaps progress dialog 3 for info dialog 2.
 * Audio143092.setTrackInfo fills the fields, the scroll starts at zero, and showingTrackInfo is
 * set before showDialog.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Shows the stream metadata that Audio143092 looked up in the track info dialog, on the main
 * thread.
 */
final class TrackInfoResultRunnable
        implements Runnable {

    final Audio143092 activity;
    final AudioItem item;
    final LoadedTrack metadata;

    TrackInfoResultRunnable(Audio143092 activity, AudioItem item, LoadedTrack metadata) {

        this.activity = activity;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {

        // The progress dialog 3 closes before info dialog 2 opens.
        activity.removeDialog(3);

        activity.setTrackInfo(item, metadata);
        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
