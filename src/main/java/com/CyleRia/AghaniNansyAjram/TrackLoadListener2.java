/*
 * Passes a track load result for its item to Audio143862.updateTrackInfo.
 */
package com.CyleRia.AghaniNansyAjram;

final class TrackLoadListener2 implements TrackLoadCallback {
    final Audio143862 activity;
    final AudioItem item;

    TrackLoadListener2(Audio143862 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadedTrack) {
        this.activity.updateTrackInfo(this.item, loadedTrack);
    }

    @Override
    public final void onError(String data, int code) {
        String description = "onError: " + code + " for: " + data;
        // Only codes -3 and -1 store the data string in lastHtml; every other code is ignored.
        switch (code) {
            case -3:
            case -1:
                this.activity.lastHtml = data;
                break;
            default:
                break;
        }
    }
}
