/*
 * Receives the outcome of loading one AudioItem for Audio143094. A loaded track goes to
 * fetchTrackInfo together with the item. Error types -1 and -3 store the returned HTML in
 * mLastBad7Html, replacing any earlier value, and other error types change nothing.
 */
package com.CyleRia.AghaniNansyAjram;

final class AltItemCallback
        implements TrackLoadCallback {

    final Audio143094 activity;
    final AudioItem item;

    AltItemCallback(Audio143094 activity, AudioItem item) {

        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(final LoadedTrack result) {

        activity.fetchTrackInfo(item, result);
    }

    @Override
    public final void onError(final String html, int errorType) {

        String logMsg = "onError: " + errorType + " for: " + html;

        switch (errorType) {
            case -1:
            case -3: {
                activity.mLastBad7Html = html;
                break;
            }
            default:
                break;
        }
        return;
    }
}
