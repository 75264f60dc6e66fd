/*
 * Reacts to the playlist manager's results by replacing the activity's playlist with the one the
 * manager holds as its current playlist, then bringing the audio service, list, mode icons and
 * seek bar in line. A loaded or expanded playlist gets the repeat and shuffle modes read from the
 * activity's preferences before it replaces the old object, so a refresh never resets them. If the
 * service held the old playlist, or held none, it is handed the new one and told it changed. A
 * failed load starts an expansion, and both the expanded result and an expansion error hide the
 * refresh spinner.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcast updates from the playlist manager service.
 */
public class Audio143091$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity whose playlist, service handle and widgets are updated; set once in the
     * constructor.
     */
    final Audio143091 activity;

    public Audio143091$PlaylistManagerReceiver(Audio143091 audio143091) {
        activity = audio143091;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CyleRia.AghaniNansyAjram.Audio143091.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Remember if the audio service was playing the previous version of this playlist:
            boolean audioServicePlayingThisPlaylist = (null != activity.audioService) ? ((null == activity.audioService.getPlaylist()) || activity.audioService.getPlaylist()
                    .isSamePlaylist(activity.playlist)) : false;
            // Remember the playback modes before refreshing the playlist:
            final RepeatMode currentRepeatMode = activity.getRepeatMode();
            final PlaylistMode currentPlaylistMode = activity.getPlaylistMode();
            // Reads the playlist the manager stored before broadcasting; when it is null nothing
            // here changes and the old playlist stays on screen.
            Playlist newPlaylist = Audio143091_PlaylistManager.getCurrentPlaylist();
            if (null != newPlaylist) {
                activity.playlist = newPlaylist;
                // The modes come from the values captured above rather than from the loaded data,
                // so the user's current choices win over what was saved.
                activity.playlist.setRepeatMode(currentRepeatMode);
                activity.playlist.setPlaylistMode(currentPlaylistMode);
                // syncServicePlaylist runs before the list refresh, so the new object already
                // carries the service's current index and player state when its rows are drawn.
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                activity.updateModeIcons();
                // A freshly loaded playlist is written back at once through the manager's SAVE
                // action.
                activity.savePlaylistFile();
                // The flag was computed against the old playlist object, so it still tells whether
                // the service was on this list, or on none, before the swap.
                if (audioServicePlayingThisPlaylist) {
                    // Hand the refreshed playlist to the service:
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }

                // Refresh the seek bar:
                activity.updateSeekBar();
                
                if (null != activity.audioService) {
                    // A paused player restarts the blinking time label, since updateSeekBar only
                    // reposts the progress runnable while playing.
                    if (activity.isPlayingThisPlaylist() && (activity.audioService.getState() == PlayerState.Paused)) {
                        activity.startProgressTicker();
                    }
                }
            }
        }
        else if ("com.CyleRia.AghaniNansyAjram.Audio143091.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Start expanding this playlist instead:
            activity.expandPlaylist();
        }
        else if ("com.CyleRia.AghaniNansyAjram.Audio143091.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Remember if the audio service was playing the previous version of this playlist:
            boolean audioServicePlayingThisPlaylist = (null != activity.audioService) ?
                ((null == activity.audioService.getPlaylist()) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) : false;
            // Remember the playback modes before refreshing the playlist:
            final RepeatMode currentRepeatMode = activity.getRepeatMode();
            final PlaylistMode currentPlaylistMode = activity.getPlaylistMode();
            // The expanded branch repeats the loaded one except that it neither saves the playlist
            // nor refreshes the seek bar.
            Playlist newPlaylist = Audio143091_PlaylistManager.getCurrentPlaylist();
            if (null != newPlaylist) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(currentRepeatMode);
                activity.playlist.setPlaylistMode(currentPlaylistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
    
                activity.updateModeIcons();
                if (audioServicePlayingThisPlaylist) {
                    // Hand the refreshed playlist to the service:
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
            }

            // Hide the refresh indicator if it was shown:
            activity.hideRefreshProgress();
        }
        else if ("com.CyleRia.AghaniNansyAjram.Audio143091.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved.
        }
        else if ("com.CyleRia.AghaniNansyAjram.Audio143091.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The status extra carries a PlaylistStatus name; valueOf throws
            // IllegalArgumentException on any other string.
            String extra = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS");
            if (extra != null) {
                PlaylistStatus error = PlaylistStatus.valueOf(extra);
                switch (error) {
                // Only an expansion error needs UI work here: it removes the refresh spinner that
                // expandPlaylist showed.
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
