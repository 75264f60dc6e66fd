package com.CyleRia.AghaniNansyAjram;

final class TrackInfoCallback5 implements TrackInfoCallback6 {

	final Audio143137 activity;
	final AudioItem item;

	TrackInfoCallback5 (Audio143137 activity_, AudioItem item_) {
		activity = activity_;
		item = item_;
	}

	// Executed when track info returned from service.
	@Override
	public final void onTrackInfoLoaded (TrackInfo trackInfo) {
		activity.removeDialog (3);
		activity.resetTrackReadTask();
		activity.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with artist, album and year left empty.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.getArtist();
			activity.trackInfoAlbum = trackInfo.getAlbum();
			activity.trackInfoYear = trackInfo.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoGenre = item.getGenre();
		activity.prepareTrackInfoDialog();

		activity.showingTrackInfo = true;
		// Any old track info dialog is removed before dialog 2 opens again, so it is rebuilt from
		// the new fields.
		activity.removeTrackInfoDialog();
		activity.showDialog (2);
	}
}
