/*
 * Tracks the binding for Audio143147. Connecting stores the service, marks it bound and picks its
 * cache file; disconnecting marks it unbound and calls clearCacheState. Both paths end by calling
 * Audio143147.getPlayMode.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Listener for when connecting to AudioCacheService. */
final class CacheServiceConnection15 implements ServiceConnection {
	final Audio143147 audio;

	CacheServiceConnection15(Audio143147 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The service runs in our own process, so its binder hands
		// out the service object directly.
		audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		// Set before switchCache, so the flag is already true during that call.
		audio.cacheServiceBound = true;

		// Must run after cacheService is assigned; the file name selects this activity's cache.
		audio.cacheService.switchCache("Audio143147_cache.dat");

		// Called once the bound flag has been updated; its result is not kept.
		Audio143147.getPlayMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// This is called when the connection with the service has been
		// unexpectedly disconnected -- that is, its process crashed.
		audio.cacheServiceBound = false;

		// Cached states are cleared once the service is gone, because nothing can keep them
		// current.
		audio.clearCacheState();

		Audio143147.getPlayMode();
	}
}
