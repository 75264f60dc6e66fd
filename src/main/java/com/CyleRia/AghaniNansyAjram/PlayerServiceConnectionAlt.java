/*
 * Connects an Audio143863 activity to the player service. On connect it stores the service, sets
 * serviceBound and updates the seek bar, and it shows the paused state when the player is paused.
 * It then syncs playlists: a non-empty service list with the same tracks replaces the activity's
 * list and the adapter's, and a null or empty service list is replaced by the activity's.
 * finishServiceSetup always runs last; disconnect only clears serviceBound.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt implements ServiceConnection {
    final Audio143863 activity;

    PlayerServiceConnectionAlt(Audio143863 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        Audio143863.getProgressDisplay();

        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio143863.showPausedState(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                // The activity and adapter switch to the service's list only when it holds the
                // same tracks, so the list shows what will play. A non-empty list with other
                // tracks is left untouched on both sides.
                if (this.activity.playlist.hasSameTracks(playlist)) {
                    this.activity.playlist = playlist;
                    this.activity.audioService.notifyPlaylistChanged();
                    this.activity.audioService.setResumeEnabled(Audio143863.getPlaybackMode());
                    Audio143863.getPlaybackMode();
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(playlist);
                    }
                }
            } else {
                // With a null or empty service playlist, the activity's list becomes the
                // service's, and the service is notified and given the resume setting.
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.notifyPlaylistChanged();
                this.activity.audioService.setResumeEnabled(Audio143863.getPlaybackMode());
            }
            Audio143863.getPlaybackMode();
            // When firstLoad is set, the list adapter is refreshed again and the playback state
            // restored, but only if a playlist exists.
            if (this.activity.firstLoad) {
                this.activity.updateListAdapter(this.activity.getListView());
                Audio143863.restorePlaybackState(this.activity);
            }
        }
        Audio143863.finishServiceSetup(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceBound = false;
    }
}
