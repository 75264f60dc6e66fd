package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists that the manager has loaded or expanded, keeping the user's repeat and shuffle
 * modes.
 */
public class Audio143094$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio143094 activity;

	public Audio143094$PlaylistManagerReceiver(Audio143094 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.CyleRia.AghaniNansyAjram.Audio143094.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Determine whether the service plays this activity's playlist
			boolean isPlaying = true;
			// With a bound service and no service playlist, this stays true and the new playlist
			// is pushed to it below.
			if (activity.mMusicService == null
					|| activity.mMusicService.getPlaylist() != null
					&& !activity.mMusicService.getPlaylist()
							.isSamePlaylist(activity.mPlaylist)) {
				isPlaying = false;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			final Playlist playlist = Audio143094_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.mPlaylist = playlist;
				// Retain the repeat/shuffle modes
				activity.mPlaylist.setRepeatMode(repeatMode);
				activity.mPlaylist.setPlaylistMode(playlistMode);
				// Service status must be copied before the adapter update, because
				// updateListAdapter may auto-play track 0.
				activity.copyServicePlaylistStatus(activity.mPlaylist);
				// Copy updated playlist to list adapter
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				activity.savePlaylist();
				if (isPlaying) {
					// Update the playlist in the player service
					activity.mMusicService.setPlaylist(activity.mPlaylist);
					activity.mMusicService.notifyPlaylistChanged();
				}
				// Update the playback UI
				activity.refreshPlaybackUi();
				// Check if the player is paused
				if (activity.mMusicService != null
						&& activity.isPlayingPlaylist()) {
					PlayerState state2 = activity.mMusicService.getState();
					if (state2 == PlayerState.Paused) {
						if (activity.mLoadingIndicator != null) {
							activity.mLoadingIndicator.start();
						}
					}

				}
			}
		} else if ("com.CyleRia.AghaniNansyAjram.Audio143094.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Expand the playlist now
			activity.expandPlaylist();
		} else if ("com.CyleRia.AghaniNansyAjram.Audio143094.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Determine whether the service plays this activity's playlist
			boolean isPlaying = true;
			if (activity.mMusicService == null
					|| activity.mMusicService.getPlaylist() != null
					&& !activity.mMusicService.getPlaylist()
							.isSamePlaylist(activity.mPlaylist)) {
				isPlaying = false;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Audio143094_PlaylistManager
					.getCurrentPlaylist();
			if (playlist != null) {
				activity.mPlaylist = playlist;
				// Retain the repeat/shuffle modes
				activity.mPlaylist.setRepeatMode(repeatMode);
				activity.mPlaylist.setPlaylistMode(playlistMode);
				activity.copyServicePlaylistStatus(activity.mPlaylist);
				// Copy updated playlist to list adapter
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Update the playlist in the player service if it was playing
				if (isPlaying) {
					// Update the playlist in the player service
					activity.mMusicService.setPlaylist(activity.mPlaylist);
					activity.mMusicService.notifyPlaylistChanged();
				}
			}
			// Progress is hidden even when no playlist came back.
			activity.hideRefreshProgress();
		} else if ("com.CyleRia.AghaniNansyAjram.Audio143094.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = intent
					.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(statusText
						);
				switch (status) {
				case ERROR_EXPANDING:
					// Stop the refresh progress
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
