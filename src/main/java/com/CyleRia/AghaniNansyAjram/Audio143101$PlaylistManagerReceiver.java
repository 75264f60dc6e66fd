/*
 * Turns Audio143101_PlaylistManager's broadcasts into changes on Audio143101. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED mean the manager's static current playlist holds the result. The receiver then
 * adopts it as activity.playlist, puts the stored repeat and shuffle modes on it, syncs it with
 * the audio service, and redraws the list and indicators. PLAYLIST_NOT_LOADED falls back to
 * expanding from resources, whose reply comes back here as PLAYLIST_EXPANDED. An ERROR with status
 * ERROR_EXPANDING hides the refresh spinner.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143101$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio143101 activity;

    public Audio143101$PlaylistManagerReceiver(Audio143101 activity) {

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("com.CyleRia.AghaniNansyAjram.Audio143101.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // Computed before activity.playlist is replaced. It is true when the service has no
            // playlist or holds the old one, so a service busy with some other playlist keeps it.
            boolean playNow = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().isSamePlaylist(
                    activity.playlist));

            // Read from shared preferences so the stored choices, not the loaded playlist's own
            // modes, apply.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist loadedPlaylist =
                    Audio143101_PlaylistManager.getCurrentPlaylist();
            // A null result leaves the activity's previous playlist in place.
            if (loadedPlaylist != null) {

                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                Audio143101.applyPlaylist(activity, activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                // Writes the adopted playlist back to Audio143101_playlist.json.
                activity.savePlaylistFile();
                if (playNow) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
                activity.refreshSeekBar();

                // When the service is paused on this playlist, starts the indicator as a Paused
                // broadcast does.
                if (activity.audioService != null &&
                        (activity.isPlayingPlaylist()) &&
                        activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.loadingIndicator != null)
                        activity.loadingIndicator.start();
                }
            }
        }
        else if ("com.CyleRia.AghaniNansyAjram.Audio143101.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {

            activity.expandPlaylist();
        }
        else if ("com.CyleRia.AghaniNansyAjram.Audio143101.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {

            // Same steps as the loaded case but without a save, since expandPlaylist already asked
            // the manager to save after expanding.
            boolean playNow = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().isSamePlaylist(
                    activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist expandedPlaylist =
                    Audio143101_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {

                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                Audio143101.applyPlaylist(activity, activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                if (playNow) {
                    activity.audioService.setPlaylist(
                        activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
            }
            // Runs even when no playlist came back, so the spinner shown by expandPlaylist goes
            // away after any PLAYLIST_EXPANDED.
            activity.hideRefreshProgress();
        }
        else if (!"com.CyleRia.AghaniNansyAjram.Audio143101.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.CyleRia.AghaniNansyAjram.Audio143101.PlaylistManager.broadcast.ERROR".equals(action)) {

            // Only ERROR reaches here; PLAYLIST_SAVED matches no branch. The status extra's key
            // uses the shorter PlaylistManager.extra prefix.
            String stateString = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS");
            if (stateString != null) {

                // valueOf throws if the status names no PlaylistStatus constant.
                PlaylistStatus status = PlaylistStatus.valueOf(stateString);

                switch (status) {

                    // Other error statuses leave the screen unchanged.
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
