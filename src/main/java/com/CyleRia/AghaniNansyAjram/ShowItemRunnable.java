/*
 * Swaps dialog 3 for dialog 2 on Audio143094. setTrackInfo fills the fields from the loaded
 * result, and the scroll and showing flag are set before showDialog. hasNewHtml is called with the
 * item's URI only afterwards.
 */
package com.CyleRia.AghaniNansyAjram;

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

        activity.removeDialog(3);

        activity.setTrackInfo(item, result);

        activity.mTrackInfoScrollY = 0;

        activity.mShowingTrackInfo = true;
        activity.showDialog(2);

        activity.hasNewHtml(item.getUri());
    }
}
