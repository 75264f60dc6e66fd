/*
 * Serves as the StreamMetadataTask callback for Audio143146: a status result goes to
 * handleLoadedTrack, and the task reports any failure through onError before it hands over an
 * empty result.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Hands what a live stream's status page tells to Audio143146, and remembers the stream whose
 * page could not be read, so it is not asked again.
 */
final class StreamInfoListener implements TrackLoadCallback {
    final Audio143146 activity;
    final AudioItem track;

    StreamInfoListener(Audio143146 activity, AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack result) {
        // On failure this also runs, after onError, with LoadedTrack.empty().
        Audio143146.handleLoadedTrack(activity, this.track, result);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Only codes -1 and -3 keep the url; all other codes are ignored.
        switch (errorCode) {
            // Code -1 is ERROR_NO_STATUS_PAGE and -3 is ERROR_NOT_A_STATUS_LINE; -2, an
            // unreachable server, is not kept, because a retry may work.
            case -1:
            case -3:
                activity.lastHtml = url;
                break;
            default:
                break;
        }
    }
}
