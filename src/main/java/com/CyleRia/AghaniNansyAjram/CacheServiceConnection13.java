package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection13 implements ServiceConnection {
	final Audio143872 player;
	
	CacheServiceConnection13(Audio143872 player) {
		this.player = player;
	}
	
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// Caching becomes enabled only once this service is bound.
		player.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		player.cacheEnabled = true;
		final String cacheFile = "Audio143872_cache.dat";
		// Each screen keeps its own cache file by name.
		player.audioCacheService.switchCache(cacheFile);
		Audio143872.isAutoRefresh();
	}
	
	public final void onServiceDisconnected(ComponentName className) {
		player.cacheEnabled = false;
		// Unbinding clears the enabled flag before the other teardown steps.
		player.audioCacheService = null;
		Audio143872.isAutoRefresh();
	}
}
