/*
 * A track-loading callback: on success it hands the item and track to postTrackInfo; on error,
 * types -1 and -3 store the failing URL in lastHtml, and all other types do nothing.
 */
package com.CyleRia.AghaniNansyAjram;

final class AudioItemCallback implements TrackLoadCallback {
	final Audio143872 player;
	final AudioItem item;
	
	AudioItemCallback(Audio143872 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onTrackLoaded(LoadedTrack track) {
		player.postTrackInfo(item, track);
	}
	
	@Override
	public final void onError(String url, int errorType) {
		final String message = "onError: " + errorType + " for: " + url;
		
		switch (errorType) {
			case -1:
			case -3:
				player.lastHtml = url;
				break;
			default:
				return;
		}
	}
}
