/*
 * Fills the info fields of Audio143148 when a track-info lookup returns, then opens dialog 2 after
 * removing dialog 3 and the lookup task. infoGenre is filled from getYear().
 */
package com.CyleRia.AghaniNansyAjram;

/** Listener for when getting track info. */
final class TrackInfoHandlerB implements TrackInfoCallback6 {
	final Audio143148 audio;
	final AudioItem item;

	TrackInfoHandlerB(Audio143148 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo trackInfo) {
		audio.removeDialog(3);
		audio.cleanupTrackInfoAsyncTask();

		audio.infoTitle = item.getTitle();
		// A null result still opens the dialog, with empty strings for artist, album and
		// infoGenre.
		if (trackInfo != null) {
			audio.infoArtist = trackInfo.getArtist();
			audio.infoAlbum = trackInfo.getAlbum();
			audio.infoGenre = trackInfo.getYear();
		}
		else {
			audio.infoArtist = "";
			audio.infoAlbum = "";
			audio.infoGenre = "";
		}

		audio.infoLink = "";
		audio.infoDescription = item.getDescription();

		audio.showAudioInfo();
		audio.trackInfoShown = true;
		audio.cancelQuickAlbumArtUpdate();
		audio.showDialog(2);
	}

}
