/*
 * Runs once a track load has finished: closes dialog 3, applies the loaded result to the activity,
 * fills and shows track-info dialog 2, and sets the title from the track's uri.
 */
package com.CyleRia.AghaniNansyAjram;

final class AltPlayTrackRunnable implements Runnable {
    final Audio143146 activity;
    final AudioItem track;
    final LoadedTrack result;
    
    AltPlayTrackRunnable(Audio143146 activity, AudioItem track, LoadedTrack result) {
        this.activity = activity;
        this.track = track;
        this.result = result;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio143146.applyLoadedTrack(activity, this.track, this.result);
        Audio143146.prepareTrackInfoDialog(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio143146.setTrackTitle(activity, this.track.getUri());
    }
}
