/*
 * Connection callback for Audio143147. It stores the service, marks it bound, refreshes the
 * controls, and restores the paused controls when the service is paused. It then settles the
 * playlist: the service takes the screen's list when it has none, and the screen takes the
 * service's list when the tracks match. Either swap is followed by notifyPlaylistChanged and the
 * play mode as the resume setting. Maintenance and cache sync may follow, and the basic controls
 * are updated last.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Listener for when connecting to AudioService. */
final class AudioServiceConnection6 implements ServiceConnection {
	final Audio143147 audio;

	AudioServiceConnection6(Audio143147 audio) {
		this.audio = audio;    
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The service runs in our own process, so its binder hands
		// out the service object directly.
		audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		audio.audioServiceBound = true;

		// Runs before the playlist is settled, so the controls show the service's state but not
		// yet any adopted list.
		audio.refreshControls();
		Audio143147.isDebugEnabled();

		// If playback is already paused, restore the player controls
		if (audio.audioService.getState() == PlayerState.Paused) {
			audio.restorePausedControls();
		}

		if (audio.playlist != null && audio.audioService != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			// A service with an empty or null playlist is handed the activity's playlist; a
			// non-empty one wins when it holds the same tracks.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// Lists with different tracks stay apart, and the service's resume setting is left
				// unchanged.
				if (audio.playlist.hasSameTracks(servicePlaylist)) {
					// Take over the service's playlist
					audio.playlist = servicePlaylist;
					// After any playlist swap the service is reset and given the play mode again.
					audio.audioService.notifyPlaylistChanged();
					audio.audioService.setResumeEnabled(Audio143147.getPlayMode());
					Audio143147.getPlayMode();

					// Refresh the playlist view to show the new one
					PlaylistAdapter listAdapter = (PlaylistAdapter) audio.getListAdapter();
					if (listAdapter != null) {
						listAdapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				// The service doesn't have the playlist, or it's still empty.
				// So give it the current one from this activity
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.notifyPlaylistChanged();
				audio.audioService.setResumeEnabled(Audio143147.getPlayMode());
			}

			Audio143147.getPlayMode();

			// Maintenance and cache sync run only when syncOnConnect is set and a playlist exists.
			if (audio.syncOnConnect) {
				// Maintenance runs before the cache sync is started.
				audio.performPlaylistMaintenance();
				audio.startCacheSync();
			}                 
		}

		// Runs on every connect, even without a playlist.
		audio.updateBasicControls();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// This is called when the connection with the service has been
		// unexpectedly disconnected -- that is, its process crashed.
		audio.audioServiceBound = false;
	}            
}
