/*
 * Receives the result of a track load started for one item of Audio143104. A loaded track is
 * passed with that item to showMetadata. On error, only codes -3 and -1 have an effect: both store
 * the failing URL in lastHtml, and every other code is ignored.
 */
package com.CyleRia.AghaniNansyAjram;

final class TrackInfoCallback3 implements TrackLoadCallback {
    final Audio143104 activity;
    final AudioItem item;

    TrackInfoCallback3(Audio143104 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack track) {
        activity.showMetadata(item, track);
    }

    @Override
    public final void onError(String url, int statusCode) {
        String errMsg = (new StringBuilder("onError: ")).append(statusCode).append(" for: ").append(url).toString();
        switch(statusCode) {
        case -3:
        case -1:
            activity.lastHtml = url;
            return;
        }
    }
}
