/*
 * Fills Audio143088's track-info fields when an item's info arrives, after removing progress
 * dialog 3, then opens dialog 2. The title and genre field come from the item, and artist, album
 * and year come from trackInfo. Shoutcast is always blank.
 */
package com.CyleRia.AghaniNansyAjram;

final class TrackInfoLoadedCallback implements TrackInfoCallback6 {

    final Audio143088 activity;
    final AudioItem item;

    TrackInfoLoadedCallback(Audio143088 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
	public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        activity.removeDialog(3); // Progress dialog.

        Audio143088.clearTrackInfo(activity);
        
        activity.trackInfoTitle = item.getTitle();

		// A null result still opens the dialog, showing only the item's own title and description.
		if (trackInfo != null) {
	        activity.trackInfoArtist = trackInfo.getArtist();
	        activity.trackInfoAlbum = trackInfo.getAlbum();
	        activity.trackInfoYear = trackInfo.getYear();
		} else {
	        activity.trackInfoArtist = "";
	        activity.trackInfoAlbum =  "";
	        activity.trackInfoYear = "";
		}

        activity.trackInfoShoutcast = "";
        activity.trackInfoGenre = item.getDescription();
        Audio143088.updateTrackInfoViews(activity);

        activity.showingTrackInfo = true;
        Audio143088.resetTrackInfoViews(activity);

        activity.showDialog(2); // Track info dialog.
	}

}
