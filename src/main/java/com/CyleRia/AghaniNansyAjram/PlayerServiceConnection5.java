package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Handler for events relating to the media player service.
final class PlayerServiceConnection5 implements ServiceConnection {

	final Audio143137 activity;

	PlayerServiceConnection5 (Audio143137 activity_) {
		activity = activity_;
	}

	// This is executed after link to service is established.
	@Override
	public final void onServiceConnected (ComponentName name, IBinder binder) {
		// The binder must be a ServiceBinder whose service is an AudioService, or this cast
		// throws.
		activity.audioService = (AudioService) ( (ServiceBinder) binder).getService();
		activity.serviceBound = true;

		activity.updateSeekBar();
		Audio143137.debugPosition();

		if (activity.audioService.getState() == PlayerState.Paused) {
			Audio143137.startTimeBlink (activity);
		}

		if ( (activity.playlist != null) && (activity.audioService != null) ) {
			Playlist playlist = activity.audioService.getPlaylist();
			// A service with no playlist or an empty one takes this activity's playlist.
			if ( (playlist == null) || (playlist.size() == 0) ) {
				activity.audioService.setPlaylist (activity.playlist);
				activity.audioService.notifyPlaylistChanged();
				activity.audioService.setResumeEnabled (Audio143137.getTag() );

			} else if ( activity.playlist.hasSameTracks (playlist) ) {
				activity.playlist = playlist;
				activity.audioService.notifyPlaylistChanged();
				activity.audioService.setResumeEnabled (Audio143137.getTag() );
				Audio143137.getTag();

				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist (playlist);
				}
			}
			Audio143137.getTag();
			// Only on first launch is the list refreshed again: it restores its position and may start
			// the first track.
			if (activity.firstLaunch) {
				Audio143137.updateList (activity, activity.getListView() );
				Audio143137.clearFirstLaunch (activity);
			}
		}
		// The cache service is bound after the player is set up, so the sync tasks see both.
		activity.bindCacheService();
	}

	@Override
	public final void onServiceDisconnected (ComponentName name) {
		activity.serviceBound = false;
	}
}
