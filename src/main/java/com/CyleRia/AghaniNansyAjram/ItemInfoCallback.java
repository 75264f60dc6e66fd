/*
 * Once tags for an item have loaded, removes dialog 3 and clears the pending item and task on
 * Audio143092. It then fills the track info fields and opens dialog 2.
 */
package com.CyleRia.AghaniNansyAjram;

final class ItemInfoCallback
        implements TrackInfoCallback6 {

    final Audio143092 activity;
    final AudioItem item;

    ItemInfoCallback(Audio143092 activity, AudioItem item) {

        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {

        activity.removeDialog(3);
        activity.pendingTrackInfoItem = null;

        activity.trackInfoTitle = item.getTitle();
        // A null info still opens the dialog, with artist, album and year set to empty strings.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // ScrollRunnable3 scrolls to this value, so the dialog starts at the top.
        activity.trackInfoScrollY = 0;

        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }
}
