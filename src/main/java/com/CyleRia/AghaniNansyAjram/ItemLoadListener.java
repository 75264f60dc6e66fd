/*
 * Passes the result of loading one track to Audio143147. A loaded track is handed on with the item
 * it was requested for.
 */
package com.CyleRia.AghaniNansyAjram;

/** Listener for when a specific item is loaded. */
final class ItemLoadListener implements TrackLoadCallback {
    final Audio143147 audio;
    final AudioItem item;
    
    ItemLoadListener(Audio143147 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void onTrackLoaded(LoadedTrack fetchedTrack) {
        audio.onTrackLoaded(item, fetchedTrack);
    }
    
    @Override
    public final void onError(String message, int errCode) {
        String text = "onError: " + errCode + " for: " + message;
        
        // Only codes -1 and -3 store the message in errorSource; all other codes are ignored.
        switch (errCode) {
            case -3:
            case -1:
                // Remember which source failed
                audio.errorSource = message;
                break;
            default:
                break;
        }
    }
}
