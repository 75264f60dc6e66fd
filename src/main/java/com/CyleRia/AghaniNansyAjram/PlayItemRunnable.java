/*
 * After a track loads, removes dialog 3, fills the track info from the item and loaded stream,
 * resets the scroll position, shows dialog 2, then passes the item's URI to isNewHtml.
 */
package com.CyleRia.AghaniNansyAjram;

final class PlayItemRunnable implements Runnable {

	final Audio143137 activity;
	final AudioItem item;
	final LoadedTrack stream;

	PlayItemRunnable (Audio143137 activity_, AudioItem item_, LoadedTrack stream_) {
		activity = activity_;
		item = item_;
		stream = stream_;
	}

	@Override
	public final void run() {
		activity.removeDialog (3);
		Audio143137.fillTrackInfo (activity, item, stream);
		Audio143137.resetScrollY (activity);
		activity.showingTrackInfo = true;
		activity.showDialog (2);
		Audio143137.isNewHtml (activity, item.getUri() );
	}
}
