/*
 * Shows the loaded details for one item on Audio143105. It removes dialog 3, passes the item and
 * LoadedTrack to applyTrackInfo, resets the stored scroll and sets mShowingTrackInfo before
 * opening dialog 2. Only then does it call isNewStatusFor with the item's URI, so the fields are
 * filled before the dialog reads them.
 */
package com.CyleRia.AghaniNansyAjram;

final class SecondaryTrackLoadRunnable implements Runnable {
    final Audio143105 activity;
    final AudioItem item;
    final LoadedTrack info;

    SecondaryTrackLoadRunnable(Audio143105 activity, AudioItem item, LoadedTrack info) {
        this.activity = activity;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio143105.applyTrackInfo(activity, item, info);
        Audio143105.resetTrackInfoScroll(activity);
        activity.mShowingTrackInfo = true;
        activity.showDialog(2);
        Audio143105.isNewStatusFor(activity, item.getUri());
    }
}
