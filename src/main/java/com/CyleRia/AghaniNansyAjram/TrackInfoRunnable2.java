/*
 * Fallback route to the track info dialog: removes dialog 3, clears the current task and pending
 * item, fills the fields from the item alone, resets scroll and shows dialog 2.
 */
package com.CyleRia.AghaniNansyAjram;

final class TrackInfoRunnable2 implements Runnable {

	final Audio143137 activity;
	final AudioItem item;

	TrackInfoRunnable2 (Audio143137 activity_, AudioItem item_) {
		activity = activity_;
		item = item_;
	}

	@Override
	public final void run() {
		// Shows track info using only the item's title and description, with the other fields empty.
		activity.removeDialog (3);
		// Unlike TrackInfoCallback5, the pending item is cleared before the fields are filled, not
		// just before the dialog opens.
		Audio143137.clearCurrentTask (activity);
		Audio143137.clearPendingItem (activity);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio143137.resetScrollY (activity);
		activity.showingTrackInfo = true;
		activity.showDialog (2);
	}
}
