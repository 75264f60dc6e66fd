/*
 * Load callback for one stream item. A loaded track is passed, together with the player and the
 * item, to Audio143878.handleLoadedTrack, and some failures record the url on the player.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Hands what a live stream's status page tells to Audio143878, and remembers the stream whose
 * page could not be read, so it is not asked again.
 */
final class AudioItemCallback2 implements TrackLoadCallback {
	final Audio143878 player;
	final AudioItem item;

	AudioItemCallback2(Audio143878 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(LoadedTrack track) {
		Audio143878.handleLoadedTrack(player, item, track);
	}

	@Override
	public final void onError(String url, int errorType) {
		// Only error types -1 and -3 keep the url in lastHtml; others are ignored.
		switch (errorType) {
			case -1:
			case -3:
				// Only the last such url is kept; a later failure of these types overwrites it.
				player.lastHtml = url;
				break;
			default:
				break;
		}
	}
}
