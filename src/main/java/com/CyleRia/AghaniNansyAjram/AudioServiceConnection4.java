package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {
	final Audio143872 player;
	
	AudioServiceConnection4(Audio143872 player) {
		this.player = player;
	}
	
	/**
	 * Adopts the service's state on bind: a playlist already loaded there with the same tracks
	 * replaces the local one so both share one instance.
	 */
	public final void onServiceConnected(ComponentName className, IBinder service) {
		player.audioService = (AudioService) ((ServiceBinder) service).getService();
		player.serviceBound = true;
		player.updateSeekBar();
		Audio143872.access$4000();
		
		if (player.audioService.getState() == PlayerState.Paused) {
			Audio143872.access$6800(player);
		}
		
		if ((player.playlist != null) && (player.audioService != null)) {
			final Playlist audioServicePlaylist = player.audioService.getPlaylist();
			
			// An empty or missing service playlist is seeded from the local one.
			if ((audioServicePlaylist == null) || (audioServicePlaylist.size() == 0)) {
				player.audioService.setPlaylist(player.playlist);
				player.audioService.notifyPlaylistChanged();
				player.audioService.setResumeEnabled(Audio143872.access$4800());
			}
			else if (player.playlist.hasSameTracks(audioServicePlaylist)) {
				// Local list and adapter are switched to the service's instance so later identity
				// checks match.
				player.playlist = audioServicePlaylist;
				player.audioService.notifyPlaylistChanged();
				player.audioService.setResumeEnabled(Audio143872.access$4800());
				Audio143872.access$4800();
				final PlaylistAdapter playlistAdapter = (PlaylistAdapter) player.getListAdapter();
				
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(audioServicePlaylist);
				}
			}
			
			Audio143872.access$4800();
			
			// These steps run only on the first load of the screen.
			if (player.firstLoad) {
				Audio143872.access$7600(player);
				Audio143872.access$7700(player);
			}
		}
		
		Audio143872.access$7100(player);
	}
	
	public final void onServiceDisconnected(ComponentName className) {
		// audioService is kept; only the bound flag is cleared.
		player.serviceBound = false;
	}
}
