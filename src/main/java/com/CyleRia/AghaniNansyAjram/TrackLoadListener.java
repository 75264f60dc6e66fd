/*
 * Receives the outcome of loading an item. On success, the item and loaded track go to the
 * activity's static handler. On error codes -1 and -3, the failing url is kept in errorUrl; any
 * other code is ignored.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Load listener for the player activity
 */
final class TrackLoadListener implements TrackLoadCallback {

    final Audio143098 player;

    final AudioItem item;

    TrackLoadListener(Audio143098 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadedTrack) {
        Audio143098.onTrackLoaded(player, item, loadedTrack);
    }

    @Override
    public final void onError(String url, int mpErrorCode) {
        String err = "onError: " + mpErrorCode + " for: " + url;
        switch (mpErrorCode) {
            case -3:
            // Both codes reach the same assignment and then fall through to default, which only
            // breaks.
            case -1:
                // Remember the url that failed
                player.errorUrl = url;
            default:
                break;
        }
    }
}
