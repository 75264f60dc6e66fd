package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects to the playback service for Audio143094 and reconciles playlists in the same way as the
 * other player screen.
 */
final class AltPlayerServiceConnection
        implements ServiceConnection {

    final Audio143094 activity;

    AltPlayerServiceConnection(Audio143094 activity) {

        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {

        activity.audioService =
                (AudioService) ((ServiceBinder) service).getService();
        activity.serviceConnected = true;
        activity.refreshPlaybackUi();

        Audio143094 audio143092 = activity;
        Audio143094.access$4000();
        // A paused service gets its own UI handling on reconnect.
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio143094.access$6800(activity);
        }

        if (activity.playlist != null && activity.audioService != null) {

            Playlist playlist = activity.audioService.getPlaylist();

            // An empty or missing service playlist takes the activity's playlist.
            if (playlist == null || playlist.size() == 0) {

                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();

                AudioService audioservice = activity.audioService;
                Audio143094 audio143092_1 = activity;
                audioservice.setResumeEnabled(Audio143094.access$4800());
            } else if (activity.playlist.hasSameTracks(playlist)) {

                activity.playlist = playlist;

                activity.audioService.notifyPlaylistChanged();

                AudioService audioservice1 = activity.audioService;
                Audio143094 audio143092_2 = activity;
                audioservice1.setResumeEnabled(Audio143094.access$4800());

                Audio143094 audio143092_3 = activity;
                Audio143094.access$4800();
                PlaylistAdapter playlistadapter = (PlaylistAdapter) activity
                        .getListAdapter();

                if (playlistadapter != null) {
                    playlistadapter.setPlaylist(playlist);
                }
            }

            Audio143094 audio143092_5 = activity;
            Audio143094.access$4800();
            if (activity.needsInitialLoad) {
                Audio143094.access$7600(activity);
                Audio143094.access$7700(activity);
            }
        }

        Audio143094.access$7100(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {

        // The audioService reference remains set after disconnect; check serviceConnected.
        activity.serviceConnected = false;
    }
}
