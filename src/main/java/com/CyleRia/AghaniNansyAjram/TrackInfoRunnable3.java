/*
 * Fills an Audio143867's track-info fields from an item alone, with empty artist, album, year and
 * shoutcast text and the URI as description. It then replaces dialog 3 with dialog 2.
 */
package com.CyleRia.AghaniNansyAjram;

final class TrackInfoRunnable3 implements Runnable
{
	final Audio143867 audio;
	final AudioItem item;
	
	TrackInfoRunnable3(Audio143867 owner, AudioItem audioItem)
	{
		this.audio = owner;
		this.item = audioItem;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		audio.clearTrackInfo();
		// The reset runs before the fields are assigned, so the assignments below overwrite
		// whatever it leaves.
		audio.resetTrackInfoState();
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getUri();
		audio.refreshTrackInfoViews();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
