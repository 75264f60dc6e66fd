package com.CyleRia.AghaniNansyAjram;

// Runnable for updating track info on UI thread
final class TrackInfoUpdater2 implements Runnable {

	TrackInfoUpdater2(Audio143870 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	/**
	 * Fallback when no metadata is available: only title and file name are filled in, and the
	 * other fields stay empty.
	 */
	@Override
	public final void run() {
		// The progress dialog is removed before the details dialog is opened, so both are never
		// shown at once.
		player.removeDialog(3);
		player.clearTrackInfo();

		player.updatePlaybackControls();

		player.title = item.getTitle();
		player.artist = "";
		player.album = "";
		player.genre = "";
		player.extra = "";
		player.fileName = item.getDescription();
		player.updateTrackViews();

		// show track info dialog to user
		player.dialogVisible = true;
		player.showDialog(2);
	}

	final Audio143870 player;
	final AudioItem item;
}
