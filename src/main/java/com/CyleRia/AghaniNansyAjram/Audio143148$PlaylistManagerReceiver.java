/*
 * Installs the results of the playlist manager service into the activity. On a loaded or expanded
 * result it takes the playlist the manager holds in a static slot, reapplies the repeat and
 * shuffle modes stored in preferences, hands it to the service through syncServicePlaylist,
 * rebinds the list and redraws both mode indicators. A loaded result is also saved again and the
 * controls refreshed, while a missing saved playlist leads to expansion from resources. onStart
 * registers the receiver and onStop unregisters it.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Installs playlists produced by PlaylistManager into the activity and the service.
 */
public class Audio143148$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio143148 activity;
	
	public Audio143148$PlaylistManagerReceiver(Audio143148 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Both result actions run the same install steps; only LOADED also saves, refreshes the
		// controls and restores the paused blink.
		if ("com.CyleRia.AghaniNansyAjram.Audio143148.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// When the service has no playlist, this counts as playing, so the new playlist is
			// pushed to it.
			boolean playing = activity.audioService == null ? 
				false : activity.audioService.getPlaylist() == null ? 
				true : activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
			// The modes are read before activity.playlist is replaced, since the stored
			// preferences win and the fallback in getRepeatMode and getPlaylistMode reads the
			// current playlist.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getPlaylistMode();
			// The broadcast carries no playlist; a null slot means there is nothing to install,
			// and only the spinner is hidden.
			Playlist p = Audio143148_PlaylistManager.getPlaylist();
			
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindPlaylistToList(activity.getListView());
				
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				// playing was worked out against the old activity.playlist before the replacement,
				// and it is false without a service, so audioService is never used null here.
				if (playing) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
			}
			// Runs even when the slot was empty, so the spinner never stays on after an expand
			// result.
			activity.hideExpandingProgress();
		} else if ("com.CyleRia.AghaniNansyAjram.Audio143148.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean playing = activity.audioService == null ? 
				false : activity.audioService.getPlaylist() == null ? 
				true : activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getPlaylistMode();
			Playlist p = Audio143148_PlaylistManager.getPlaylist();
			
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindPlaylistToList(activity.getListView());
				
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				//--- save playlist ---//
				activity.savePlaylist();
				
				if (playing) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				activity.refreshControls();

				// A paused service gets the blinking time back, since refreshControls only sets
				// the seek bar and the play and pause buttons.
				if (activity.audioService != null && activity.isPlayingOurPlaylist()) {
					PlayerState state = activity.audioService.getState();
					
					if (state == PlayerState.Paused) {
						if (activity.musicControlsHelper != null) {
							activity.musicControlsHelper.start();
						}
					}
				}
			}
		} else if ("com.CyleRia.AghaniNansyAjram.Audio143148.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no saved playlist available, it is expanded from resources instead.
			activity.expandPlaylist();
		} else if ("com.CyleRia.AghaniNansyAjram.Audio143148.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.CyleRia.AghaniNansyAjram.Audio143148.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS");
		
			if (status != null) {
				// Only ERROR_EXPANDING is handled, by stopping the spinner. An unknown status
				// string makes valueOf throw.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					activity.hideExpandingProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
