/*
 * Applies loaded stream metadata for an item to an Audio143869, refreshes its track views and
 * replaces dialog 3 with dialog 2. It then hands the item's URI to isNewHtml.
 */
package com.CyleRia.AghaniNansyAjram;

final class AltTrackLoadRunnable2 implements Runnable
{
	final Audio143869 audio;
	final AudioItem item;
	final LoadedTrack loadedTrack;
	
	AltTrackLoadRunnable2(Audio143869 owner, AudioItem audioItem, LoadedTrack loadedTrack)
	{
		this.audio = owner;
		this.item = audioItem;
		this.loadedTrack = loadedTrack;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		audio.applyStreamMetadata(item, loadedTrack);
		audio.updateTrackViews();
		// The flag is set before dialog 2 is shown, the same order the other track-info paths use.
		audio.showingTrackInfo = true;		
		audio.showDialog(2);		
		audio.isNewHtml(item.getUri());
	}
}
