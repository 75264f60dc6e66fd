/*
 * Handles the results of the playlist manager service. Both a load and an expansion adopt the
 * manager's current playlist, reapply the repeat and shuffle modes from preferences, and hand the
 * playlist to the player through syncPlayerPlaylist. Both then refresh the list and the
 * indicators. A load also saves the playlist and updates the seek bar, while an expansion ends the
 * refresh spinner. A failed load falls back to expansion, an expansion error only hides the
 * spinner, and a save needs no action.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143090$PlaylistManagerReceiver
		extends BroadcastReceiver {
	
	final Audio143090 audio;
	
	public Audio143090$PlaylistManagerReceiver(final Audio143090 audio) {
		super();
		this.audio = audio;
	}
	

	@Override
	public void onReceive(Context context, Intent intent) {
		String	action = intent.getAction();
		
		if ("com.CyleRia.AghaniNansyAjram.Audio143090.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean			playing = false;
			RepeatMode		newRepeatState;
			PlaylistMode	newPlaylistMode;
			Playlist		playlist;

			// playing is worked out before currentPlaylist is replaced. It is true when the player
			// has no playlist, or one from the same source as the old currentPlaylist; after the
			// replacement that comparison would use the new object.
			if (audio.audioService != null)
				playing = ((audio.audioService.getPlaylist() == null)
							|| (audio.audioService.getPlaylist().isSamePlaylist(audio.currentPlaylist)));

			// The modes come from the shared preferences rather than from the loaded file, so the
			// user's last choice overrides whatever was saved with the playlist.
			newRepeatState =  audio.getRepeatMode();
			newPlaylistMode = audio.getPlaylistMode();

			// The manager keeps the result as its current playlist, and a null here leaves the
			// activity's playlist unchanged.
			playlist = Audio143090_PlaylistManager.getCurrentPlaylist();

			if (playlist != null) {
				audio.currentPlaylist = playlist;
				audio.currentPlaylist.setRepeatMode(newRepeatState);
				audio.currentPlaylist.setPlaylistMode(newPlaylistMode);
				Audio143090.syncPlayerPlaylist(audio, audio.currentPlaylist);
				Audio143090.refreshListView(audio, audio.getListView());
				Audio143090.updateIndicators(audio);
				// The adopted playlist is sent back to the manager to be saved; the PLAYLIST_SAVED
				// reply is ignored below.
				audio.savePlaylist();

				if (playing) {
					// This runs even though syncPlayerPlaylist may have returned early, so the
					// player takes the new playlist whenever the old one was the player's.
					audio.audioService.setPlaylist(audio.currentPlaylist);
					audio.audioService.notifyPlaylistChanged();
				}

				audio.updateSeekBar();

				// The indicator is restarted when the player is already paused on this playlist,
				// because no Paused broadcast will arrive to start it.
				if ((audio.audioService != null) && audio.isPlayingThisPlaylist()
						&& (audio.audioService.getState() == PlayerState.Paused))
					Audio143090.startIndicator(audio);
			}

		} else if ("com.CyleRia.AghaniNansyAjram.Audio143090.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// There is no usable saved copy, so the playlist is rebuilt: expandPlaylist starts the
			// expansion and the spinner, and the answer comes back as PLAYLIST_EXPANDED.
			audio.expandPlaylist();

		} else if ("com.CyleRia.AghaniNansyAjram.Audio143090.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean			playing = false;
			RepeatMode		newRepeatState;
			PlaylistMode	newPlaylistMode;
			Playlist		playlist;

			if (audio.audioService != null)
				playing = ((audio.audioService.getPlaylist() == null)
							|| (audio.audioService.getPlaylist().isSamePlaylist(audio.currentPlaylist)));

			newRepeatState =  audio.getRepeatMode();
			newPlaylistMode = audio.getPlaylistMode();

			playlist = Audio143090_PlaylistManager.getCurrentPlaylist();

			if (playlist != null) {
				audio.currentPlaylist = playlist;
				audio.currentPlaylist.setRepeatMode(newRepeatState);
				audio.currentPlaylist.setPlaylistMode(newPlaylistMode);
				Audio143090.syncPlayerPlaylist(audio, audio.currentPlaylist);
				Audio143090.refreshListView(audio, audio.getListView());
				Audio143090.updateIndicators(audio);

				if (playing) {
					audio.audioService.setPlaylist(audio.currentPlaylist);
					audio.audioService.notifyPlaylistChanged();
				}
			}

			// The spinner is hidden even when the manager had no playlist, so an expansion always
			// ends the refresh state.
			audio.hideProgress();

		} else if ("com.CyleRia.AghaniNansyAjram.Audio143090.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("com.CyleRia.AghaniNansyAjram.Audio143090.PlaylistManager.broadcast.ERROR".equals(action)) {
			String	status = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS");

			if (status != null) {
				// The status extra is a PlaylistStatus constant name; a name that is not a
				// constant makes valueOf throw IllegalArgumentException.
				PlaylistStatus	playlistStatus = PlaylistStatus.valueOf(status);

				switch (playlistStatus) {
					case ERROR_EXPANDING:
						audio.hideProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
