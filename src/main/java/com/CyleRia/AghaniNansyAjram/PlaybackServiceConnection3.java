/*
 * Handles the playback service binding for the activity. On connect it stores the service,
 * refreshes the seek bar and player state, and reconciles the two playlists. A service with an
 * empty list takes the activity's list, while a service already holding the same tracks replaces
 * the activity's copy. Disconnect only clears the bound flag.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3 implements ServiceConnection {
    final Audio143866 audio;

    PlaybackServiceConnection3(Audio143866 audio143866) {
        this.audio = audio143866;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.audio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        this.audio.refreshPlayerState();
        // A paused service makes the current time blink as soon as the activity connects.
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            Audio143866.resumePausedPlayback(this.audio);
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // Example: a fresh service with 0 tracks takes the activity's list, while a service
            // holding a list with different tracks is left alone, and both lists stay as they are.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.notifyPlaylistChanged();
                this.audio.audioService.setResumeEnabled(Audio143866.getStartPosition());
            } else if (this.audio.playlist.hasSameTracks(servicePlaylist)) {
                // The service's instance replaces the local one, so the activity, the service and
                // the adapter share one object afterwards.
                this.audio.playlist = servicePlaylist;
                this.audio.audioService.notifyPlaylistChanged();
                this.audio.audioService.setResumeEnabled(Audio143866.getStartPosition());
                Audio143866.getStartPosition();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            Audio143866.getStartPosition();
            // Repeat and playlist states are restored only on the first load.
            if (this.audio.firstLoad) {
                Audio143866.restoreRepeatState(this.audio);
                Audio143866.restorePlaylistState(this.audio);
            }
        }
        // This runs on every connect, even when the activity has no playlist to reconcile.
        Audio143866.updateConnectionUi(this.audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.audio.serviceBound = false;
    }
}
