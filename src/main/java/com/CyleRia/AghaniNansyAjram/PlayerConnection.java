/*
 * ServiceConnection for Audio143090. On connect it stores the AudioService, marks the connection,
 * syncs the seek bar and the paused indicator, reconciles the two playlists, and always ends by
 * binding the cache service. On disconnect it only clears serviceConnected.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Audio143090 to the player service: mirrors its state, hands over or adopts the
 * playlist, and then binds the cache service.
 */
final class PlayerConnection implements ServiceConnection {

    final Audio143090 audio;

    PlayerConnection(Audio143090 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder wrapping an AudioService.
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.serviceConnected = true;
        audio.updateSeekBar();

        // A service that is paused when the connection is made starts the time view blinking.
        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio143090.startIndicator(audio);
        }

        // audioService has just been set, so in practice only a null currentPlaylist skips the
        // reconcile and first-load steps; the cache service is still bound.
        if (audio.currentPlaylist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();

            // An empty or missing service playlist is replaced by this one; a service list with
            // the same tracks is adopted, so both sides share one object.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.currentPlaylist);
                audio.audioService.notifyPlaylistChanged();
            } else if (audio.currentPlaylist.hasSameTracks(servicePlaylist)) {
                audio.currentPlaylist = servicePlaylist;
                audio.audioService.notifyPlaylistChanged();

                // The adapter must show the adopted instance too, since it bolds the row from its
                // own playlist's current index.
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            // On a fresh launch the list is bound again now that the service is known; this
            // restores the list position and may start the first track.
            if (audio.firstLoad) {
                Audio143090.refreshListView(audio, audio.getListView());
                Audio143090.clearFirstLoad(audio);
            }
        }

        // Runs on every connect, also when no playlist was present.
        Audio143090.bindCacheService(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceConnected = false;
    }
}
