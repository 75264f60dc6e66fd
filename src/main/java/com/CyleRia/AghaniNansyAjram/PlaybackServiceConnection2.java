/*
 * On connecting to the playback service, stores the AudioService on Audio143104, updates the seek
 * bar and reconciles the playlists. A missing or empty service playlist is replaced by the
 * activity's own playlist. A service playlist with the same tracks is instead adopted by the
 * activity and its adapter. Any pending list binding then runs, and binding the cache service
 * comes last, so cache work starts only after playback is connected. A disconnect clears
 * serviceBound but leaves audioService set.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
    final Audio143104 activity;

    PlaybackServiceConnection2(Audio143104 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio143104.isEnabled();
        if(activity.audioService.getState() == PlayerState.Paused)
            activity.startLoadingIndicator();
        // Without an activity playlist, the playlist sync and the list binding are skipped, but
        // the cache service is still bound.
        if(activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // The service takes the activity's playlist only when it has none or has size 0. If it
            // holds a non-empty playlist whose tracks differ, neither branch runs and each side
            // keeps its own.
            if(playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();
                activity.audioService.setResumeEnabled(Audio143104.isEnabled());
            } else
            if(activity.playlist.hasSameTracks(playlist)) {
                // The activity switches to the service's playlist object, so both refer to the
                // same instance, and the adapter is repointed at it too.
                activity.playlist = playlist;
                activity.audioService.notifyPlaylistChanged();
                AudioService service = activity.audioService;
                service.setResumeEnabled(Audio143104.isEnabled());
                Audio143104.isEnabled();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(playlist);
            }
            Audio143104.isEnabled();
            // initialLoadPending makes bindListView run only once, on the first connect that has a
            // playlist.
            if(activity.initialLoadPending) {
                activity.bindListView(activity.getListView());
                activity.initialLoadPending = false;
            }
        }
        // This runs on every connect, including one where the activity has no playlist.
        activity.bindCacheService();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
