/*
 * Receives the outcome of one stream's status page read, bound to the item that started it.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Hands a live stream's status to Audio143091, and remembers a stream whose status page could
 * not be read, so it is not asked again.
 */
final class MetadataCallback2 implements TrackLoadCallback {

    final Audio143091 activity;
    final AudioItem item;

    MetadataCallback2(Audio143091 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadedTrack) {
        // The item goes along so the activity can tell which stream the status belongs to.
        activity.postMetadataUpdate(item, loadedTrack);
    }

    @Override
    public final void onError(String url, int errorType) {
        // Other error types leave lastHtml untouched.
        if (errorType == StreamMetadataTask.ERROR_NO_STATUS_PAGE
                || errorType == StreamMetadataTask.ERROR_NOT_A_STATUS_LINE) {
            activity.lastHtml = url;
        }
    }
}
