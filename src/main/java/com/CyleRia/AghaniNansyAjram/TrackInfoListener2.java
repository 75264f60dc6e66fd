/*
 * Receives the TrackInfo loaded for an item and fills an Audio143867's track-info fields from it,
 * then replaces dialog 3 with dialog 2. Title and description always come from the item itself.
 */
package com.CyleRia.AghaniNansyAjram;

final class TrackInfoListener2 implements TrackInfoCallback6
{
	final Audio143867 audio;
	final AudioItem item;
	
	TrackInfoListener2(Audio143867 owner, AudioItem audioItem)
	{
		this.audio = owner;
		this.item = audioItem;
	}



	public final void onTrackInfoLoaded(TrackInfo info)
	{
		audio.removeDialog(3);
		audio.clearTrackInfo();
		audio.trackInfoTitle = item.getTitle();
		// A null info gives empty artist, album and year, and the dialog still opens in both
		// cases.
		if (info != null)
		{
			audio.trackInfoArtist = info.getArtist();
			audio.trackInfoAlbum = info.getAlbum();
			audio.trackInfoYear = info.getYear();
		}
		else
		{
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getUri();
		audio.refreshTrackInfoViews();
		audio.showingTrackInfo = true;
		// Here the state reset comes after the fields are filled and the flag is set, just before
		// the dialog is shown.
		audio.resetTrackInfoState();
		audio.showDialog(2);
	}

}
