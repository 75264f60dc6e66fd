package com.CyleRia.AghaniNansyAjram;

final class PlaybackStartRunnableAlt implements Runnable {
    final Audio143863 activity;
    final AudioItem item;
    final LoadedTrack result;

    PlaybackStartRunnableAlt(Audio143863 activity, AudioItem item, LoadedTrack result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio143863.updateTrackInfo(activity, item, result);
        Audio143863.updateTrackUi(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio143863.setTrackTitle(activity, item.getUri());
    }
}
