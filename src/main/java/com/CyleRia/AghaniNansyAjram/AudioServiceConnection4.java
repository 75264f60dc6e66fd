/*
 * Connection for the audio service bound by Audio143872. On connect it stores the service, marks
 * it bound and refreshes the seek bar, then reconciles playlists. An empty service playlist
 * receives the player's playlist; a service playlist with the same tracks replaces the player's
 * own and is shown by the list adapter. It ends by binding the cache service, so the cache
 * connection always follows the audio one.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {
	final Audio143872 player;
	
	AudioServiceConnection4(Audio143872 player) {
		this.player = player;
	}
	
	public final void onServiceConnected(ComponentName className, IBinder service) {
		player.audioService = (AudioService) ((ServiceBinder) service).getService();
		player.serviceBound = true;
		player.updateSeekBar();
		Audio143872.isAutoRefresh();
		
		// A paused service hides the player's progress indicator.
		if (player.audioService.getState() == PlayerState.Paused) {
			player.hideProgress();
		}
		
		if ((player.playlist != null) && (player.audioService != null)) {
			final Playlist audioServicePlaylist = player.audioService.getPlaylist();
			
			// The service has nothing queued, so it takes the player's playlist and is told it
			// changed.
			if ((audioServicePlaylist == null) || (audioServicePlaylist.size() == 0)) {
				player.audioService.setPlaylist(player.playlist);
				player.audioService.notifyPlaylistChanged();
				player.audioService.setResumeEnabled(Audio143872.isAutoRefresh());
			}
			else if (player.playlist.hasSameTracks(audioServicePlaylist)) {
				player.playlist = audioServicePlaylist;
				player.audioService.notifyPlaylistChanged();
				player.audioService.setResumeEnabled(Audio143872.isAutoRefresh());
				Audio143872.isAutoRefresh();
				final PlaylistAdapter playlistAdapter = (PlaylistAdapter) player.getListAdapter();
				
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(audioServicePlaylist);
				}
			}
			
			Audio143872.isAutoRefresh();
			
			// The list adapter is rebuilt only on the first connection after firstLoad was set.
			if (player.firstLoad) {
				player.updateListAdapter(player.getListView());
				player.firstLoad = false;
			}
		}
		
		player.bindCacheService();
	}
	
	public final void onServiceDisconnected(ComponentName className) {
		player.serviceBound = false;
	}
}
