/*
 * Connects Audio143097 to the playback service and reconciles their playlists. On connect it
 * stores the service, marks it bound, updates the seek bar and playback state, and resumes when
 * the service reports Paused. A service without a playlist, or with an empty one, receives the
 * activity's playlist; a service holding the same tracks keeps its own, which the activity and its
 * adapter then adopt; a different non-empty playlist is left alone. Selection is restored when
 * restoreSelection is set, and disconnect only clears serviceBound.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Audio143097 activity;

    PlaybackServiceConnection(Audio143097 audio143097) {
        activity = audio143097;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio143097.refreshPlaybackState();
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio143097.resumePlayback(activity);
        }
        // audioService was just assigned, so in practice only a null activity playlist skips this
        // block.
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // An empty service playlist counts as none, so the service is seeded with the
            // activity's list and resume settings.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();
                activity.audioService.setResumeEnabled(Audio143097.getListPosition());
            } else
            if (activity.playlist.hasSameTracks(servicePlaylist)) {
                // Take over the playlist the service is already playing
                activity.playlist = servicePlaylist;
                // Both the activity and the service now refer to the same Playlist instance, and
                // the adapter is pointed at it below so the list shows what the service plays.
                activity.audioService.notifyPlaylistChanged();
                activity.audioService.setResumeEnabled(Audio143097.getListPosition());
                Audio143097.getListPosition();
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            Audio143097.getListPosition();
            if (activity.restoreSelection) {
                Audio143097.clearSongSelection(activity);
                Audio143097.selectPlayingSong(activity);
            }
        }
        // Called on every connect, whether or not the playlist block ran.
        Audio143097.runPendingCallback(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.serviceBound = false;
    }
}
