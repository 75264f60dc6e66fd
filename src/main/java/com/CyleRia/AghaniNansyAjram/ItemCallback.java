/*
 * Receives the outcome of loading an AudioItem for Audio143092. On success, the item and result go
 * to postTrackInfo. Error types -1 and -3 store the HTML in lastHtml, overwriting any earlier
 * value, and other error types change nothing.
 */
package com.CyleRia.AghaniNansyAjram;

final class ItemCallback
        implements TrackLoadCallback {

    final Audio143092 activity;
    final AudioItem item;

    ItemCallback(Audio143092 activity, AudioItem item) {

        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(final LoadedTrack result) {

        activity.postTrackInfo(item, result);
    }

    @Override
    public final void onError(final String html, int errorType) {

        String logMsg = "onError: " + errorType + " for: " + html;

        switch (errorType) {
            case -1:
            case -3: {
                activity.lastHtml = html;
                break;
            }
            default:
                break;
        }
        return;
    }
}
