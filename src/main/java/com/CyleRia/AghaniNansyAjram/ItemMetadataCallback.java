/*
 * When track metadata arrives, it closes dialog 3, clears infoTask and pendingItem, and fills the
 * player's track info fields from the item and the result. It then resets the scroll and opens
 * dialog 2.
 */
package com.CyleRia.AghaniNansyAjram;

final class ItemMetadataCallback implements TrackInfoCallback6 {
	final Audio143872 player;
	final AudioItem item;
	
	ItemMetadataCallback(Audio143872 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfoLoaded(TrackInfo result) {
		player.removeDialog(3);
		player.infoTask = null;
		player.trackInfoTitle = item.getTitle();
		
		// A null result still opens the dialog, with blank artist, album and year.
		if (result != null) {
			player.trackInfoArtist = result.getArtist();
			player.trackInfoAlbum = result.getAlbum();
			player.trackInfoYear = result.getYear();
		}
		else {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.getDescription();
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.pendingItem = null;
		player.showDialog(2);
	}
}
