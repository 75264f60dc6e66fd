package com.CyleRia.AghaniNansyAjram;

/**
 * Shows the track info dialog of Audio143878 with only the item's own title and details, when its
 * file could not be opened.
 */
final class MetadataErrorRunnable implements Runnable {
	final Audio143878 player;
	final AudioItem item;

	MetadataErrorRunnable(Audio143878 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	public final void run() {
		player.removeDialog(3);
		player.trackInfoTask = null;
		player.pendingItem = null;
		player.trackInfoTitle = item.getTitle();
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.getDescription();
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
