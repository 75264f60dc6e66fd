/*
 * Reacts to the playlist manager's results. A loaded or expanded playlist is taken from the
 * manager's static current-playlist slot and given the stored repeat and shuffle modes. It is then
 * handed to the audio service through resetPlaylistService and shown in the list. If the service
 * held this activity's playlist or none before the swap, it is also pointed at the new one. A
 * failed load starts an expansion, and the expanding progress is cleared when an expansion
 * finishes or fails.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143098$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio143098 activity;
	
	public Audio143098$PlaylistManagerReceiver(Audio143098 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		AudioService remoteService;
		String action = intent.getAction();
		if ("com.CyleRia.AghaniNansyAjram.Audio143098.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The service and its playlist are compared before activity.playlist is replaced,
			// because the test needs the old playlist.
			remoteService = activity.audioService;
			// A service with no playlist counts as playing this one, so it is handed the new
			// playlist too.
			boolean playingThisPlaylist = (remoteService != null && (remoteService.getPlaylist() == null || remoteService.getPlaylist().isSamePlaylist(activity.playlist)));
			RepeatMode prevRepeatMode = activity.getRepeatMode();
			PlaylistMode prevShuffleMode = activity.getShuffleMode();
			Playlist newPlaylist = Audio143098_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				// Repeat and shuffle are read from preferences before the swap and applied to the
				// new playlist.
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(prevRepeatMode);
				activity.playlist.setPlaylistMode(prevShuffleMode);
				activity.resetPlaylistService(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateIndicators();
				// The loaded playlist is saved back at once; the expanded case skips this because
				// expanding already asks to save.
				activity.savePlaylist();
				// remoteService is non-null whenever playingThisPlaylist is true, since the flag
				// requires it.
				if (playingThisPlaylist) {
					remoteService.setPlaylist(activity.playlist);
					remoteService.notifyPlaylistChanged();	
				}
				// The seek bar is synced against the service, which may now hold the new playlist.
				activity.updateSeekBar();
				// After the rebuild, a paused service that now holds this playlist gets the
				// loading indicator back, as a Paused broadcast would.
				if (activity.audioService != null && activity.isPlayingThisPlaylist() && 
					activity.audioService.getState() == PlayerState.Paused) 
				{
					activity.showLoadingIndicator();
				}
			}
		} else if ("com.CyleRia.AghaniNansyAjram.Audio143098.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Nothing saved to load, so the playlist is built from resources instead.
			activity.expandPlaylist();
		} else if ("com.CyleRia.AghaniNansyAjram.Audio143098.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {				
			// The same steps as PLAYLIST_LOADED, without the save, the seek bar sync and the
			// paused-indicator check.
			remoteService = activity.audioService;
			boolean playingThisPlaylist = (remoteService != null && (remoteService.getPlaylist() == null || remoteService.getPlaylist().isSamePlaylist(activity.playlist)));
			RepeatMode prevRepeatMode = activity.getRepeatMode();
			PlaylistMode prevShuffleMode = activity.getShuffleMode();
			Playlist newPlaylist = Audio143098_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(prevRepeatMode);
				activity.playlist.setPlaylistMode(prevShuffleMode);
				activity.resetPlaylistService(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateIndicators();
				if (playingThisPlaylist) {
					remoteService.setPlaylist(activity.playlist);
					remoteService.notifyPlaylistChanged();	
				}
			}
			// Progress is hidden even when no playlist arrived.
			activity.hideExpandingProgress();
		} else if ("com.CyleRia.AghaniNansyAjram.Audio143098.PlaylistManager.broadcast.ERROR".equals(action)) {
			String errorString = 
				intent.getStringExtra(
					"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS"
				);
			// An error broadcast without a status extra is ignored.
			if (errorString != null) {
				// An unknown status name makes valueOf throw; only ERROR_EXPANDING is acted on.
				PlaylistStatus error = PlaylistStatus.valueOf(errorString);
				switch (error) {
				case ERROR_EXPANDING:
					activity.hideExpandingProgress();
					break;
				}
			}
		}
	}

}
