/*
 * Shows the loaded details for one item on Audio143104. It removes dialog 3, fills the fields
 * through setTrackInfo from the item and its LoadedTrack, resets trackInfoScrollY and sets
 * showingTrackInfo before calling showDialog(2). isNewHtml is called with the item's URI after the
 * dialog is requested.
 */
package com.CyleRia.AghaniNansyAjram;

final class ShowTrackInfoRunnable2 implements Runnable {
    final Audio143104 activity;
    final AudioItem item;
    final LoadedTrack info;

    ShowTrackInfoRunnable2(Audio143104 activity, AudioItem item, LoadedTrack info) {
        this.activity = activity;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, info);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.isNewHtml(item.getUri());
    }
}
