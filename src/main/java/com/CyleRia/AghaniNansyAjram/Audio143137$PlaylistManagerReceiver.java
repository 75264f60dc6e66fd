/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded playlist
 * replaces the activity's playlist, takes the repeat and playlist modes from preferences, is
 * handed to the audio service and redrawn in the list. A not-loaded result starts an expansion
 * instead, and an expansion error hides the refresh spinner. Like the other receivers it works on
 * the activity's fields directly and is registered only between onStart and onStop.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143137$PlaylistManagerReceiver extends BroadcastReceiver {

    public Audio143137$PlaylistManagerReceiver(Audio143137 activity)
    {
         this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        // Computed before the playlist is replaced: true when the service exists and either has no
        // playlist or holds the activity's current one, so the new list is pushed only to a
        // service that was following this screen.
        boolean flag = activity.audioService != null && ((activity.audioService.getPlaylist() == null) ? true : (
                activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
        if("com.CyleRia.AghaniNansyAjram.Audio143137.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s))
        {
            // The modes come from preferences rather than from the loaded list, so the user's
            // latest choice overrides whatever the stored playlist carried.
            RepeatMode repeatmode = activity.getRepeatMode();
            PlaylistMode playlistmode = activity.getPlaylistMode();
            Playlist playlist1 = Audio143137_PlaylistManager.getCurrentPlaylist();
            if(playlist1 != null)
            {
                activity.playlist = playlist1;
                activity.playlist.setRepeatMode(repeatmode);
                activity.playlist.setPlaylistMode(playlistmode);
                // syncServicePlaylist copies the service's current index and state into the new
                // list before it is drawn.
                Audio143137.syncServicePlaylist(activity, activity.playlist);
                Audio143137.updateList(activity, activity.getListView());
                Audio143137.updateModeIndicators(activity);
                // Only after a load is the playlist saved here; an expansion was already asked to
                // save its own result through SAVE_AFTER_EXPANDING.
                activity.savePlaylist();
                if(flag)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
                Audio143137.debugPlayback();
                activity.updateSeekBar();
                Audio143137.debugPosition();
                // When the service is paused on this playlist the elapsed time starts blinking,
                // matching what the audio receiver does for a Paused broadcast.
                if(activity.audioService != null && activity.isServicePlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused)
                    Audio143137.startTimeBlink(activity);
                Audio143137.debugCache();
            }
        } else
        if("com.CyleRia.AghaniNansyAjram.Audio143137.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s))
            activity.expandPlaylist();
        else
        if("com.CyleRia.AghaniNansyAjram.Audio143137.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s))
        {
            RepeatMode repeatmode1 = activity.getRepeatMode();
            PlaylistMode playlistmode1 = activity.getPlaylistMode();
            Playlist playlist3 = Audio143137_PlaylistManager.getCurrentPlaylist();
            if(playlist3 != null)
            {
                activity.playlist = playlist3;
                activity.playlist.setRepeatMode(repeatmode1);
                activity.playlist.setPlaylistMode(playlistmode1);
                Audio143137.syncServicePlaylist(activity, activity.playlist);
                Audio143137.updateList(activity, activity.getListView());
                Audio143137.updateModeIndicators(activity);
                if(flag)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
                Audio143137.debugCache();
            }
            // Hidden even when no playlist came back, so a finished expansion never leaves the
            // spinner running.
            activity.hideRefreshProgress();
        } else
        if(!"com.CyleRia.AghaniNansyAjram.Audio143137.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s) && "com.CyleRia.AghaniNansyAjram.Audio143137.PlaylistManager.broadcast.ERROR".equals(s))
        {
            // Only the ERROR action reaches here; PLAYLIST_SAVED is skipped. valueOf throws for a
            // status name outside PlaylistStatus, and only ERROR_EXPANDING leads to any action.
            String s1 = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS");
            if(s1 != null)
            {
                PlaylistStatus playliststatus = PlaylistStatus.valueOf(s1);
                switch(playliststatus)
                {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                }
            }
        }	
    }

    final Audio143137 activity;
}
