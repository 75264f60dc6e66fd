/*
 * Connects the player activity to the audio service and reconciles their playlists. On connect it
 * stores the service, marks it bound and refreshes the seek bar. If the activity has a playlist,
 * it either hands that list to a service whose list is empty, or, when the service already holds
 * the same tracks, adopts the service's list and points the list adapter at it. On first launch it
 * then restores the saved state and position, and it always ends by updating the controls.
 * Disconnecting only clears the bound flag.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.ListAdapter;

final class PlayerServiceConnection3 implements ServiceConnection {
    final Audio143101 player;

    PlayerServiceConnection3(Audio143101 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast throws ClassCastException if the binder is not a ServiceBinder.
        ServiceBinder binder = (ServiceBinder) service;
        player.audioService = (AudioService) binder.getService();
        player.bound = true;
        player.refreshSeekBar();
        Audio143101.refreshServiceState();
        // A service that is paused when the connection is made starts the time view blinking.
        if (player.audioService.getState() ==
                PlayerState.Paused) {
            Audio143101.resumePlayback(player);
        }
        if (player.playlist != null && player.audioService != null) {
            Playlist playlist =
                    player.audioService.getPlaylist();
            // A null list and a list with zero tracks are treated alike: both cause the activity's
            // list to be pushed to the service.
            if (playlist == null ||
                    playlist.size() == 0) {
                // If player has tracks to play, set them as primary playlist
                player.audioService.setPlaylist(player.playlist);
                player.audioService.notifyPlaylistChanged();
                player.audioService.setResumeEnabled(
                        Audio143101.getPlaybackMode());
            } else {
                // The service already has tracks - take over its playlist
                if (player.playlist.hasSameTracks(playlist)) {
                    // After this assignment both sides refer to one playlist object, so changes
                    // made through either reference reach the same list.
                    player.playlist = playlist;
                    player.audioService.notifyPlaylistChanged();
                    player.audioService.setResumeEnabled(
                            Audio143101.getPlaybackMode());
                    Audio143101.getPlaybackMode();
                    ListAdapter adapter = player.getListAdapter();
                    if (adapter != null) {
                        ((PlaylistAdapter) adapter)
                                .setPlaylist(playlist);
                    }
                }
            }
            Audio143101.getPlaybackMode();
            // Restore playback state (player)
            if (player.firstLaunch) {
                Audio143101.restoreSavedState(player);
                Audio143101.restoreSavedPosition(player);
            }
        }
        // Update the controls
        Audio143101.updateControls(player);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; the audioService field keeps its last value.
        player.bound = false;
    }
}
