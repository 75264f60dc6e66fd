/*
 * Installs the playlists produced by the playlist manager service into the activity. LOADED and
 * EXPANDED both take Audio143104_PlaylistManager's current playlist, apply the repeat and shuffle
 * modes stored in preferences, hand it to the audio service, rebind the list and redraw the
 * indicators. LOADED also saves it and refreshes the seek bar, while EXPANDED ends the refresh
 * progress. NOT_LOADED starts an expansion, whose EXPANDED answer completes the cycle, and an
 * ERROR carrying ERROR_EXPANDING ends the progress.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143104$PlaylistManagerReceiver extends BroadcastReceiver {
        final Audio143104 activity;

        public Audio143104$PlaylistManagerReceiver(Audio143104 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Stays true only when the service exists and either holds no playlist or holds the
            // same one as the activity; the service is then given the new playlist again after
            // syncServicePlaylist.
            boolean rightPlaylist = true;
            final String action = intent.getAction();
            if ("com.CyleRia.AghaniNansyAjram.Audio143104.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Evaluated before activity.playlist is replaced, so it compares the service with
                // the playlist the activity had before this broadcast.
                if (activity.audioService == null
                        || activity.audioService.getPlaylist() != null
                        && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                    rightPlaylist = false;
                }

                // we have a new playlist
                RepeatMode repeatMode = activity.getRepeatMode();
                PlaylistMode shuffleMode = activity.getShuffleMode();
                // Null when the manager has no current playlist; then nothing changes, for LOADED
                // not even the seek bar.
                Playlist playlist = Audio143104_PlaylistManager.getCurrentPlaylist();

                if (playlist != null) {
                    // Modes come from preferences rather than from the loaded playlist, so the
                    // user's shuffle and repeat choices carry over to it.
                    activity.playlist = playlist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(shuffleMode);

                    activity.syncServicePlaylist(activity.playlist);
                    activity.bindListView(activity.getListView());
                    activity.updateIndicators();
                    activity.savePlaylist();

                    // audioService is non-null here because rightPlaylist is false whenever it is
                    // null.
                    if (rightPlaylist) {
                        // set it again
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.notifyPlaylistChanged();
                    }

                    activity.updateSeekBar();
                    // A paused service on this playlist gets the loading indicator, as the state
                    // receiver does for Paused.
                    if (activity.audioService != null && activity.isPlayingCurrentPlaylist()
                            && activity.audioService.getState() == PlayerState.Paused) {
                        activity.startLoadingIndicator();
                    }
                }
            } else if ("com.CyleRia.AghaniNansyAjram.Audio143104.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                activity.expandPlaylist();
            } else if ("com.CyleRia.AghaniNansyAjram.Audio143104.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                if (activity.audioService == null
                        || activity.audioService.getPlaylist() != null
                        && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                    rightPlaylist = false;
                }

                // we have a new playlist
                RepeatMode repeatMode = activity.getRepeatMode();
                PlaylistMode shuffleMode = activity.getShuffleMode();
                Playlist playlist = Audio143104_PlaylistManager.getCurrentPlaylist();

                if (playlist != null) {
                    activity.playlist = playlist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(shuffleMode);

                    activity.syncServicePlaylist(activity.playlist);
                    activity.bindListView(activity.getListView());
                    activity.updateIndicators();

                    if (rightPlaylist) {
                        // set it again
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.notifyPlaylistChanged();
                    }
                }
                // Runs even when no playlist came back, so the progress started by expandPlaylist
                // ends in every EXPANDED case.
                activity.hideRefreshProgress();

            } else if ("com.CyleRia.AghaniNansyAjram.Audio143104.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
                // nothing to do once the playlist is saved

            } else if ("com.CyleRia.AghaniNansyAjram.Audio143104.PlaylistManager.broadcast.ERROR".equals(action)) {
                // STATUS must name a PlaylistStatus constant or valueOf throws; only
                // ERROR_EXPANDING is acted on, ending the refresh progress.
                String msgStr = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS");
                if (msgStr != null) {
                    PlaylistStatus playlistState = PlaylistStatus.valueOf(msgStr);
                    switch (playlistState) {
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
