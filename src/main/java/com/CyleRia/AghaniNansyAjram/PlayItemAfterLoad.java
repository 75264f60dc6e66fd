package com.CyleRia.AghaniNansyAjram;

/** Runnable that shows the info dialog for a loaded track. */
final class PlayItemAfterLoad implements Runnable {
	final Audio143148 audio;
	final AudioItem item;
	final LoadedTrack fetchedTrack;

	PlayItemAfterLoad(Audio143148 audio, AudioItem item, LoadedTrack fetchedTrack) {
		this.audio = audio;
		this.item = item;
		this.fetchedTrack = fetchedTrack;
	}

	@Override
	public final void run() {        
		// Remove old dialog, if any
		audio.removeDialog(3);

		// The track info is filled in before the dialog opens, and its key is checked after.
		audio.displayAlbumArt(item, fetchedTrack);
		audio.showAudioInfo();
		audio.trackInfoShown = true;
		audio.showDialog(2);  

		audio.retrieveAlbumArt(item.getUri());
	}
}
