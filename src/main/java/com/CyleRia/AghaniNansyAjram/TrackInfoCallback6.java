package com.CyleRia.AghaniNansyAjram;

/**
 * Receives the outcome of a RemoteTrackInfoTask on the UI thread.
 */
interface TrackInfoCallback6 {

    /**
     * Gets the tags read from the track's file, or null when the file could not be read.
     */
    void onTrackInfoLoaded(TrackInfo trackInfo);
}
