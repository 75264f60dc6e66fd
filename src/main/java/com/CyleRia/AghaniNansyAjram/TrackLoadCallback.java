package com.CyleRia.AghaniNansyAjram;

/**
 * Receives the outcome of a StreamMetadataTask on the UI thread.
 */
interface TrackLoadCallback {

    /**
     * Gets what the stream server's status page tells, or LoadedTrack.empty() when it could not
     * be read.
     */
    void onTrackLoaded(LoadedTrack loadedTrack);

    /**
     * Gets the stream URI whose status page could not be read, before the empty result. The error
     * type is StreamMetadataTask.ERROR_NO_STATUS_PAGE, ERROR_UNREACHABLE or ERROR_NOT_A_STATUS_LINE.
     */
    void onError(String url, int errorType);
}
