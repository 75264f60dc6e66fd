/*
 * Once bound, it stores the cache service on the player, sets cacheBound, switches the service to
 * Audio143870_cache.dat and calls getPlaybackMode; on disconnect it clears cacheBound, then calls
 * onCacheDisconnected and getPlaybackMode.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// binds the cache service and switches it to this activity's cache file
final class CacheServiceConnection12 implements ServiceConnection {

	CacheServiceConnection12(Audio143870 player) {
		this.player = player;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder service) {
		// The binder must be a ServiceBinder holding an AudioCacheService, or the casts throw.
		player.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		player.cacheBound = true;

		player.audioCacheService.switchCache("Audio143870_cache.dat");

		player.getPlaybackMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		player.cacheBound = false;
		player.onCacheDisconnected();
		player.getPlaybackMode();
	}
	final Audio143870 player;
}
