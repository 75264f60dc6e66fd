/*
 * ServiceConnection for Audio143140. The connect callback stores the AudioService taken from the
 * ServiceBinder, sets serviceConnected, updates the seek bar and starts blinking when the service
 * is paused. It then reconciles the playlists, refreshes the list on first load and binds the
 * cache service.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio143140 to the playback service and reconciles the screen's playlist with the one the
 * service already holds.
 */
final class PlayerServiceConnection8
        implements ServiceConnection {

    final Audio143140 activity;

    PlayerServiceConnection8(Audio143140 activity) {

        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {

        // A binder that is not a ServiceBinder throws ClassCastException here.
        activity.audioService =
                (AudioService) ((ServiceBinder) service).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();

        // A service that is paused when the connection is made starts the time view blinking.
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.startBlinking();
        }

        if (activity.playlist != null && activity.audioService != null) {

            Playlist playlist = activity.audioService.getPlaylist();

            // The service has no playlist or an empty one, so the screen's playlist is handed
            // over; a service playlist with the same tracks is taken over instead.
            if (playlist == null || playlist.size() == 0) {

                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();
                // Audio143140.isEnabled() decides whether the service may resume; it is passed on
                // only when the service list is seeded or adopted.
                activity.audioService.setResumeEnabled(Audio143140.isEnabled());
            } else if (activity.playlist.hasSameTracks(playlist)) {

                // A playlist with another id, size or track order leaves both the service's list
                // and the screen's list untouched.
                activity.playlist = playlist;
                activity.audioService.notifyPlaylistChanged();
                activity.audioService.setResumeEnabled(Audio143140.isEnabled());

                // The adapter is pointed at the adopted object, because it reads the current index
                // from its own playlist to bold a row.
                PlaylistAdapter playlistadapter = (PlaylistAdapter) activity.getListAdapter();
                if (playlistadapter != null) {
                    playlistadapter.setPlaylist(playlist);
                }
            }

            // Only a fresh start may play the first track, once.
            if (activity.firstLoad) {
                // refreshList gets the screen's ListView; clearing firstLoad right after keeps
                // later reconnects from repeating it.
                activity.refreshList(activity.getListView());
                activity.firstLoad = false;
            }
        }

        // Runs on every connect, whether or not a playlist was present.
        activity.bindCacheService();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {

        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceConnected = false;
    }
}
