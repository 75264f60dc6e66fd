/*
 * Once a track's info is loaded, removes progress dialog 3, fills the info views from the item and
 * the loaded track, marks the info as showing, opens info dialog 2, and then refreshes the cache
 * state for the item's URI.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Replaces the progress dialog with the track-info dialog for a loaded track.
 */
final class PrepareTrackRunnable2 implements Runnable {

    final Audio143088 activity;
    final AudioItem item;
    final LoadedTrack loadedTrack;

    PrepareTrackRunnable2(Audio143088 activity, AudioItem item, LoadedTrack loadedTrack) {
        this.activity = activity;
        this.item = item;
        this.loadedTrack = loadedTrack;
    }

	@Override
	public final void run() {
        activity.removeDialog(3); // Progress dialog.

        Audio143088.showTrackInfo(activity, item, loadedTrack);
        Audio143088.updateTrackInfoViews(activity);

        activity.showingTrackInfo = true;
        activity.showDialog(2); // Track info dialog.
        // Cache state is refreshed after the dialog is shown, using the item's URL.
        Audio143088.updateCacheState(activity, item.getUri());
	}

}
