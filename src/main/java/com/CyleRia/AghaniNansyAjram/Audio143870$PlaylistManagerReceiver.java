/*
 * Installs the playlist that Audio143870_PlaylistManager produced into the activity and, when the
 * service is bound, into the audio service. The manager passes the playlist through its static
 * getCurrentPlaylist, so the broadcast only signals that it is ready. The loaded and expanded
 * branches share one sequence: keep the saved shuffle and repeat modes, keep the service's current
 * track when it holds the same playlist, copy the service state, hand the playlist over, then
 * redraw the list and the icons. A failed load starts an expansion.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives playlist manager broadcasts. It installs loaded or expanded playlists into the activity
 * and the service, and hides the refresh progress when expansion finishes or fails.
 */
public class Audio143870$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor. onStart creates the receiver with the current activity, and
     * onStop unregisters it.
     */
    final Audio143870 activity;

    public Audio143870$PlaylistManagerReceiver(Audio143870 a) {
        super();
        this.activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The branches test the action against the five actions that onStart registers this
        // receiver for.
        String action = intent.getAction();
        String statusString;
        // A loaded playlist is the saved file that loadPlaylist asked the manager to read.
        if (Audio143870.BROADCAST_PLAYLIST_LOADED.equals(action)) {
            // Decided before the playlist is swapped: true when the service has no playlist or
            // holds the same one as the activity.
            boolean deferMainProcess = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService
                            .getPlaylist().isSamePlaylist(activity.playlist));
            // The saved modes override whatever the loaded file holds.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // The modes were read before activity.playlist is replaced, so their fallback, used
            // only when there are no preferences, takes the old playlist's modes. A null result
            // leaves the activity and the service untouched for this broadcast.
            Playlist newPlaylist = Audio143870_PlaylistManager
                    .getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                if (activity.audioService != null && newPlaylist != null) {
                    Playlist servicePlaylist = activity.audioService.getPlaylist();
                    if (servicePlaylist != null) {
                        // Called right before the comparisons that follow, in both the loaded and
                        // the expanded branch.
                        Playlist.prepareComparison();
                        // When the service's copy is the same playlist but its current item has
                        // moved, the current item is found again in the new list, first by item
                        // and then by URI. The index is applied only when it is valid.
                        if (servicePlaylist.isEqualTo(newPlaylist) == false) {
                            if (servicePlaylist.isSamePlaylist(newPlaylist)) {
                                // Example: index 3 is current in the service's list. If item 3
                                // there matches the service's current item, 3 is applied to the
                                // new list when valid. If it does not match, or the index is -1,
                                // the current item is looked up in the new list, say found at 5,
                                // and 5 becomes current. When neither indexOf nor indexOfUri finds
                                // it, or the service has no current item, position is -1,
                                // isValidIndex rejects it and the new list keeps its own index.
                                int position = servicePlaylist.getCurrentIndex();
                                if (position == -1
                                        || !AudioItem
                                                .isSame(servicePlaylist.getItem(position),
                                                        activity.audioService
                                                                .getCurrentItem())) {
                                    AudioItem audioItem = activity.audioService
                                            .getCurrentItem();
                                    if (audioItem != null) {
                                        position = newPlaylist
                                                .indexOf(audioItem);
                                        if (position == -1) {
                                            position = newPlaylist
                                                    .indexOfUri(audioItem
                                                            .getUri());
                                        }
                                    } else {
                                        position = -1;
                                    }
                                }
                                if (newPlaylist.isValidIndex(position))
                                    newPlaylist.setCurrentIndex(position);
                            }
                        }
                        // The state is copied only when the service already held a playlist, so
                        // the new list carries what the service is doing.
                        newPlaylist.setPlayerState(activity.audioService
                                .getState());
                    }
                    // From here on the service holds the new object, even when it held no playlist
                    // before.
                    activity.audioService.setPlaylist(newPlaylist);
                    activity.audioService.notifyPlaylistChanged();
                }
                // refreshList also runs the one-time autoplay check when pendingResume is set.
                activity.refreshList(activity.getListView());
                activity.updateShuffleIcon(activity.getPlaylistMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                // Written back so the one-day cache in loadPlaylist has a fresh file.
                activity.savePlaylist();
                // At this point activity.playlist is newPlaylist, so the service is given the same
                // object and notified once more. The flag was computed against the previous
                // playlist.
                if (deferMainProcess) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
                // Runs after the service has the new list, since updateSeekBar enables the bar
                // only when isPlayingPlaylist holds.
                activity.updateSeekBar();
                // A paused service restarts the blinking time, as a Paused state broadcast does.
                if (activity.audioService != null) {
                    if (activity.isPlayingPlaylist()) {
                        if (activity.audioService
                                .getState() == PlayerState.Paused) {
                            if (activity.loadingIndicator != null) {
                                activity.loadingIndicator.start();
                            }
                        }
                    }
                }
            }
        } else {
            if (Audio143870.BROADCAST_PLAYLIST_NOT_LOADED
                    .equals(action)) {
                // No saved playlist could be loaded, so it is rebuilt by expanding.
                activity.expandPlaylist();
            } else {
                if (Audio143870.BROADCAST_PLAYLIST_EXPANDED
                        .equals(action)) {
                    // Same steps as the loaded case, but nothing is saved here, because expansion
                    // was asked to save. The refresh progress is always hidden at the end, even
                    // when no playlist came back.
                    boolean deferMainProcess = activity.audioService != null
                            && (activity.audioService.getPlaylist() == null || activity.audioService
                                    .getPlaylist().isSamePlaylist(activity.playlist));
                    RepeatMode repeatMode = activity.getRepeatMode();
                    PlaylistMode playlistMode = activity.getPlaylistMode();
                    Playlist newPlaylist = Audio143870_PlaylistManager
                            .getCurrentPlaylist();
                    if (newPlaylist != null) {
                        activity.playlist = newPlaylist;
                        activity.playlist.setRepeatMode(repeatMode);
                        activity.playlist.setPlaylistMode(playlistMode);
                        if (activity.audioService != null
                                && newPlaylist != null) {
                            Playlist servicePlaylist = activity.audioService.getPlaylist();
                            if (servicePlaylist != null) {
                                Playlist.prepareComparison();
                                if (servicePlaylist.isEqualTo(newPlaylist) == false) {
                                    if (servicePlaylist.isSamePlaylist(newPlaylist)) {
                                        int position = servicePlaylist
                                                .getCurrentIndex();
                                        if (position == -1
                                                || !AudioItem.isSame(
                                                        servicePlaylist
                                                                .getItem(position),
                                                        activity.audioService
                                                                .getCurrentItem())) {
                                            AudioItem audioItem = activity.audioService
                                                    .getCurrentItem();
                                            if (audioItem != null) {
                                                position = newPlaylist
                                                        .indexOf(audioItem);
                                                if (position == -1) {
                                                    position = newPlaylist
                                                            .indexOfUri(audioItem
                                                                    .getUri());
                                                }
                                            } else {
                                                position = -1;
                                            }
                                        }
                                        if (newPlaylist.isValidIndex(position))
                                            newPlaylist.setCurrentIndex(position);
                                    }
                                }
                                newPlaylist
                                        .setPlayerState(activity.audioService
                                                .getState());
                            }
                            activity.audioService.setPlaylist(newPlaylist);
                            activity.audioService.notifyPlaylistChanged();
                        }
                        activity.refreshList(activity.getListView());
                        activity.updateShuffleIcon(activity
                                .getPlaylistMode());
                        activity.updateRepeatIcon(activity.getRepeatMode());
                        if (deferMainProcess) {
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.notifyPlaylistChanged();
                        }
                    }
                    activity.hideRefreshProgress();
                } else {
                    // The saved broadcast is in the filter but needs no view change.
                    if (Audio143870.BROADCAST_PLAYLIST_SAVED
                            .equals(action)) {
                    } else {
                        if (Audio143870.BROADCAST_PLAYLIST_ERROR
                                .equals(action)) {
                            // A missing status extra is ignored.
                            statusString = intent.getStringExtra(Audio143870.EXTRA_PLAYLIST_STATUS);
                            if (statusString != null) {
                                // valueOf throws on an unknown status name. Only ERROR_EXPANDING
                                // has an effect.
                                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);
                                switch (playlistStatus) {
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
            }
        }
    }
}
