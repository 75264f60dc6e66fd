package com.CyleRia.AghaniNansyAjram;

/**
 * Callback receiver for track information.
 */
final class TrackInfoCallback22 implements TrackInfoCallback6 {
	/**
	 * Current Audio143107 activity parent.
	 */
	final Audio143107 activity;
	/**
	 * Parent AudioItem to receive info for.
	 */
	final AudioItem item;

	/**
	 * Initialize new TrackInfoCallback.
	 *
	 * @param parent parent Audio143107 activity
	 * @param currentAudio parent AudioItem being played
	 */
	TrackInfoCallback22(final Audio143107 parent, final AudioItem currentAudio) {
		activity = parent;
		item = currentAudio;
	}

	/**
	 * Progress is cleared first so the info dialog is not hidden behind it.
	 */
	@Override
    public final void onTrackInfoLoaded(final TrackInfo info) {
		// Update view with track information.
		activity.removeDialog(3);
		activity.hideProgress();
		activity.trackInfoTitle = item.getTitle();
		// A null info clears artist, album and year so a previous track's values do not show.
		if(info != null) {
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// Shoutcast text is always cleared on this path.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDetail = item.getDescription();
		activity.setTrackInfoTitle();
		// Set before showing; the cancel and click listeners reset it.
		activity.showingTrackInfo = true;
		activity.showTrackInfoDialog();
		activity.showDialog(2);
	}
}
