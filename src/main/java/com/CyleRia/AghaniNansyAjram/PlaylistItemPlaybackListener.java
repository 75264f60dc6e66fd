/*
 * Receives the outcome of loading one playlist item's track data for Audio143089. A successful
 * load is posted back to the activity together with the item. An error with code -1 or -3 stores
 * the failing url in lastBadHtml, and other codes are ignored.
 */
package com.CyleRia.AghaniNansyAjram;

final class PlaylistItemPlaybackListener implements TrackLoadCallback {

    final Audio143089 activity;
    final AudioItem item;

    PlaylistItemPlaybackListener(Audio143089 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
	public final void onTrackLoaded(LoadedTrack loadedTrack) {
        Audio143089.postTrackInfo(activity, item, loadedTrack);
	}

    @Override
    public final void onError(String url, int errorCode) {
        final String errorMsg = "onError: " + errorCode + " for: " + url;

        switch (errorCode) {
        case -3:
        case -1:
        	activity.lastBadHtml = url; // Keep the failing input.

        default:
            break;
        }
    }

}
