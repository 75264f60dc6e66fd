/*
 * Fallback for track info: it closes dialog 3, clears the pending task and item, and fills only
 * title and description, leaving the other fields blank, then opens dialog 2.
 */
package com.CyleRia.AghaniNansyAjram;

final class ItemMetadataRunnable implements Runnable {
	final Audio143872 player;
	final AudioItem item;
	
	ItemMetadataRunnable(Audio143872 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	public final void run() {
		player.removeDialog(3);
		player.infoTask = null;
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
