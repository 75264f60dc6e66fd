/*
 * Applies playlists published by the playlist manager service to the activity and the playback
 * service. PLAYLIST_LOADED and PLAYLIST_EXPANDED both take the manager's current playlist, give it
 * the activity's repeat and shuffle modes, reconcile it with the service's playlist in
 * mergePlaylist, and refresh the list and indicators. LOADED also saves the playlist and refreshes
 * the playback controls, while EXPANDED hides the refresh spinner. PLAYLIST_NOT_LOADED falls back
 * to expanding, an ERROR whose status is ERROR_EXPANDING hides the spinner, and PLAYLIST_SAVED is
 * ignored.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143139$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio143139 activity;

    public Audio143139$PlaylistManagerReceiver(Audio143139 mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean updateService;
        Playlist newPlaylist;
        RepeatMode repeatMode;
        PlaylistMode shuffleMode;
        if ("com.CyleRia.AghaniNansyAjram.Audio143139.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the playlist that was on screen before this broadcast.
            updateService = activity.audioService != null &&
                            (activity.audioService.getPlaylist() == null ||
                             activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // The modes come from the activity's stored settings and are read before the swap, so
            // the incoming playlist takes the user's current shuffle and repeat choices.
            repeatMode = activity.getRepeatMode();
            shuffleMode = activity.getShuffleMode();
            newPlaylist = Audio143139_PlaylistManager.getCurrentPlaylist();
            // A null playlist from the manager leaves the screen and the service unchanged.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);

                mergePlaylist(activity.playlist);
                
                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Only the loaded case writes the playlist back through the manager.
                activity.savePlaylist();
                
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }

                activity.updatePlaybackUi();

                // When the service is paused on this playlist, the loading indicator is started,
                // as the service receiver does for a Paused state.
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.loadingIndicator != null) {
                        activity.loadingIndicator.start();
                    }
                }
            }

            return;
            
        } else if ("com.CyleRia.AghaniNansyAjram.Audio143139.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A playlist that could not be loaded is rebuilt by expansion instead.
            activity.expandPlaylist();
            return;

        } else if ("com.CyleRia.AghaniNansyAjram.Audio143139.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            updateService = activity.audioService != null &&
                            (activity.audioService.getPlaylist() == null ||
                             activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            repeatMode = activity.getRepeatMode();
            shuffleMode = activity.getShuffleMode();
            newPlaylist = Audio143139_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);

                mergePlaylist(activity.playlist);
                
                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
            }

            // The spinner is hidden even when the manager returned no playlist.
            activity.hideRefreshProgress();

        } else if (!"com.CyleRia.AghaniNansyAjram.Audio143139.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.CyleRia.AghaniNansyAjram.Audio143139.PlaylistManager.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS");
            if (errorMessage != null) {
                PlaylistStatus status;
                try {
                    status = PlaylistStatus.valueOf(errorMessage);
                } catch (IllegalArgumentException e) {
                    status = null;
                }
                if (status != null) {
                    switch (status) {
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

    /**
     * Hands newPlaylist to the service while keeping the current track and player state. If the
     * service's old playlist differs in content but is the same playlist, the old current position
     * is kept when it still points at the service's current item. Otherwise the current item is
     * looked up in the new playlist, first by item and then by URI. A different playlist returns
     * early, without being handed to the service here.
     */
    private void mergePlaylist(Playlist newPlaylist) {
        if (activity.audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = activity.audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.prepareComparison();

                // activity.playlist already refers to newPlaylist at this point, so this compares
                // the service's old playlist with the new one. Equal content skips the index
                // repair.
                if (!oldPlaylist.isEqualTo(activity.playlist)) {
                    if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int playlistPosition = oldPlaylist.getCurrentIndex();
                    // For example, old index 3 whose item is the service's current item keeps 3.
                    // If that item moved, indexOf or indexOfUri finds its new index, and a service
                    // with no current item gives -1.
                    if (playlistPosition == -1 || !AudioItem.isSame(oldPlaylist.getItem(playlistPosition), activity.audioService.getCurrentItem())) {
                        AudioItem oldSong = activity.audioService.getCurrentItem();
                        if (oldSong != null) {
                            playlistPosition = newPlaylist.indexOf(oldSong);
                            if (playlistPosition == -1) {
                                playlistPosition = newPlaylist.indexOfUri(oldSong.getUri());
                            }
                        } else {
                            playlistPosition = -1;
                        }
                    }
                    // An index of -1, or one out of range, leaves the new playlist's own current
                    // index untouched.
                    if (newPlaylist.isValidIndex(playlistPosition)) {
                        newPlaylist.setCurrentIndex(playlistPosition);
                    }
                }
                // The player state is copied whether or not the index was repaired.
                newPlaylist.setPlayerState(activity.audioService.getState());
            }

            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.notifyPlaylistChanged();
        }
    }
}
