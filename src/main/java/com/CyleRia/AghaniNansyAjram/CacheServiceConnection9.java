package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Listener for when connecting to AudioCacheService. */
final class CacheServiceConnection9 implements ServiceConnection {
	final Audio143148 audio;

	CacheServiceConnection9(Audio143148 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The service runs in our own process, so its binder hands
		// out the service object directly.
		audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		audio.cacheServiceBound = true;

		// Must run after cacheService is assigned; the file name selects this activity's cache.
		audio.audioCacheService.switchCache("Audio143148_cache.dat");

		Audio143148.getPlayMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// This is called when the connection with the service has been
		// unexpectedly disconnected -- that is, its process crashed.
		audio.cacheServiceBound = false;

		// Cached states are cleared once the service is gone, because nothing can keep them
		// current.
		audio.clearCacheState();

		Audio143148.getPlayMode();
	}
}
