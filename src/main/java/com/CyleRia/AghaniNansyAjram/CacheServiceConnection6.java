package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Callbacks for service binding passed to bindService().
 */
final class CacheServiceConnection6 implements ServiceConnection{
	/**
	 * Current Audio143107 activity parent.
	 */
	final Audio143107 activity;

	/**
	 * Initialize new Cache Service Connection.
	 *
	 * @param parent parent Audio143107 activity
	 */
	CacheServiceConnection6(final Audio143107 parent){
		activity = parent;
	}

	@Override
	public final void onServiceConnected(final ComponentName className,
		final IBinder s){
		// The reference and ready flag are set before switching caches, so later callbacks see a
		// usable service.
		activity.cacheService = (AudioCacheService) ((ServiceBinder) s).getService();
		activity.serviceReady = true;
		// Every connect points the service at this activity's own cache file.
		activity.cacheService.switchCache("Audio143107_cache.dat");
		activity.getDisplayResource();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className){
		activity.serviceReady = false;
		// On disconnect, phoneInterruptBlock runs before the display is refreshed without the
		// service.
		activity.phoneInterruptBlock();
		activity.getDisplayResource();
	}
}
