/*
 * Connection callback for Audio143087. It copies the bound AudioService into the screen, follows
 * its paused state, and settles which Playlist object both sides use. If the service has no tracks
 * it takes the screen's list; if both hold the same tracks, the screen switches to the service's
 * object and its adapter follows. The cache service is bound at the end of every connect.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Audio143087 to the player service: mirrors its state, hands over or adopts the
 * playlist, and then binds the cache service.
 */
final class AudioServiceConnection implements ServiceConnection {

    /**
     * Held for the connection's lifetime; both callbacks write into this screen's fields.
     */
    final Audio143087 activity;

    AudioServiceConnection(Audio143087 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder wrapping an AudioService.
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceConnected = true;
        // Called only after the service field is set, because the seek bar reads the service's
        // position and duration.
        activity.updateSeekBar();

        // A service that is paused when the connection is made starts the time view blinking.
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.startBlinking();
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();

            // An empty or missing service playlist is replaced by this one; a service list with
            // the same tracks is adopted, so both sides share one object.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();
            } else if (activity.playlist.hasSameTracks(servicePlaylist)) {
                // When the two lists hold different tracks neither is touched, so the screen can
                // show one list while the service plays another.
                activity.playlist = servicePlaylist;
                activity.audioService.notifyPlaylistChanged();

                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            // On a fresh launch the list is bound again now that the service is known; this
            // restores the list position and may start the first track.
            if (activity.needsInitialLoad) {
                activity.bindListAdapter(activity.getListView());
            }
        }

        activity.bindCacheService();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag drops; audioService still points at the old service object.
        activity.serviceConnected = false;
    }
}
