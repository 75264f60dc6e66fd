/*
 * When the cache service binds, this hands it to an Audio143867, sets serviceReady and points the
 * service at that screen's own cache file. On disconnect it clears serviceReady and the screen's
 * cache state.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection2 implements ServiceConnection
{
	final Audio143867 audio;
	
	CacheConnection2(Audio143867 owner)
	{
		this.audio = owner;
	}

	public final void onServiceConnected(ComponentName className, IBinder binder)
	{
		final ServiceBinder b = (ServiceBinder) binder;
		audio.audioCacheService = (AudioCacheService) b.getService();
		audio.serviceReady = true;
		
		// The file name is tied to this screen, so its entries stay apart from the file that
		// Audio143869's connection selects.
		audio.audioCacheService.switchCache("Audio143867_cache.dat");
		
		Audio143867.getCurrentIndex();
	}

	public final void onServiceDisconnected(ComponentName arg0)
	{
		audio.serviceReady = false;
		// After the service is lost, the cached state held by the screen is dropped along with the
		// ready flag.
		audio.clearCacheState();
		
		Audio143867.getCurrentIndex();
	}
}
