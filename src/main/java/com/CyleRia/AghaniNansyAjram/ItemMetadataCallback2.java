package com.CyleRia.AghaniNansyAjram;

/**
 * Shows the tags read from a file track in the track info dialog of Audio143878. A null result
 * leaves artist, album and year empty.
 */
final class ItemMetadataCallback2 implements TrackInfoCallback6 {
	final Audio143878 player;
	final AudioItem item;

	ItemMetadataCallback2(Audio143878 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo result) {
		player.removeDialog(3);
		player.trackInfoTask = null;
		player.pendingItem = null;
		// The title always comes from the item, not from the metadata.
		player.trackInfoTitle = item.getTitle();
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
		// Set before showDialog so the info dialog is built.
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
