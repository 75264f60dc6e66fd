/*
 * Connects an Audio143869 screen to the playback service. On connect it stores the service,
 * refreshes the seek bar and playback display, and then reconciles playlists. If the service has
 * no playlist, the screen's playlist is pushed to it. If both hold the same tracks, the screen
 * takes the service's instance and its list adapter is pointed at it. Saved state is restored only
 * after this.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltPlaybackConnection implements ServiceConnection
{
	final Audio143869 audio;
	
	AltPlaybackConnection(Audio143869 owner)
	{
		this.audio = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder)
	{
		final ServiceBinder b = (ServiceBinder) binder;
		audio.audioService = (AudioService) b.getService();
		audio.serviceBound = true;
		audio.updateSeekBar();
		audio.refreshPlaybackState();
		// Restores the paused display when the service is already paused at connect time.
		if (audio.audioService.getState() == PlayerState.Paused)
			audio.restorePausedState();
		
		if (audio.playlist != null && audio.audioService != null)
		{
			final Playlist servicePlaylist = audio.audioService.getPlaylist();
			
			// A null or empty service playlist counts as none, so the screen's own playlist
			// becomes the service's.
			if (servicePlaylist == null || servicePlaylist.size() == 0)
			{
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.notifyPlaylistChanged();
				audio.audioService.setResumeEnabled(Audio143869.getCurrentIndex());
			}
			else if (audio.playlist.hasSameTracks(servicePlaylist))
			{
				// Taking the service's instance means the screen, the adapter and the service all
				// work on one playlist object.
				audio.playlist = servicePlaylist;
				audio.audioService.notifyPlaylistChanged();
				audio.audioService.setResumeEnabled(Audio143869.getCurrentIndex());
				Audio143869.getCurrentIndex();
				
				final PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(servicePlaylist);
			}
			
			Audio143869.getCurrentIndex();
			// Saved track and playback state are restored only when initialLoad is set.
			if (audio.initialLoad)
			{
				audio.restoreTrackState();
				audio.restorePlaybackState();
			}
		}

		// Runs on every connect, including when the screen has no playlist.
		audio.updateAfterConnect();
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0)
	{
		// Only the flag is cleared. audioService keeps its last reference.
		audio.serviceBound = false;
	}
}
