/*
 * Receives the outcome of one status page read started for one item: a result goes with that item
 * to postTrackInfo, and two error types record the url in lastBadHtml.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Hands what a live stream's status page tells to Audio143140, and remembers the stream whose
 * page could not be read, so it is not asked again.
 */
final class HtmlInfoListener
        implements TrackLoadCallback {

    final Audio143140 activity;
    final AudioItem item;

    HtmlInfoListener(Audio143140 activity, AudioItem item) {

        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadedTrack) {

        // The item is passed along so the activity knows which stream the result belongs to.
        activity.postTrackInfo(item, loadedTrack);
    }

    @Override
    public final void onError(String url, int errorType) {

        // Only error types -1 and -3 keep the url; other errors are dropped.
        switch (errorType) {
            case -1:
            case -3:
                activity.lastBadHtml = url;
                break;
            default:
                break;
        }
    }
}
