package com.CyleRia.AghaniNansyAjram;

/**
 * Shows the resolved stream metadata in the info dialog, then passes the item URL on.
 */
final class ShowItemRunnable
        implements Runnable {

    final Audio143094 activity;
    final AudioItem item;
    final LoadedTrack result;

    ShowItemRunnable(Audio143094 activity, AudioItem item, LoadedTrack result) {

        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {

        // The progress dialog 3 closes before info dialog 2 opens.
        activity.removeDialog(3);

        Audio143094.access$3200(activity, item, result);

        Audio143094.access$4600(activity);

        activity.showingTrackInfo = true;
        activity.showDialog(2);

        Audio143094.access$4100(activity, item.getUri());
    }
}
