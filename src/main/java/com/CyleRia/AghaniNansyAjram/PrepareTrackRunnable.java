/*
 * Runs once a track's data has loaded. It removes progress dialog 3 and fills the track-info
 * fields and views from the loaded track. It sets showingTrackInfo before opening dialog 2, then
 * updates the cache state for the item's uri.
 */
package com.CyleRia.AghaniNansyAjram;

final class PrepareTrackRunnable implements Runnable {

    final Audio143089 activity;
    final AudioItem item;
    final LoadedTrack loadedTrack;

    PrepareTrackRunnable(Audio143089 activity, AudioItem item, LoadedTrack loadedTrack) {
        this.activity = activity;
        this.item = item;
        this.loadedTrack = loadedTrack;
    }

	@Override
	public final void run() {
        activity.removeDialog(3); // Progress dialog.

        Audio143089.showTrackInfo(activity, item, loadedTrack);
        Audio143089.updateTrackInfoViews(activity);

        activity.showingTrackInfo = true;
        activity.showDialog(2); // Track info dialog.
        Audio143089.updateCacheState(activity, item.getUri());
	}

}
