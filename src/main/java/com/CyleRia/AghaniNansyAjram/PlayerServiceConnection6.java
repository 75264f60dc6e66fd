/*
 * Handles the playback service binding: on connect it keeps the service, refreshes player state
 * and the UI, resumes if the service is paused, and settles which playlist both sides use; on
 * disconnect it only clears the connected flag. Settling runs only when the activity has a
 * playlist, and list and seek positions are restored only on the initial load.
 * onConnectionFinished runs on every connect, whether or not settling happened.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection6 implements ServiceConnection {
    final Audio143141 activity;
    
    PlayerServiceConnection6(Audio143141 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceConnected = true;
        activity.updatePlayerState();
        Audio143141.refreshUi();
        // Resume comes only after the state and UI refresh above.
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio143141.resumePlayback(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A non-empty service playlist with the same tracks as ours replaces ours; an empty or
            // null one is replaced by ours.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A non-empty service playlist with different tracks changes neither side.
                if (activity.playlist.hasSameTracks(servicePlaylist)) {
                    // From here the activity, the adapter and the service share one Playlist
                    // object.
                    activity.playlist = servicePlaylist;
                    activity.audioService.notifyPlaylistChanged();
                    activity.audioService.setResumeEnabled(Audio143141.getCurrentIndex());
                    Audio143141.getCurrentIndex();
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // The service takes our playlist, is told it changed and is handed the activity's
                // current index.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();
                activity.audioService.setResumeEnabled(Audio143141.getCurrentIndex());
            }
            Audio143141.getCurrentIndex();
            if (activity.initialLoad) {
                Audio143141.restoreListPosition(activity);
                Audio143141.restoreSeekPosition(activity);
            }
        }
        Audio143141.onConnectionFinished(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The audioService field keeps its last value; only the flag marks the loss.
        activity.serviceConnected = false;
    }
}
