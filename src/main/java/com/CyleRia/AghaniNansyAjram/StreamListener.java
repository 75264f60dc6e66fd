/*
 * Load callback for one item: on success the item and loaded stream go to showTrackInfo; an error
 * with code -1 or -3 stores the URL in lastHtml, and other codes are ignored.
 */
package com.CyleRia.AghaniNansyAjram;

final class StreamListener implements TrackLoadCallback {

	final Audio143137 activity;
	final AudioItem item;

	StreamListener (Audio143137 activity_, AudioItem item_) {
		activity = activity_;
		item = item_;
	}

	@Override
	public final void onTrackLoaded (LoadedTrack stream) {
		Audio143137.showTrackInfo (activity, item, stream);
	}

	@Override
	public final void onError (String url, int errorCode) {

		String message = "onError: " + errorCode + " for: " + url;

		switch (errorCode) {
			case -3:
			case -1:
				activity.lastHtml = url;
				break;
			default:
				break;
		}

	}
}
