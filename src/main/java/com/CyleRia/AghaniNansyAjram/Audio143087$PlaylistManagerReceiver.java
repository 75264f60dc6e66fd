/*
 * Applies the playlist manager service's results to the activity it is built with. A loaded or
 * expanded playlist replaces the activity's playlist, takes the shuffle and repeat modes saved in
 * preferences, is synced to the audio service and rebound to the list. A not-loaded result falls
 * back to expanding the playlist from its resources, and an expansion result or an expansion error
 * hides the refresh spinner. The loaded and expanded paths differ: only a load saves the playlist
 * again and refreshes the seek bar and the blinking, while only an expansion hides the spinner.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143087$PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio143087 activity;
		
		public Audio143087$PlaylistManagerReceiver(Audio143087 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean replacePlaylist;
			RepeatMode repeatMode;
			PlaylistMode playlistMode;
			String action;
			String status;
			
			action = intent.getAction();
			if ( "com.CyleRia.AghaniNansyAjram.Audio143087.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// replacePlaylist is decided before the activity's playlist is swapped, so it
				// compares against the old list: true when the service held that same list or
				// none. It stays false without a service, which keeps the setPlaylist call below
				// off a null service.
				replacePlaylist = false;
				if (activity.audioService != null) {
					Playlist audioPlaylist;
					
					audioPlaylist = activity.audioService.getPlaylist();
					if (audioPlaylist != null) {
						if (audioPlaylist.isSamePlaylist(activity.playlist)) {
							replacePlaylist = true;
						}
					} else {
						replacePlaylist = true;
					}
				}
				
				// The modes come from shared preferences through the activity, so the user's last
				// choice overrides whatever the stored playlist carried.
				repeatMode = activity.getRepeatMode();
				playlistMode = activity.getPlaylistMode();
				
				Playlist audioPlaylist;
				
				// The manager hands the playlist over through its static getPlaylist rather than
				// the intent; when that is null the screen stays as it was.
				audioPlaylist = Audio143087_PlaylistManager.getPlaylist();
				if (audioPlaylist != null) {
					activity.playlist = audioPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					
					// syncServicePlaylist can return without handing the list to the service; the
					// replace step below hands it over regardless whenever the service held the
					// previous list or none.
					activity.syncServicePlaylist(activity.playlist);
					
					// Rebinding points the existing adapter at the new playlist and restores the
					// saved scroll position.
					activity.bindListAdapter(activity.getListView());
					
					activity.updateModeIndicators();
					
					// Saving after a load writes the list back with the modes just applied.
					activity.savePlaylist();
					
					if ( replacePlaylist ) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.notifyPlaylistChanged();
					}
					// isPlayingPlaylist may have changed with the new list, so the seek bar and
					// the buttons are refreshed.
					activity.updateSeekBar();
					
					// Only a paused track of this playlist starts blinking here; playing and
					// stopped states leave the indicator as it is.
					if ( activity.audioService != null && activity.isPlayingPlaylist() ) {
						PlayerState state;
						
						state = activity.audioService.getState();
						if ( state == PlayerState.Paused ) {
							activity.startBlinking();
						}
					}					
				}
			} else if ( "com.CyleRia.AghaniNansyAjram.Audio143087.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// When no saved playlist is loaded, it is rebuilt from the resource arrays
				// instead.
				activity.expandPlaylist();
			} else if ( "com.CyleRia.AghaniNansyAjram.Audio143087.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) ) {
				replacePlaylist = false;
				if (activity.audioService != null) {
					Playlist audioPlaylist;
					
					audioPlaylist = activity.audioService.getPlaylist();
					if (audioPlaylist != null) {
						if (audioPlaylist.isSamePlaylist(activity.playlist)) {
							replacePlaylist = true;
						}
					} else {
						replacePlaylist = true;
					}
				}
				
				repeatMode = activity.getRepeatMode();
				playlistMode = activity.getPlaylistMode();
				
				Playlist audioPlaylist;
				
				audioPlaylist = Audio143087_PlaylistManager.getPlaylist();
				if (audioPlaylist != null) {
					activity.playlist = audioPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					
					activity.syncServicePlaylist(activity.playlist);
					
					activity.bindListAdapter(activity.getListView());
					
					activity.updateModeIndicators();
					
					if ( replacePlaylist ) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.notifyPlaylistChanged();
					}
				}
				
				// The spinner is hidden after an expansion result whether or not a playlist came
				// with it.
				activity.hideProgress();
			} else if ( "com.CyleRia.AghaniNansyAjram.Audio143087.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) ) {
			} else if ( "com.CyleRia.AghaniNansyAjram.Audio143087.PlaylistManager.broadcast.ERROR".equals(action) ) {
				// The STATUS extra must name a PlaylistStatus constant or valueOf throws; only an
				// expansion error is acted on.
				status = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS");
				if ( status != null ) {
					PlaylistStatus playlistStatus;
					
					playlistStatus = PlaylistStatus.valueOf(status);
					switch ( playlistStatus ) {
					case ERROR_EXPANDING: {
						activity.hideProgress();
					}
					break;
					
					default: {
					}
					break;
					}
				}
			}
		}
	}
