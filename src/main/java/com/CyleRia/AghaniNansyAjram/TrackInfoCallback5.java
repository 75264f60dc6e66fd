/*
 * Shows dialog 2 once track info arrives. Before opening it, removes dialog 3, clears the current
 * task, copies title and description from the item and artist, album and year from the info, and
 * resets scroll.
 */
package com.CyleRia.AghaniNansyAjram;

final class TrackInfoCallback5 implements TrackInfoCallback6 {

	final Audio143137 activity;
	final AudioItem item;

	TrackInfoCallback5 (Audio143137 activity_, AudioItem item_) {
		activity = activity_;
		item = item_;
	}

	// Executed when track info returned from service.
	@Override
	public final void onTrackInfoLoaded (TrackInfo trackInfo) {
		activity.removeDialog (3);
		Audio143137.clearCurrentTask (activity);
		activity.trackInfoTitle = item.getTitle();
		// A null trackInfo still opens the dialog, with artist, album and year left empty.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.getArtist();
			activity.trackInfoAlbum = trackInfo.getAlbum();
			activity.trackInfoYear = trackInfo.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio143137.resetScrollY (activity);

		activity.showingTrackInfo = true;
		// The item is no longer pending once dialog 2 opens with the new fields.
		Audio143137.clearPendingItem (activity);
		activity.showDialog (2);
	}
}
