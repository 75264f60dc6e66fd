/*
 * Relays a finished load of one track to the activity's handleLoadedTrack, and on errors records
 * the url for codes -1 and -3.
 */
package com.CyleRia.AghaniNansyAjram;

final class TrackEventListener implements TrackLoadCallback {
    final Audio143141 activity;
    final AudioItem track;
    
    TrackEventListener(Audio143141 activity, AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack result) {
        Audio143141.handleLoadedTrack(activity, this.track, result);
    }

    @Override
    public final void onError(String url, int errorCode) {
        String message = "onError: " + errorCode + " for: " + url;
        // Any other code leaves lastErrorUrl as it was, so it holds the url of the latest -1 or -3
        // error.
        switch (errorCode) {
            case -1:
            case -3:
                activity.lastErrorUrl = url;
                break;
            default:
                break;
        }
    }
}
