/*
 * Receives the outcome of loading an item. On success, the item and loaded track go to
 * postTrackInfo. On error codes -1 and -3, the failing url is kept in lastBadHtml; other codes
 * change nothing.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Load listener for the player activity
 */
final class TrackLoadListenerAlt implements TrackLoadCallback {

    final Audio143101 player;

    final AudioItem item;

    TrackLoadListenerAlt(Audio143101 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadedTrack) {
        player.postTrackInfo(item, loadedTrack);
    }

    @Override
    public final void onError(String url, int mpErrorCode) {
        String err = "onError: " + mpErrorCode + " for: " + url;
        switch (mpErrorCode) {
            case -3:
            // Both codes store the url and then fall through to default, which just breaks.
            case -1:
                // Remember the url that failed
                player.lastBadHtml = url;
            default:
                break;
        }
    }
}
