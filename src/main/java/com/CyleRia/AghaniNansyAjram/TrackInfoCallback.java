/*
 * Receives loaded metadata for one item and passes it to postTrackInfoFor for that item. On error
 * it records the failing URL in lastBadHtml for reasons -1 and -3, and ignores every other code.
 */
package com.CyleRia.AghaniNansyAjram;

final class TrackInfoCallback implements TrackLoadCallback {
    final Audio143095 audio;
    private final AudioItem item;

    TrackInfoCallback(Audio143095 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack metadata) {
        Audio143095.postTrackInfoFor(this.audio, this.item, metadata);
    }

    @Override
    public final void onError(String url, int reason) {
        new StringBuilder().append("onError: ").append(reason).append(" for: ").append(url);

        switch (reason) {
            case -3:
            case -1: {
                this.audio.lastBadHtml = url;
                return;
            }
            default: {
                return;
            }
        }
    }
}
