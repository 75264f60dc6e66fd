/*
 * Applies playlist manager results to an Audio143107 activity. A loaded or expanded broadcast
 * takes the manager's current playlist and makes it the activity's playlist, keeping the previous
 * repeat and playlist modes. It then refreshes the list and the mode indicators, and pushes the
 * playlist to the bound audio service when the two were in step. A failed load starts an expansion
 * instead. An expansion error only hides the progress indicator. The loaded path also saves the
 * playlist and restores the seek bar and pause blinking.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists produced by the playlist manager service to the activity and to the bound
 * audio service.
 */
public class Audio143107$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio143107 activity;

    /**
     * The activity is captured once, and every branch reads and replaces its playlist and
     * audioService fields.
     */
    public Audio143107$PlaylistManagerReceiver(Audio143107 paramAudio143107)
    {
        this.activity = paramAudio143107;
    }

    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
        // The flag starts true and is cleared when the service must not be switched directly. When
        // it stays true, audioService was non-null at the check.
        boolean syncService = true;
        String str = paramIntent.getAction();
        if ("com.CyleRia.AghaniNansyAjram.Audio143107.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(str))
        {
            // The service is switched directly only when it has no playlist or its playlist
            // matches the old local one. syncServicePlaylist may switch it already.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))
                syncService = false;
            // Read the stored modes before replacing the playlist, because the getters fall back
            // on the current playlist.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            // The new playlist is read from the manager's shared static state, not from the
            // intent.
            Playlist localPlaylist = Audio143107_PlaylistManager.getCurrentPlaylist();
            // A null playlist leaves the old playlist and every control untouched.
            if (localPlaylist != null)
            {
                this.activity.playlist = localPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Audio143107.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio143107.refreshListFor(this.activity, this.activity.getListView());
                Audio143107.updateModeIndicators(this.activity);
                // A freshly loaded playlist is saved again at once.
                this.activity.savePlaylist();
                if (syncService)
                {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.notifyPlaylistChanged();
                }
                Audio143107.logStatus();
                this.activity.updateSeekBar();
                Audio143107.isTraceEnabled();
                // After a reload onto a paused service, blinking is started again so the paused
                // look survives the list refresh.
                if ((this.activity.audioService != null) && (this.activity.isPlayingPlaylist()) && (this.activity.audioService.getState() == PlayerState.Paused))
                    Audio143107.startBlinking(this.activity);
                Audio143107.isCacheLogEnabled();
            }
        }
        else if ("com.CyleRia.AghaniNansyAjram.Audio143107.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(str))
        {
            // With no saved playlist, it is rebuilt from resources instead.
            this.activity.expandPlaylist();
        }
        else if ("com.CyleRia.AghaniNansyAjram.Audio143107.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(str))
        {
            // This check runs before the playlist is replaced, so it compares against the old one.
            // For example, service and activity both on playlist A keeps the flag true, while a
            // service on playlist B clears it.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))
                syncService = false;
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist localPlaylist = Audio143107_PlaylistManager.getCurrentPlaylist();
            if (localPlaylist != null)
            {
                // The expanded path mirrors the loaded one but skips the immediate save and the
                // seek bar and blinking updates.
                this.activity.playlist = localPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Audio143107.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio143107.refreshListFor(this.activity, this.activity.getListView());
                Audio143107.updateModeIndicators(this.activity);
                if (syncService)
                {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.notifyPlaylistChanged();
                }
                Audio143107.isCacheLogEnabled();
            }
            // The refresh spinner is hidden even when no playlist came back.
            this.activity.hideProgressIndicator();
        }
        else if (!"com.CyleRia.AghaniNansyAjram.Audio143107.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(str)
                && "com.CyleRia.AghaniNansyAjram.Audio143107.PlaylistManager.broadcast.ERROR".equals(str))
        {
            // The status extra holds a PlaylistStatus constant name. A missing extra skips the
            // handling below.
            String str1 = paramIntent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS");
            if (str1 != null)
            {
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant.
                PlaylistStatus localPlaylistStatus = PlaylistStatus.valueOf(str1);
                switch (localPlaylistStatus)
                {
                // Only an expansion failure hides the spinner. Other error statuses leave the
                // indicator as it is.
                case ERROR_EXPANDING:
                    this.activity.hideProgressIndicator();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
