/*
 * Stores the bound cache service on Audio143878, sets cacheReady and switches the service to that
 * screen's cache file; a disconnect clears both. The cast throws ClassCastException unless the
 * binder is a ServiceBinder that holds an AudioCacheService.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio143878 to the cache service and points it at the screen's own cache file.
 */
final class PlaylistServiceConnection implements ServiceConnection {
	final Audio143878 player;

	PlaylistServiceConnection(Audio143878 player) {
		this.player = player;
	}

	public final void onServiceConnected(ComponentName className, IBinder service) {
		player.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		player.cacheReady = true;
		// Each screen keeps its own cache file by name.
		player.audioCacheService.switchCache("Audio143878_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName className) {
		player.cacheReady = false;
		player.audioCacheService = null;
	}
}
