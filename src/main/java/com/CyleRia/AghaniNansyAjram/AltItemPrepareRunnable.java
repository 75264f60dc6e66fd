/*
 * When run, it dismisses dialog 3, fills Audio143878's track info from the item and its loaded
 * result, resets the info scroll to the top, marks the info as showing, opens dialog 2, and passes
 * the item's URI to hasNewHtml.
 */
package com.CyleRia.AghaniNansyAjram;

final class AltItemPrepareRunnable implements Runnable {
	final Audio143878 player;
	final AudioItem item;
	final LoadedTrack result;
	
	AltItemPrepareRunnable(Audio143878 player, AudioItem item, LoadedTrack result) {
		this.player = player;
		this.item = item;
		this.result = result;
	}
	
	public final void run() {
		player.removeDialog(3);
		player.fillTrackInfo(item, result);
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.showDialog(2);
		player.hasNewHtml(item.getUri());
	}
}
