/*
 * Applies the playlist manager's broadcasts to the activity. A loaded or expanded playlist is
 * taken from Audio143862_PlaylistManager's static getter, not from the intent, and replaces
 * activity.playlist. It keeps the user's stored repeat and shuffle modes, is synced to the audio
 * service and shown in the list. A failed load calls expandPlaylist. The loaded branch also saves
 * the playlist and refreshes the seek bar, while the expanded branch and an ERROR_EXPANDING status
 * hide the refresh progress that expandPlaylist showed.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143862$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio143862 activity;

	public Audio143862$PlaylistManagerReceiver(Audio143862 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.CyleRia.AghaniNansyAjram.Audio143862.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Checked against the old playlist, before it is replaced:
			boolean serviceIsPlaying = activity.audioService != null
					&& ((activity.audioService.getPlaylist() != null)
							? activity.audioService.getPlaylist().isSamePlaylist(activity.playlist) : true);
			// The modes come from shared preferences through getRepeatMode and getPlaylistMode, so
			// the loaded playlist takes the current settings and not the modes it was stored with.
			RepeatMode repeat = activity.getRepeatMode();
			PlaylistMode mode = activity.getPlaylistMode();
			Playlist loadTest = Audio143862_PlaylistManager
					.getPlaylist();
			// A null playlist means nothing usable was delivered, and the broadcast then changes
			// nothing.
			boolean playlistNull = (loadTest == null);

			if (!playlistNull)
			{
				activity.playlist = loadTest;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlaylistMode(mode);
				// activity.playlist already holds the new playlist here, so the isEqualTo check
				// inside syncServicePlaylist compares the service's playlist with the new one.
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				activity.updateModeIndicators();
				// Hands the playlist to the manager's SAVE action with the same JSON filename that
				// the load used.
				activity.savePlaylist();
				// serviceIsPlaying is also true when the service has no playlist at all, so in
				// that case the service adopts the new one too.
				if (serviceIsPlaying)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				activity.updateSeekBar();
				// A paused player on this playlist gets the progress controller started again, as
				// a Paused state broadcast would do.
				if (activity.audioService != null
						&& activity.isPlayingPlaylist()
						&& (activity.audioService.getState() == PlayerState.Paused))
				{
					activity.pauseBufferingIndicator();
				}
			}
		}
		else if ("com.CyleRia.AghaniNansyAjram.Audio143862.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action))
		{
			// With no saved playlist loaded, expandPlaylist is asked to build one from the track
			// resource arrays.
			activity.expandPlaylist();
		}
		else if ("com.CyleRia.AghaniNansyAjram.Audio143862.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action))
		{
			// Checked against the old playlist, before it is replaced:
			boolean serviceIsPlaying = activity.audioService != null
					&& ((activity.audioService.getPlaylist() != null)
							? activity.audioService.getPlaylist().isSamePlaylist(activity.playlist) : true);
			RepeatMode repeat = activity.getRepeatMode();
			PlaylistMode mode = activity.getPlaylistMode();
			Playlist loadTest = Audio143862_PlaylistManager.getPlaylist();
			boolean playlistNull = (loadTest == null);

			if (!playlistNull)
			{
				activity.playlist = loadTest;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlaylistMode(mode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				activity.updateModeIndicators();
				if (serviceIsPlaying)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
			}
			// This runs even when the manager's playlist is null, so a failed expand that still
			// sends this action doesn't leave the refresh spinner running.
			activity.hideRefreshProgress();
		}
		else if ("com.CyleRia.AghaniNansyAjram.Audio143862.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action))
		{
		}
		else if ("com.CyleRia.AghaniNansyAjram.Audio143862.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String stringStatus = intent
					.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS");
			if (stringStatus != null)
			{
				// valueOf throws if STATUS holds an unknown name. Only ERROR_EXPANDING is acted
				// on, and other statuses are ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(stringStatus);
				switch (status)
				{
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
