/*
 * Links Audio143094 to the AudioService when the binding completes. The service is stored and the
 * playback UI refreshed, and the loading indicator starts if playback is paused. The screen's
 * playlist is then reconciled with the service's. The cache service is bound last, so cache
 * binding always follows the player binding. Disconnect clears only mServiceActive, and
 * mMusicService keeps its last value.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltPlayerServiceConnection
        implements ServiceConnection {

    final Audio143094 activity;

    AltPlayerServiceConnection(Audio143094 activity) {

        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {

        activity.mMusicService =
                (AudioService) ((ServiceBinder) service).getService();
        activity.mServiceActive = true;
        activity.refreshPlaybackUi();

        Audio143094 audio143092 = activity;
        Audio143094.isInitialized();
        if (activity.mMusicService.getState() == PlayerState.Paused) {
            activity.mLoadingIndicator.start();
        }

        if (activity.mPlaylist != null && activity.mMusicService != null) {

            Playlist playlist = activity.mMusicService.getPlaylist();

            // An empty service playlist takes the screen's playlist. If the service holds a
            // different non-empty one, neither branch runs and both lists stay as they are.
            if (playlist == null || playlist.size() == 0) {

                activity.mMusicService.setPlaylist(activity.mPlaylist);
                activity.mMusicService.notifyPlaylistChanged();

                AudioService audioservice = activity.mMusicService;
                Audio143094 audio143092_1 = activity;
                audioservice.setResumeEnabled(Audio143094.isInitialized());
            } else if (activity.mPlaylist.hasSameTracks(playlist)) {

                // When the tracks match, the screen and the adapter adopt the service's own
                // Playlist object, so all three share one instance.
                activity.mPlaylist = playlist;

                activity.mMusicService.notifyPlaylistChanged();

                AudioService audioservice1 = activity.mMusicService;
                Audio143094 audio143092_2 = activity;
                audioservice1.setResumeEnabled(Audio143094.isInitialized());

                Audio143094 audio143092_3 = activity;
                Audio143094.isInitialized();
                PlaylistAdapter playlistadapter = (PlaylistAdapter) activity
                        .getListAdapter();

                if (playlistadapter != null) {
                    playlistadapter.setPlaylist(playlist);
                }
            }

            Audio143094 audio143092_5 = activity;
            Audio143094.isInitialized();
            // This flag makes the list update run only on the first connect after the flag was
            // set.
            if (activity.mNeedInitialTrackSelection) {
                activity.updateListAdapter(activity.getListView());
                activity.mNeedInitialTrackSelection = false;
            }
        }

        activity.bindCacheService();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {

        activity.mServiceActive = false;
    }
}
