/*
 * Reacts to broadcasts from the playlist manager by installing its newly loaded or expanded
 * playlist in the activity. Before the swap, it reads the user's repeat and shuffle modes and
 * checks whether the service is on the old local list. It then applies those modes to the new list
 * and syncs the playing track through updatePlaylistState. After refreshing the list and
 * indicators, it hands the list to the service when the lists were the same. A not-loaded result
 * triggers expansion, and the expansion result or its error later hides the refresh spinner.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143866$PlaylistManagerReceiver extends BroadcastReceiver {
  /**
   * Activity whose playlist, service and views every branch reads and replaces.
   */
  final Audio143866 activity;
  
  public Audio143866$PlaylistManagerReceiver(Audio143866 activity) {
    this.activity = activity;
  }

  /**
   * Applies playlists produced by the manager and restores the user's repeat and shuffle modes
   * onto them.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.CyleRia.AghaniNansyAjram.Audio143866.PlaylistManager.broadcast.PLAYLIST_LOADED"
        .equals(action)) {
      // Must be computed before the local playlist is replaced, since it compares the service list
      // with the previous local one.
      boolean samePlaylist = true;
      // samePlaylist is false with no service, or when the service plays a list not containing the
      // current local one. A null service playlist counts as the same.
      if (activity.audioService == null || activity.audioService.getPlaylist() != null &&
          !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
        // No service, or playing a different playlist
        samePlaylist = false;
      }
      // Modes are read from the activity before the swap and then applied, so the new list keeps
      // them.
      RepeatMode repeatMode = activity.getRepeatMode();
      PlaylistMode playlistMode = activity.getPlaylistMode();
      Playlist tempPlaylist = Audio143866_PlaylistManager.getCurrentPlaylist();
      if (tempPlaylist != null) {
        activity.playlist = tempPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);
        // Runs before the list refresh so the current index copied from the service is in place
        // when rows are drawn.
        updatePlaylistState();
        activity.updateListAdapter(activity.getListView());
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
        // Saved again because loading can alter the list.
        activity.savePlaylist();  // playlist may have changed
        if (samePlaylist) {
          // audioService cannot be null here, because samePlaylist is false whenever there is no
          // service.
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.notifyPlaylistChanged();
        }
        activity.updateSeekBar();
        // A paused service gets the progress updater started, matching what the service receiver
        // does on Paused.
        if (activity.audioService != null && activity.isPlaylistPlaying()) {
          if (activity.audioService.getState() == PlayerState.Paused) {
            if (activity.progressUpdater != null) {
              activity.progressUpdater.start();
            }
          }
        }
      }
    } else if ("com.CyleRia.AghaniNansyAjram.Audio143866.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        .equals(action)) {
      // No saved copy is available, so the list is rebuilt from resources.
      activity.expandPlaylist();
    } else if ("com.CyleRia.AghaniNansyAjram.Audio143866.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
        .equals(action)) {
      boolean samePlaylist = true;
      if (activity.audioService == null || activity.audioService.getPlaylist() != null && 
         !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
        // No service, or playing a different playlist
        samePlaylist = false;
      }
      RepeatMode repeatMode = activity.getRepeatMode();
      PlaylistMode playlistMode = activity.getPlaylistMode();
      // Same installation steps as for a loaded list, without the save and the paused-state check.
      Playlist tempPlaylist = Audio143866_PlaylistManager.getCurrentPlaylist();
      if (tempPlaylist != null) {
        activity.playlist = tempPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);
        updatePlaylistState();
        activity.updateListAdapter(activity.getListView());
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
        if (samePlaylist) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.notifyPlaylistChanged();
        }
      }
      // Hidden even when the manager returned no playlist, so the spinner is turned off after
      // every expansion broadcast.
      activity.hideRefreshProgress();
    } else if ("com.CyleRia.AghaniNansyAjram.Audio143866.PlaylistManager.broadcast.PLAYLIST_SAVED"
        .equals(action)) {
    } else if ("com.CyleRia.AghaniNansyAjram.Audio143866.PlaylistManager.broadcast.ERROR"
        .equals(action)) {
      String statusName = intent.getStringExtra(
          "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS");
      // A missing status extra is ignored, which leaves the spinner as it is.
      if (statusName != null) {
        // valueOf throws for an unknown status name. Only ERROR_EXPANDING needs handling, to stop
        // the spinner.
        PlaylistStatus status = PlaylistStatus.valueOf(statusName);
        switch (status) {
        case ERROR_EXPANDING:
          activity.hideRefreshProgress();
          break;
        default:
          break;
        }
      }
    }
  }

  /**
   * Moves the service's current track and state onto the new local playlist, then hands that
   * playlist to the service. It returns early, without the handover, when the lists differ and the
   * service list is not contained in the local one.
   */
  private void updatePlaylistState() {
    // Without a service or a local list, nothing is handed over.
    if (activity.audioService != null && activity.playlist != null) {
      Playlist serviceList = activity.audioService.getPlaylist();
      if (serviceList != null) {
        // This always precedes the isEqualTo call, so any reordering should keep it first.
        Playlist.prepareComparison();
        if (!serviceList.isEqualTo(activity.playlist)) {
          // Lists are different
          if (!serviceList.isSamePlaylist(activity.playlist)) {
            return;
          }
          // Update local playlist with track currently in service list
          int newIndex = serviceList.getCurrentIndex();
          // An index that no longer points at the playing item is recomputed by item, then by key.
          // -1 leaves the local index unchanged.
          if (newIndex == -1 ||
              !AudioItem.isSame(serviceList.getItem(newIndex),
                  activity.audioService.getCurrentItem())) {
            // Look up new location of track
            AudioItem currentItem = activity.audioService.getCurrentItem();
            if (currentItem != null) {
              newIndex = activity.playlist.indexOf(currentItem);
              if (newIndex == -1) {
                newIndex = activity.playlist.indexOfUri(currentItem.getUri());
              }
            } else {
              newIndex = -1;
            }
          }
          // An index of -1, or one outside the local list, leaves the local current index as it
          // was.
          if (activity.playlist.isValidIndex(newIndex)) {
            activity.playlist.setCurrentIndex(newIndex);
          }
        }
        // Runs for equal lists too, so the local list takes the service's player state whether or
        // not the lists matched.
        activity.playlist.setPlayerState(activity.audioService.getState());
      }

      // Set new playlist and reset
      activity.audioService.setPlaylist(activity.playlist);
      activity.audioService.notifyPlaylistChanged();
    }
  }
}
