/*
 * Applies a loaded track's metadata for an item to an Audio143867, refreshes the track-info views
 * and replaces dialog 3 with dialog 2. It then passes the item's URI to isNewTrack.
 */
package com.CyleRia.AghaniNansyAjram;

final class TrackLoadRunnable3 implements Runnable
{
	final Audio143867 audio;
	final AudioItem item;
	final LoadedTrack loadedTrack;
	
	TrackLoadRunnable3(Audio143867 owner, AudioItem audioItem, LoadedTrack loadedTrack)
	{
		this.audio = owner;
		this.item = audioItem;
		this.loadedTrack = loadedTrack;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		audio.setTrackInfo(item, loadedTrack);
		audio.refreshTrackInfoViews();
		// showingTrackInfo is set before dialog 2 is shown, the same order the other track-info
		// paths use.
		audio.showingTrackInfo = true;		
		audio.showDialog(2);		
		audio.isNewTrack(item.getUri());
	}
}
