/*
 * Links Audio143092 to the AudioService when the binding completes. The service is stored and the
 * seek bar updated, and positionTimer starts if playback is paused. The screen's playlist is then
 * reconciled with the service's, and the cache service is bound last, so cache binding always
 * follows the player binding. Disconnect clears only serviceBound, and audioService keeps its last
 * value.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2
        implements ServiceConnection {

    final Audio143092 activity;

    PlayerServiceConnection2(Audio143092 activity) {

        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {

        activity.audioService =
                (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();

        Audio143092 audio143092 = activity;
        Audio143092.isEnabled();
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.positionTimer.start();
        }

        if (activity.playlist != null && activity.audioService != null) {

            Playlist playlist = activity.audioService.getPlaylist();

            // An empty service playlist receives the screen's playlist. A different non-empty one
            // leaves both lists unchanged, since neither branch runs.
            if (playlist == null || playlist.size() == 0) {

                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();

                AudioService audioservice = activity.audioService;
                Audio143092 owner1 = activity;
                audioservice.setResumeEnabled(Audio143092.isEnabled());
            } else if (activity.playlist.hasSameTracks(playlist)) {

                // With matching tracks, the screen and the adapter take the service's own Playlist
                // object, so all three share one instance.
                activity.playlist = playlist;

                activity.audioService.notifyPlaylistChanged();

                AudioService audioservice1 = activity.audioService;
                Audio143092 owner2 = activity;
                audioservice1.setResumeEnabled(Audio143092.isEnabled());

                Audio143092 owner3 = activity;
                Audio143092.isEnabled();
                PlaylistAdapter playlistadapter = (PlaylistAdapter) activity
                        .getListAdapter();

                if (playlistadapter != null) {
                    playlistadapter.setPlaylist(playlist);
                }
            }

            Audio143092 owner4 = activity;
            Audio143092.isEnabled();
            // needsInitialSync makes refreshList run only on the first connect after the flag was
            // set.
            if (activity.needsInitialSync) {
                activity.refreshList(activity.getListView());
                activity.needsInitialSync = false;
            }
        }

        activity.bindCacheService();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {

        activity.serviceBound = false;
    }
}
