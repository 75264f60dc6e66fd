/*
 * Connects the activity to the playback service and reconciles playlists once it is bound. On
 * connect it stores the service and refreshes the playback UI. When the activity holds a playlist,
 * it either adopts the service's playlist if that has the same tracks, or pushes its own playlist
 * to a service that has an empty or missing one. A pending initial load then starts the first
 * track, and the cache service is bound as the last step.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
    final Audio143095 audio;

    AudioServiceConnection2(Audio143095 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Playlist servicePlaylist;
        this.audio.audioService = (AudioService)((ServiceBinder)service).getService();
        this.audio.serviceBound = true;
        this.audio.updatePlaybackUi();
        Audio143095 audio2 = this.audio;
        Audio143095.refreshesPlaybackUi();
        // startAutoHide runs only when the service reports the Paused state at bind time.
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            Audio143095.startAutoHide(this.audio);
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            servicePlaylist = this.audio.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // Adopting the service's instance makes the activity and its adapter share the
                // playlist object the service plays from. A non-empty service playlist with
                // different tracks is left as it is and is not replaced.
                if (this.audio.playlist.hasSameTracks(servicePlaylist)) {
                    this.audio.playlist = servicePlaylist;
                    this.audio.audioService.notifyPlaylistChanged();
                    this.audio.audioService.setResumeEnabled(Audio143095.isFirstRun());
                    Audio143095 audio3 = this.audio;
                    Audio143095.isFirstRun();
                    PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // Reached when the service has no playlist or an empty one; the activity's
                // playlist is handed over and the change is announced.
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.notifyPlaylistChanged();
                this.audio.audioService.setResumeEnabled(Audio143095.isFirstRun());
            }
            Audio143095 audio4 = this.audio;
            Audio143095.isFirstRun();
            // needsInitialLoad is checked only inside the playlist branch, so it has no effect
            // while the activity has no playlist. clearInitialLoad follows playFirstTrack so later
            // binds do not start the track again.
            if (this.audio.needsInitialLoad) {
                Audio143095.playFirstTrack(this.audio);
                Audio143095.clearInitialLoad(this.audio);
            }
        }
        // bindCacheService runs even when there is no playlist.
        this.audio.bindCacheService();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceBound = false;
    }
}
