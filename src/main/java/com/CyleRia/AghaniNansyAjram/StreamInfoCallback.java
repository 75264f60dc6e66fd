/*
 * Serves as the StreamMetadataTask callback for Audio143090: a status result goes on to
 * postTrackMetadata, and on failure the task calls onError first and then onTrackLoaded with
 * LoadedTrack.empty().
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Hands a live stream's status to Audio143090, and remembers a stream whose status page could
 * not be read, so it is not asked again.
 */
final class StreamInfoCallback implements TrackLoadCallback {

    final Audio143090 audio;
    final AudioItem item;

    StreamInfoCallback(Audio143090 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadedTrack) {
        // This also runs after a failed read, with an empty result.
        Audio143090.postTrackMetadata(audio, item, loadedTrack);
    }

    @Override
    public final void onError(String url, int errorType) {
        // ERROR_UNREACHABLE is not kept, because another try at that stream may succeed; only a
        // page that is missing or unreadable is remembered.
        if (errorType == StreamMetadataTask.ERROR_NO_STATUS_PAGE
                || errorType == StreamMetadataTask.ERROR_NOT_A_STATUS_LINE) {
            audio.lastBadHtml = url;
        }
    }
}
