/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded playlist is
 * taken from the manager's static current playlist and given the activity's stored repeat and
 * shuffle modes. It is then handed to the audio service and shown in the list. A "not loaded"
 * reply starts an expansion instead, and an ERROR_EXPANDING error only ends the refresh progress.
 * The load path also saves the playlist back and restarts the position timer when the service is
 * paused on it. PLAYLIST_SAVED is received and passed over by the negated test.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143092$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio143092 activity;

	public Audio143092$PlaylistManagerReceiver(Audio143092 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.CyleRia.AghaniNansyAjram.Audio143092.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// This must be computed before activity.playlist is replaced. The new playlist is
			// pushed to the service below only if the service had no playlist or held the same
			// playlist as the old one.
			final boolean needsSync = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			// The modes come from preferences, so the user's stored choices override what the
			// loaded file carries.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode playlistMode = activity.getPlaylistMode();

			// Take the playlist the manager has loaded.
			Playlist loadedPlaylist = Audio143092_PlaylistManager.getCurrentPlaylist();

			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// syncServicePlaylist carries the service's current index and player state over to
				// the new object. It returns without change when the service holds a different
				// playlist.
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// savePlaylist makes this playlist the manager's current one again and starts a
				// SAVE request.
				activity.savePlaylist();

				if (needsSync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}

				activity.updateSeekBar();

				// After a reload while the service is paused, the timer is restarted here, because
				// the player receiver's Paused case runs only on a state broadcast.
				if (activity.audioService != null &&
						activity.isPlaylistPlaying() &&
						activity.audioService.getState() == PlayerState.Paused) {

					if (activity.positionTimer != null) {
						activity.positionTimer.start();
					}
				}
			}
		} else if ("com.CyleRia.AghaniNansyAjram.Audio143092.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// No usable saved copy came back. expandPlaylist asks the manager to build the
			// playlist from the resource arrays and shows progress.
			activity.expandPlaylist();
		} else if ("com.CyleRia.AghaniNansyAjram.Audio143092.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {

			// Same rule as the load path: this is decided before the activity's playlist is
			// replaced.
			final boolean needsSync = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode playlistMode = activity.getPlaylistMode();

			// Take the playlist the manager has expanded.
			Playlist loadedPlaylist = Audio143092_PlaylistManager.getCurrentPlaylist();

			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (needsSync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
			}

			// Progress is hidden even when no playlist came back, ending the indicator that
			// expandPlaylist started.
			activity.hideProgress();
		} else if (!"com.CyleRia.AghaniNansyAjram.Audio143092.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			if ("com.CyleRia.AghaniNansyAjram.Audio143092.PlaylistManager.broadcast.ERROR".equals(action)) {
				final String status = intent.getStringExtra(
						"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS");

				if (status != null) {
					// valueOf throws on an unknown status name. Only ERROR_EXPANDING has a visible
					// effect here.
					final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

					switch (playlistStatus) {
					case ERROR_EXPANDING:
						activity.hideProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}
}
