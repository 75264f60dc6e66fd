/*
 * Connects an Audio143862 activity to the player service and reconciles their playlists. On
 * connect it stores the service, marks it connected, updates the seek bar and shows the paused
 * indicator if needed. If the service holds a non-empty playlist with the same tracks, the
 * activity adopts that playlist; if the service has no playlist or an empty one, the service takes
 * the activity's list. finishServiceSetup runs on every connect, while disconnect only clears
 * serviceConnected.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection7 implements ServiceConnection {
    final Audio143862 activity;

    PlayerServiceConnection7(Audio143862 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceConnected = true;
        this.activity.updateSeekBar();
        Audio143862.getProgressDisplay();

        // A service that is already paused at bind time gets the paused buffering indicator
        // straight away.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.pauseBufferingIndicator();
        }
        // The playlist step needs the activity's own playlist; without it, only the final setup
        // runs.
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // The adapter is pointed at the service's playlist only when the two hold the same
                // tracks, so the list shows what the service will play.
                if (this.activity.playlist.hasSameTracks(playlist)) {
                    this.activity.playlist = playlist;
                    this.activity.audioService.notifyPlaylistChanged();
                    this.activity.audioService.setResumeEnabled(Audio143862.getPlaybackMode());
                    Audio143862.getPlaybackMode();
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(playlist);
                    }
                }
            } else {
                // Here the service has a null or empty playlist, so it takes the activity's list
                // and is told it changed. If the service holds a non-empty list with different
                // tracks, neither side is modified.
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.notifyPlaylistChanged();
                this.activity.audioService.setResumeEnabled(Audio143862.getPlaybackMode());
            }
            Audio143862.getPlaybackMode();
            // The list is refreshed again, restoring its position, only when needsInitialSync is
            // set, and only if a playlist exists.
            if (this.activity.needsInitialSync) {
                this.activity.updateListView(this.activity.getListView());
                Audio143862.restorePlaybackState(this.activity);
            }
        }
        // This runs whether or not any playlist was exchanged.
        Audio143862.finishServiceSetup(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceConnected = false;
    }
}
