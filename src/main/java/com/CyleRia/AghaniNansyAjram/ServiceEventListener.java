/*
 * Passes a loaded track to the activity's postTrackInfo, together with the item captured at
 * construction. On error codes -3 and -1 it stores the given string in lastBadHtml, and it ignores
 * every other code.
 */
package com.CyleRia.AghaniNansyAjram;

final class ServiceEventListener implements TrackLoadCallback {
    final Audio143863 audio;
    final AudioItem item;

    ServiceEventListener(Audio143863 audio143863, AudioItem audioItem) {
        this.audio = audio143863;
        this.item = audioItem;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadedTrack) {
        this.audio.postTrackInfo(this.item, loadedTrack);
    }

    @Override
    public final void onError(String str, int i) {
        // The formatted message is built but not used by either branch.
        String message = "onError: " + i + " for: " + str;
        switch (i) {
            case -3:
            case -1:
                this.audio.lastBadHtml = str;
                return;
            default:
                return;
        }
    }
}
