/*
 * Receives the outcome of loading a single item's track data for Audio143088. Success posts the
 * loaded track back to the activity with its item. Error codes -1 and -3 store the failing input
 * in lastBadHtml, and other codes are ignored.
 */
package com.CyleRia.AghaniNansyAjram;

final class SingleItemPlaybackListener implements TrackLoadCallback {

    final Audio143088 activity;
    final AudioItem item;

    SingleItemPlaybackListener(Audio143088 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

	@Override
	public final void onTrackLoaded(LoadedTrack loadedTrack) {
    	Audio143088.postTrackInfo(activity, item, loadedTrack);
	}

    @Override
    public final void onError(String html, int errorCode) {
        final String errorMsg = "onError: " + errorCode + " for: " + html;

        switch (errorCode) {
        case -3:
        case -1:
            activity.lastBadHtml = html; // Keep the failing input.

        default:
            break;
        }
    }

}
