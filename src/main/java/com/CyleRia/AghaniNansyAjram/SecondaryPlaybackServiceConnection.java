/*
 * On connecting to the playback service, stores the AudioService on Audio143105, updates the seek
 * bar and, if the service is paused, starts blinking. It then reconciles the playlists: a missing
 * or empty service playlist is replaced by the activity's, while one with the same tracks is
 * adopted by the activity and its adapter. A pending list refresh plays the first track once, and
 * the cache service is bound last. A disconnect clears only serviceBound.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryPlaybackServiceConnection implements ServiceConnection {
    final Audio143105 activity;

    SecondaryPlaybackServiceConnection(Audio143105 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio143105.isLogEnabled();
        if(activity.audioService.getState() == PlayerState.Paused)
            Audio143105.startBlinking(activity);
        // With no activity playlist, the sync and the first-track start are skipped, but the cache
        // service is still bound.
        if(activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // An empty or missing service playlist is replaced. A non-empty one with different
            // tracks matches neither branch and is left alone.
            if(playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();
                activity.audioService.setResumeEnabled(Audio143105.isEnabled());
            } else
            if(activity.playlist.hasSameTracks(playlist)) {
                // The activity and its adapter switch to the service's playlist object, so all of
                // them share one instance.
                activity.playlist = playlist;
                activity.audioService.notifyPlaylistChanged();
                AudioService service = activity.audioService;
                service.setResumeEnabled(Audio143105.isEnabled());
                Audio143105.isEnabled();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(playlist);
            }
            Audio143105.isEnabled();
            // playFirstTrack runs before the flag is cleared, and the flag makes it happen on one
            // connect only.
            if(activity.needsListRefresh) {
                Audio143105.playFirstTrack(activity);
                Audio143105.clearListRefresh(activity);
            }
        }
        // Runs on every connect, after the playback setup above.
        activity.bindCacheService();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
