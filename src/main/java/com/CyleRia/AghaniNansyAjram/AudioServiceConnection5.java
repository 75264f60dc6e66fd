/*
 * Connection callback for Audio143146. It stores the service and a connected flag, refreshes the
 * seek bar, and reconciles the playlists. Whenever the playlist moves in either direction, the
 * service is told through notifyPlaylistChanged and then given the screen's resume setting from
 * Audio143146.isEnabled(). A fresh start also refreshes the list once, and the cache service is
 * bound last.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio143146 to the playback service, then syncs the playlist in both directions.
 */
final class AudioServiceConnection5 implements ServiceConnection {
    final Audio143146 activity;

    AudioServiceConnection5(Audio143146 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Casts through ServiceBinder; any other binder type throws ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceConnected = true;
        activity.refreshSeekBar();
        // A service that is paused when the connection is made starts the time view blinking.
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.keepAliveHelper.start();
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A non-empty service playlist with the same tracks as ours replaces ours; an empty or
            // null one is replaced by ours.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // With different tracks nothing changes on either side, and the resume setting is
                // not handed over.
                if (activity.playlist.hasSameTracks(servicePlaylist)) {
                    activity.playlist = servicePlaylist;
                    activity.audioService.notifyPlaylistChanged();
                    // Sent after notifyPlaylistChanged; the setting lasts until the service's next
                    // command intent, which turns resuming back on.
                    activity.audioService.setResumeEnabled(Audio143146.isEnabled());
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();
                activity.audioService.setResumeEnabled(Audio143146.isEnabled());
            }
            // Only a fresh start may play the first track, once.
            if (activity.initialLoad) {
                // The flag is cleared only after refreshList returns, so refreshList still sees it
                // set.
                Audio143146.refreshList(activity);
                activity.initialLoad = false;
            }
        }
        // Runs on every connect, even when no playlist is set.
        activity.bindCacheService();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; the audioService reference is kept.
        activity.serviceConnected = false;
    }
}
