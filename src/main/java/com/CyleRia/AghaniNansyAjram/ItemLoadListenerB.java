/*
 * Passes the result of loading one track to Audio143148, together with its item. An error with
 * code -1 or -3 stores the message in errorSource, and any other code is ignored.
 */
package com.CyleRia.AghaniNansyAjram;

/** Listener for when a specific item is loaded. */
final class ItemLoadListenerB implements TrackLoadCallback {
	final Audio143148 audio;
	final AudioItem item;

	ItemLoadListenerB(Audio143148 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(LoadedTrack fetchedTrack) {
		audio.onTrackLoaded(item, fetchedTrack);
	}

	@Override
	public final void onError(String message, int errCode) {
		String text = "onError: " + errCode + " for: " + message;

		switch (errCode) {
		case -3:
		case -1:
			// Remember which source failed
			audio.errorSource = message;
			break;
		default:
			break;
		}
	}
}
