/*
 * After a track loads, removes dialog 3, passes the item and stream to
 * handlePlaybackStreamSuccess, prepares and shows dialog 2, then highlights the item's URI in the
 * list.
 */
package com.CyleRia.AghaniNansyAjram;

final class PlayItemRunnableB implements Runnable {

	final Audio143139 activity;
	final AudioItem item;
	final LoadedTrack stream;

	PlayItemRunnableB (Audio143139 activity_, AudioItem item_, LoadedTrack stream_) {
		activity = activity_;
		item = item_;
		stream = stream_;
	}

	@Override
	public final void run() {
		activity.removeDialog (3);
		activity.handlePlaybackStreamSuccess (item, stream);
		activity.prepareTrackInfoDialog();
		activity.showingTrackInfo = true;
		activity.showDialog (2);
		activity.highlightTrack (item.getUri() );
	}
}
