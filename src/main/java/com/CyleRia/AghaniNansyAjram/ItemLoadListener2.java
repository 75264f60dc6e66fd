/*
 * Callback for loading an AudioItem's track. On success the result goes to
 * Audio143867.postTrackInfo. Error types -3 and -1 store the failing key as lastHtmlResponse.
 */
package com.CyleRia.AghaniNansyAjram;

final class ItemLoadListener2 implements TrackLoadCallback
{
	final Audio143867 audio;
	final AudioItem item;
	
	ItemLoadListener2(Audio143867 owner, AudioItem audioItem)
	{
		this.audio = owner;
		this.item = audioItem;
	}

	@Override
	public final void onTrackLoaded(LoadedTrack loadedTrack)
	{
		audio.postTrackInfo(item, loadedTrack);
	}

	@Override
	public final void onError(String key, int type)
	{
		String message = "onError: " + type + " for: " + key;
		switch (type)
		{
			case -3:
			case -1:
				audio.lastHtmlResponse = key;
				break;
			// Every other error type leaves the owner unchanged.
			default:
				break;
		}
	}
}
