/*
 * Applies the results of the playlist manager service, which the activity starts to load, expand
 * or save its playlist. A loaded or expanded playlist is fetched from the manager's static current
 * playlist rather than the intent, given the repeat and shuffle modes read from preferences,
 * synced to the audio service and rebound to the list. A failed load falls back to expandPlaylist,
 * whose result comes back here as PLAYLIST_EXPANDED. The refresh spinner started by expandPlaylist
 * is cleared on the expanded broadcast and on an expansion error.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results: adopts a loaded or expanded playlist, keeps modes from
 * preferences, and syncs the service.
 */
public class Audio143141$PlaylistManagerReceiver extends BroadcastReceiver {

	/**
	 * The activity whose playlist, list and service this receiver updates; set once by the
	 * constructor.
	 */
	final Audio143141 activity;
	
	public Audio143141$PlaylistManagerReceiver(Audio143141 activity) {  
		this.activity = activity;
	}

	/**
	 * Null for a missing or unknown status name, so the error switch is skipped instead of valueOf
	 * throwing.
	 */
	private static PlaylistStatus parseStatus(String name) {
		if (name == null)
			return null;
		try {
			return PlaylistStatus.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Starts true; each playlist branch clears it when the service is null, so the later
		// audioService calls guarded by it never meet a null service.
		boolean resetService = true;
		String action = intent.getAction();
		if ("com.CyleRia.AghaniNansyAjram.Audio143141.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The service is switched to the new playlist only when it exists and was not already
			// on a different list.
			if (activity.audioService == null ||
				(activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))
				resetService = false;

			// The modes are read before the playlist is replaced, so the stored preferences win
			// over whatever modes the loaded playlist carries.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			
			// A null result means nothing usable was loaded, and the whole broadcast is then
			// ignored.
			Playlist loadedPlaylist = Audio143141_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// The service sync runs before the list is rebound, so the new playlist gets the
				// service's current index and player state before its rows are drawn.
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				// A freshly loaded playlist is saved straight back, which marks the manager status
				// as saved.
				activity.savePlaylist();

				if (resetService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}

				// Refreshes the seek bar and buttons now that the list the service plays may have
				// changed.
				activity.updatePlayerState();

				// A paused service on this playlist makes the time blink, as a Paused broadcast
				// would.
				if (activity.audioService != null && activity.isServicePlayingPlaylist() && (activity.audioService.getState() == PlayerState.Paused))
					activity.startBlinking();
			}
		} else if ("com.CyleRia.AghaniNansyAjram.Audio143141.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved copy could be loaded, so the playlist is rebuilt from resources.
			activity.expandPlaylist();
		} else if ("com.CyleRia.AghaniNansyAjram.Audio143141.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// The same service check as for a loaded playlist.
			if (activity.audioService == null ||
				(activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))
				resetService = false;

			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			
			// As on load, a null result leaves the activity's playlist and list untouched.
			Playlist expandedPlaylist = Audio143141_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();

				if (resetService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
			}

			// Cleared even when no playlist came back, so the spinner never stays up.
			activity.hideRefreshProgress();
		} else if (!"com.CyleRia.AghaniNansyAjram.Audio143141.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.CyleRia.AghaniNansyAjram.Audio143141.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only ERROR reaches this branch; PLAYLIST_SAVED is excluded and needs no action.
			String status = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS");
			PlaylistStatus statusEnum = parseStatus(status);
			if (statusEnum != null) {
				switch (statusEnum) {
					// Only expansion errors are acted on; all others are ignored.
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
