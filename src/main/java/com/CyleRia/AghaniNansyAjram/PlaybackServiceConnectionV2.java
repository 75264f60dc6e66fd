/*
 * Connects Audio143098 to the playback service and aligns playlists. On connect it stores the
 * service, sets serviceBound, updates the seek bar and playback state, and resumes when the
 * service is Paused. When the service has no or an empty playlist it gets the activity's; when the
 * service holds the same tracks, the activity and its adapter switch to the service's instance;
 * any other non-empty playlist stays as it is. A set restoreSelection reselects the playing song,
 * and disconnect only clears serviceBound.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionV2 implements ServiceConnection {
    final Audio143098 activity;

    PlaybackServiceConnectionV2(Audio143098 audio143098) {
        activity = audio143098;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio143098.refreshPlaybackState();
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio143098.resumePlayback(activity);
        }
        // audioService is non-null after the assignment above, so effectively only a missing
        // activity playlist skips this sync.
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // Null and size-zero service playlists are handled alike by handing over the
            // activity's playlist and resume setting.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();
                activity.audioService.setResumeEnabled(Audio143098.getListPosition());
            } else
            if (activity.playlist.hasSameTracks(servicePlaylist)) {
                // Take over the playlist the service is already playing
                activity.playlist = servicePlaylist;
                // The activity's playlist field now holds the service's object, and the adapter is
                // switched to it below so both show the same list.
                activity.audioService.notifyPlaylistChanged();
                activity.audioService.setResumeEnabled(Audio143098.getListPosition());
                Audio143098.getListPosition();
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            Audio143098.getListPosition();
            if (activity.restoreSelection) {
                Audio143098.clearSongSelection(activity);
                Audio143098.selectPlayingSong(activity);
            }
        }
        // Runs on each connect, independent of the playlist branch taken.
        Audio143098.runPendingCallback(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.serviceBound = false;
    }
}
