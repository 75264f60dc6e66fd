/*
 * Applies the playlist manager's results to the activity: a loaded or expanded playlist replaces
 * the activity's own, a missing one starts an expansion, and a failed expansion clears the refresh
 * spinner. The new playlist is read from the manager's static current playlist, not from the
 * broadcast. The saved repeat and shuffle modes are put on it before the service and the list
 * adapter receive it.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143872$PlaylistManagerReceiver extends BroadcastReceiver {

  final Audio143872 activity;
  
  public Audio143872$PlaylistManagerReceiver(Audio143872 activityInstance) {
    activity = activityInstance;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.CyleRia.AghaniNansyAjram.Audio143872.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Whether the service should be given the new playlist afterwards
      boolean samePlaylist = activity.audioService != null
          && (activity.audioService.getPlaylist() == null
              || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

      // samePlaylist above is computed against the old playlist, before it is replaced, and is
      // also true when the service holds no playlist yet. The modes come from the saved
      // preferences and override any the loaded playlist carries.
      RepeatMode repeatMode = activity.getRepeatMode();
      PlaylistMode playlistMode = activity.getPlaylistMode();
      Playlist playlist = Audio143872_PlaylistManager.getCurrentPlaylist();
      if (playlist != null) {
        activity.playlist = playlist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);
        activity.syncServicePlaylist(activity.playlist);
  	    activity.updateListAdapter(activity.getListView());
        activity.updateIndicators();
        
      	// Only the load path saves the playlist back; the expand path relies on the
      	// SAVE_AFTER_EXPANDING extra that expandPlaylist sends.
      	activity.savePlaylist();
      	
      	if (samePlaylist) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.notifyPlaylistChanged();
      	}
        
        activity.updateSeekBar();
  
        // hideProgress starts the blinking indicator that marks a paused track.
        if (activity.audioService != null && activity.isPlayingPlaylist()
            && activity.audioService.getState() == PlayerState.Paused) {
          activity.hideProgress();
        }
      }
    } else if ("com.CyleRia.AghaniNansyAjram.Audio143872.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        .equals(action)) {
      // No playlist loaded, so expand
      activity.expandPlaylist();
    } else if ("com.CyleRia.AghaniNansyAjram.Audio143872.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
        .equals(action)) {
      // This works like the load branch, except that the playlist is not saved here and the
      // spinner is cleared even when the manager has no playlist.
      boolean samePlaylist = activity.audioService != null
          && (activity.audioService.getPlaylist() == null
              || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

      RepeatMode repeatMode = activity.getRepeatMode();
      PlaylistMode playlistMode = activity.getPlaylistMode();
      Playlist playlist = Audio143872_PlaylistManager.getCurrentPlaylist();
      if (playlist != null) {
        activity.playlist = playlist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);
        activity.syncServicePlaylist(activity.playlist);
        activity.updateListAdapter(activity.getListView());
        activity.updateIndicators();
        
        if (samePlaylist) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.notifyPlaylistChanged();
        }
      }
      // This runs even when no playlist came back, so the refresh spinner that expandPlaylist
      // showed does not stay up.
      activity.hideProgressAction();
    } else if (!"com.CyleRia.AghaniNansyAjram.Audio143872.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        && "com.CyleRia.AghaniNansyAjram.Audio143872.PlaylistManager.broadcast.ERROR".equals(action)) {
      // The STATUS extra is optional; valueOf throws on a name that is not a PlaylistStatus
      // constant.
      String status = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS");
      if (status != null) {
        PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
        switch (playlistStatus) {
        // Only a failed expansion clears the spinner; other errors leave it as it is.
        case ERROR_EXPANDING:
          activity.hideProgressAction();
          break;
        default:
          break;
        }
      }
    }
  }
}
