/*
 * Connects Audio143089 to the audio service and makes the activity and service agree on a
 * playlist. On connect it stores the service, sets serviceConnected, and refreshes the controls
 * and play state; it calls resumePlayback when the service is Paused. It then adopts the service's
 * playlist if it has the same tracks, or hands over the activity's playlist if the service has
 * none. On first creation it restores list position and scroll, and finishConnect always runs
 * last. Disconnection only clears the flag.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {

    final Audio143089 activity;

    PlayerServiceConnection(Audio143089 activity) {
        this.activity = activity;
    }

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceConnected = true;
		
        // Query AudioService state and restore our activity state.
        activity.updateControls();
        
		Audio143089.refreshPlayState();

		// A paused service makes the current time blink as soon as the activity connects.
		if (activity.audioService.getState() == PlayerState.Paused) {
			Audio143089.resumePlayback(activity);
        }

        if (activity.playlist != null && activity.audioService != null) {
	        final Playlist socketList = activity.audioService.getPlaylist();
	
	        // A non-empty service playlist with different tracks is neither adopted nor replaced,
	        // so each side keeps its own list.
	        if (socketList != null && socketList.size() != 0) {
	            // The service already has a playlist; adopt it if it matches ours.
	        	if (activity.playlist.hasSameTracks(socketList)) {
	            	// After this, the activity, the service and the adapter all hold the same
	            	// playlist object.
	            	activity.playlist = socketList;

	            	activity.audioService.notifyPlaylistChanged();
	            	
	            	activity.audioService.setResumeEnabled(Audio143089.getPlaylistState());

	            	Audio143089.getPlaylistState();

	                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
	
	                if (adapter != null) {
	                    adapter.setPlaylist(socketList);
	                }
	            }
	        } else {
	            // Hand our playlist to the service.
	        	activity.audioService.setPlaylist(activity.playlist);
	        	
	        	activity.audioService.notifyPlaylistChanged();
	        	activity.audioService.setResumeEnabled(Audio143089.getPlaylistState());
	        }

        	Audio143089.getPlaylistState();

	        if (activity.firstCreate) {
	        	Audio143089.restoreListPosition(activity);

	        	Audio143089.restoreScroll(activity);
	        }
        }

        Audio143089.finishConnect(activity);
    }

    @Override
	public final void onServiceDisconnected(ComponentName className) {
       	activity.serviceConnected = false;
    }

}
