/*
 * Adopts the playlist published by the playlist manager for Audio143088 after a LOADED or EXPANDED
 * broadcast: it keeps the modes stored by the activity, hands the playlist to the service and
 * redraws the list. A NOT_LOADED broadcast falls back to an expansion, and of the error statuses
 * only ERROR_EXPANDING ends the refresh progress. onStart registers it and onStop unregisters it,
 * so these results reach the activity only while it is started.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Adopts playlists from the playlist manager, reapplying the saved repeat and shuffle modes and
 * syncing the service.
 */
public class Audio143088$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio143088 activity;
	
	public Audio143088$PlaylistManagerReceiver(Audio143088 activity) {
		super();
		this.activity = activity;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CyleRia.AghaniNansyAjram.Audio143088.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        			// Worked out before the playlist is replaced: a service with no playlist, or
        			// with the same one, counts as playing the old playlist.
        			boolean playingOldPlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null ? true : activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
        			// The modes are read from preferences before the swap, so the user's choice
        			// wins over whatever modes the manager's playlist carries.
        			RepeatMode repeatMode = activity.getRepeatMode();
        			PlaylistMode playlistMode = activity.getPlaylistMode();
    		    	Playlist p = Audio143088_PlaylistManager.getCurrentPlaylist();
    		    	// If the manager holds no playlist, the broadcast changes nothing.
    		    	if (p != null) {
    		    		activity.playlist = p;
    					activity.playlist.setRepeatMode(repeatMode);
    					activity.playlist.setPlaylistMode(playlistMode);
    					// syncServicePlaylist carries the service's current track over when the
    					// service already held the same playlist.
    					activity.syncServicePlaylist(activity.playlist);
    		            activity.refreshListView(activity.getListView());
    		            activity.updateShuffleIndicator(activity.getPlaylistMode());
    		            activity.updateRepeatIndicator(activity.getRepeatMode());
    		            // Only a loaded playlist is saved back; an expanded one was already saved
    		            // by the manager.
    		            activity.savePlaylist();
    		            // Uses the flag taken before the swap, so the service gets the new
    		            // playlist only if it had none or was on this screen's previous one.
    		            if (playingOldPlaylist) {
    		            	activity.audioService.setPlaylist(activity.playlist);
    		            	activity.audioService.notifyPlaylistChanged();
    		            }
    		            activity.updateControls();
    		            
    		            if (activity.audioService != null) {
    		            	if (activity.isPlayingOurPlaylist()) {
        		            	// A paused player of this playlist makes the time blink again, as
        		            	// on a Paused broadcast.
        		            	if (activity.audioService.getState() == PlayerState.Paused) {
    					            if (activity.loadingIndicator != null) {
    					            	activity.loadingIndicator.start();
    					            }
        		            	}
    		            	}
    		            }
    		    	}
        } else if ("com.CyleRia.AghaniNansyAjram.Audio143088.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// A playlist that could not be loaded is rebuilt by expanding it.
        	activity.expandPlaylist();
        } else if ("com.CyleRia.AghaniNansyAjram.Audio143088.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        			// Same adoption as for a loaded playlist, but without saving back or
        			// refreshing the controls.
        			boolean playingOldPlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null ? true : activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
        			RepeatMode repeatMode = activity.getRepeatMode();
        			PlaylistMode playlistMode = activity.getPlaylistMode();
    		    	Playlist p = Audio143088_PlaylistManager.getCurrentPlaylist();
    		    	if (p != null) {
    		    		activity.playlist = p;
    					activity.playlist.setRepeatMode(repeatMode);
    					activity.playlist.setPlaylistMode(playlistMode);
    					activity.syncServicePlaylist(activity.playlist);
    		            activity.refreshListView(activity.getListView());
    		            activity.updateShuffleIndicator(activity.getPlaylistMode());
    		            activity.updateRepeatIndicator(activity.getRepeatMode());
    		            if (playingOldPlaylist) {
    		            	activity.audioService.setPlaylist(activity.playlist);
    		            	activity.audioService.notifyPlaylistChanged();
    		            }
    		    	}
    			// Hidden whether or not a playlist was available, ending the progress that
    			// expandPlaylist showed.
    			activity.hideProgressAction();
        } else if ("com.CyleRia.AghaniNansyAjram.Audio143088.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.CyleRia.AghaniNansyAjram.Audio143088.PlaylistManager.broadcast.ERROR".equals(action)) {
        	String error = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS");
        	// A broadcast without a status is ignored.
        	if (error != null) {
        		// valueOf throws on an unknown status name; only an expansion error hides the
        		// progress.
        		PlaylistStatus status = PlaylistStatus.valueOf(error);
        		switch(status) {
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
