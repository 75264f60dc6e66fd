/*
 * Fallback track-info display for Audio143088. It removes progress dialog 3 and clears the stored
 * info and views. It then sets the title from the item, puts the item's description in the genre
 * field and blanks artist, album, year and shoutcast. Finally it sets showingTrackInfo and opens
 * dialog 2.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Shows the track-info dialog with only the item's title and description.
 */
final class ShowTrackDialogRunnable implements Runnable {

    final Audio143088 activity;
    final AudioItem item;

    ShowTrackDialogRunnable(Audio143088 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

	@Override
	public final void run() {
        activity.removeDialog(3); // Progress dialog.

        Audio143088.clearTrackInfo(activity);
        Audio143088.resetTrackInfoViews(activity);
        
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum =  "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoGenre = item.getDescription();
        Audio143088.updateTrackInfoViews(activity);

        activity.showingTrackInfo = true;

        activity.showDialog(2); // Track info dialog.
	}

}
