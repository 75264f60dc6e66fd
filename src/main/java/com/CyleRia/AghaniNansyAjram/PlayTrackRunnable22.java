package com.CyleRia.AghaniNansyAjram;

/**
 * Runnable that shows the track info dialog with the item's own details only.
 */
final class PlayTrackRunnable22 implements Runnable {
	/**
	 * Current Audio143107 activity parent.
	 */
	final Audio143107 activity;
	/**
	 * Parent AudioItem being played.
	 */
	final AudioItem currentItem;

	/**
	 * Create a new PlayTrackRunnable.
	 *
	 * @param parent parent Audio143107 activity
	 * @param item parent AudioItem being played
	 */
	PlayTrackRunnable22(final Audio143107 parent, final AudioItem item) {
		activity = parent;
		currentItem = item;
	}

	/**
	 * The fallback path when no extra info is available: only title and detail are filled in.
	 */
	@Override
	public final void run() {
		// Show player dialog with generic information only.
		activity.removeDialog(3);
		activity.hideProgress();
		// The dialog is prepared first, and showDialog(2) at the end shows it with these fields.
		activity.showTrackInfoDialog();
		// Update view with track information.
		activity.trackInfoTitle = currentItem.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		// The remaining fields are emptied so stale values from the last track never appear.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDetail = currentItem.getDescription();
		activity.setTrackInfoTitle();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
