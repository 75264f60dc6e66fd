package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Callbacks for service binding passed to bindService().
 */
final class PlayerServiceConnection4 implements ServiceConnection
{
    /**
     * Current Audio143107 activity parent.
     */
    final Audio143107 activity;

    /**
     * Initialize new PlayerServiceConnection.
     *
     * @param parent parent Audio143107 activity
     */
    PlayerServiceConnection4(final Audio143107 parent)
    {
        activity = parent;
    }

    /**
     * The service has to be stored and flagged as bound before the seek bar update reads it.
     */
    @Override
    public final void onServiceConnected(final ComponentName className,
                                         final IBinder s)
    {
		Playlist currentPlaylist;

		activity.audioService = (AudioService) ((ServiceBinder) s).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		Audio143107.logStatus();
    // The shuffle button is set up again only when reconnecting to a paused player.
    if (activity.audioService.getState() == PlayerState.Paused){
    	activity.setupShuffleButton();
    }
    // If we have a playlist and an active audio service, see whether we need
    // to switch the service's playlist to the local one.
    if (activity.playlist != null && activity.audioService != null)
    {
      // Get the current service playlist.
      currentPlaylist = activity.audioService.getPlaylist();
      // If there is no current service playlist or it is empty, set the local
      // playlist in the service.
      if (currentPlaylist == null || currentPlaylist.size() == 0)
      {
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.notifyPlaylistChanged();
        activity.audioService.setResumeEnabled(activity.getDisplayResource());
      }
      // Otherwise replace the local playlist with the service one where
      // needed and reset the display adapter with its items.
      else
      {
        // A playlist the service already holds takes over the local one only when
        // hasSameTracks says so, so an active queue is not lost.
        if (activity.playlist.hasSameTracks(currentPlaylist))
        {
          activity.playlist = currentPlaylist;
          activity.audioService.notifyPlaylistChanged();
          activity.audioService.setResumeEnabled(activity.getDisplayResource());
          // Synchronize display adapter with playlist.
          activity.getDisplayResource();
          final PlaylistAdapter adapter =
            (PlaylistAdapter) activity.getListAdapter();
          if (adapter != null)
          {
						// The adapter is pointed at the new playlist so its rows match what the
						// service plays.
						adapter.setPlaylist(currentPlaylist);
          }
        }
      }
      // Update list display if applicable.
      activity.getDisplayResource();
      // A pending refresh runs only after the playlists have been synced, then scrolls to the
      // current item.
      if (activity.needsListRefresh)
      {
        activity.onZeroPlayList();
        activity.scrollToCurrent();
      }
    }
    // Runs on every connect, even with no local playlist.
    activity.displayNotification();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className)
    {
      // Only the flag is cleared; audioService keeps its stale reference, so callers should check
      // serviceBound.
      activity.serviceBound = false;
    }
}
