package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Events for cache service.
final class CacheServiceConnectionB implements ServiceConnection {

	final Audio143139 activity;

	CacheServiceConnectionB (Audio143139 activity_) {
		activity = activity_;
	}

	// Executed after link to cache service established.
	@Override
	public final void onServiceConnected (ComponentName name, IBinder binder) {
		activity.audioCacheService = (AudioCacheService) ( (ServiceBinder) binder).getService();
		activity.serviceConnected = true;

		// Each activity keeps its own cache file, picked by name.
		activity.audioCacheService.switchCache ("Audio143139_cache.dat");
		Audio143139.getTag();
	}

	// Excecuted if cache service is disconnected.
	@Override
	public final void onServiceDisconnected (ComponentName name) {
		activity.serviceConnected = false;
		// On disconnect the list is refreshed so it no longer shows cache states.
		activity.refreshForegroundList();
		Audio143139.getTag();
	}
}
