/*
 * Runs after a track load completes: removes dialog 3, applies the loaded result, prepares and
 * shows track-info dialog 2 and sets the title from the track's uri.
 */
package com.CyleRia.AghaniNansyAjram;

final class PlayTrackRunnable3 implements Runnable {
    final Audio143141 activity;
    final AudioItem track;
    final LoadedTrack result;
    
    PlayTrackRunnable3(Audio143141 activity, AudioItem track, LoadedTrack result) {
        this.activity = activity;
        this.track = track;
        this.result = result;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio143141.applyLoadedTrack(activity, this.track, this.result);
        Audio143141.prepareTrackInfoDialog(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio143141.setTrackTitle(activity, this.track.getUri());
    }
}
