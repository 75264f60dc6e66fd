package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Events for cache service.
final class CacheServiceConnection7 implements ServiceConnection {

	final Audio143137 activity;

	CacheServiceConnection7 (Audio143137 activity_) {
		activity = activity_;
	}

	// Executed after link to cache service established.
	@Override
	public final void onServiceConnected (ComponentName name, IBinder binder) {
		activity.cacheService = (AudioCacheService) ( (ServiceBinder) binder).getService();
		activity.serviceReady = true;

		// Each activity keeps its own cache file, picked by name.
		activity.cacheService.switchCache ("Audio143137_cache.dat");

		Audio143137.getTag();
	}

	// Excecuted if cache service is disconnected.
	@Override
	public final void onServiceDisconnected (ComponentName name) {
		activity.serviceReady = false;
		// On disconnect the list is refreshed so it no longer shows cache states.
		activity.refreshForegroundList();
		Audio143137.getTag();
	}
}
