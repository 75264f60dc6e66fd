package com.CyleRia.AghaniNansyAjram;

// receives the result of loading a track
final class TrackCallback implements TrackLoadCallback {

    /**
     * Keeps the item that was requested so the loaded track can be matched to it.
     */
    TrackCallback(Audio143869 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack source) {
        player.postTrackInfo(item, source);
    }

    @Override
    public final void onError(String key, int code) {
        String message = "onError: " + code + " for: " + key;

        // Codes -1 and -3 record the failing key in lastHtml; any other code is ignored. The
        // built message is not used.
        switch (code) {
            case -1:
                player.lastHtml = key;
                break;
            case -3:
                player.lastHtml = key;
                break;
            default:
                break;
        }
    }

    final Audio143869 player;
    final AudioItem item;
}
