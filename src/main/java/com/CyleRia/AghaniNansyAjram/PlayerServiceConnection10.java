/*
 * ServiceConnection for Audio143878 that runs the same steps as the other player connections:
 * store the service, sync the seek bar and loading indicator, reconcile the playlists, and pass on
 * the resume setting from Audio143878.isEnabled(). It always binds the cache service last.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio143878 to the playback service and adopts the service's playlist, or hands it the
 * screen's own.
 */
final class PlayerServiceConnection10 implements ServiceConnection {
	final Audio143878 player;

	PlayerServiceConnection10(Audio143878 player) {
		this.player = player;
	}

	public final void onServiceConnected(ComponentName className, IBinder service) {
		// A binder that is not a ServiceBinder throws ClassCastException here.
		player.audioService = (AudioService) ((ServiceBinder) service).getService();
		player.serviceBound = true;
		player.updateSeekBar();
		// A service that is paused when the connection is made starts the time view blinking.
		if (player.audioService.getState() == PlayerState.Paused) {
			player.loadingIndicator.start();
		}
		if ((player.playlist != null) && (player.audioService != null)) {
			final Playlist audioServicePlaylist = player.audioService.getPlaylist();
			// An empty or missing service playlist is seeded from the local one; one with the same
			// tracks replaces the local one, so both share one instance.
			if ((audioServicePlaylist == null) || (audioServicePlaylist.size() == 0)) {
				player.audioService.setPlaylist(player.playlist);
				player.audioService.notifyPlaylistChanged();
				// The resume setting goes to the service in both branches that touch the service
				// playlist; a list that does not match leaves it unchanged.
				player.audioService.setResumeEnabled(Audio143878.isEnabled());
			}
			else if (player.playlist.hasSameTracks(audioServicePlaylist)) {
				player.playlist = audioServicePlaylist;
				player.audioService.notifyPlaylistChanged();
				player.audioService.setResumeEnabled(Audio143878.isEnabled());
				// The adapter is switched to the adopted instance so that the bold row follows the
				// service's current index.
				final PlaylistAdapter playlistAdapter = (PlaylistAdapter) player.getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(audioServicePlaylist);
				}
			}
			// Only a fresh start may play the first track, once.
			if (player.firstLoad) {
				Audio143878.refreshList(player);
				player.firstLoad = false;
			}
		}
		// Reached on every connect, even when player.playlist is null.
		player.bindCacheService();
	}

	public final void onServiceDisconnected(ComponentName className) {
		// audioService is kept; only the bound flag is cleared.
		player.serviceBound = false;
	}
}
