/*
 * Reacts to the playlist manager service's broadcasts for this activity. A loaded or expanded
 * playlist, handed over through the manager's static current playlist, replaces the activity's
 * playlist, takes the stored repeat and shuffle modes, is synced with the player and redraws the
 * list. A playlist that could not be loaded is expanded from the resource arrays instead, and an
 * expanding error ends the progress spinner.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143095$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio143095 activity;

    public Audio143095$PlaylistManagerReceiver(Audio143095 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Whether the player plays this activity's playlist and should get the new one.
        boolean updateService = true;
        String action = intent.getAction();
        if ("com.CyleRia.AghaniNansyAjram.Audio143095.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The flag drops to false when no service is bound or the service holds a different
            // playlist; a service with no playlist at all keeps it true, so the service calls
            // below only run with a service present.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                updateService = false;
            }
            // The modes are read from preferences before the swap, so the new playlist takes the
            // user's current settings rather than whatever it carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Audio143095_PlaylistManager.getCurrentPlaylist();
            // With no playlist from the manager the screen is left as it was.
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                Audio143095.syncPlayerPlaylist(activity, activity.playlist);
                Audio143095.refreshList(activity, activity.getListView());
                Audio143095.updateModeIcons(activity);
                // Writes the playlist back with the modes just applied.
                activity.savePlaylist();
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
                Audio143095.refreshesPlaybackUi();
                activity.updatePlaybackUi();
                Audio143095.tracksSeekPosition();
                // A paused player starts the auto-hide helper, as the Paused broadcast does.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    Audio143095.startAutoHide(activity);
                }
                Audio143095.notifiesCacheChanges();
            }
        } else if ("com.CyleRia.AghaniNansyAjram.Audio143095.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // Asks the manager to build the playlist from the resource arrays; its answer comes
            // back as PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
        } else if ("com.CyleRia.AghaniNansyAjram.Audio143095.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same handling as a load, except nothing is saved here, since expandPlaylist already
            // asks the manager to save after expanding.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist expandedPlaylist = Audio143095_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                Audio143095.syncPlayerPlaylist(activity, activity.playlist);
                Audio143095.refreshList(activity, activity.getListView());
                Audio143095.updateModeIcons(activity);
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
                Audio143095.notifiesCacheChanges();
            }
            // The spinner started by expandPlaylist ends here whether or not a playlist arrived.
            activity.hideProgress();
        } else if (!"com.CyleRia.AghaniNansyAjram.Audio143095.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.CyleRia.AghaniNansyAjram.Audio143095.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws for a status name outside PlaylistStatus; only ERROR_EXPANDING
                // ends the spinner, other errors leave it running.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
