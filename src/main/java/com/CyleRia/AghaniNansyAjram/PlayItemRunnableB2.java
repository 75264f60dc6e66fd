package com.CyleRia.AghaniNansyAjram;

/** Shows the info dialog with only the item's own details. */
final class PlayItemRunnableB2 implements Runnable {
	final Audio143148 audio;
	final AudioItem item;

	PlayItemRunnableB2(Audio143148 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	public final void run() {
		// Remove old dialog, if any
		audio.removeDialog(3);
		// Clears the pending task so a late result cannot replace these fields.
		audio.cleanupTrackInfoAsyncTask();

		audio.cancelQuickAlbumArtUpdate();
		audio.infoTitle = item.getTitle();
		// Only title and description come from the item; the rest are blanked.
		audio.infoArtist = "";
		audio.infoAlbum = "";
		audio.infoGenre = "";
		audio.infoLink = "";
		audio.infoDescription = item.getDescription();
		audio.showAudioInfo();
		audio.trackInfoShown = true;
		audio.showDialog(2);
	}
}
