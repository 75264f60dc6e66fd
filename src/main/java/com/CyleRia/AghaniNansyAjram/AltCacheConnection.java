/*
 * When the cache service binds, this hands it to an Audio143869, marks it bound and points it at
 * that screen's own cache file. On disconnect it clears the bound flag and the screen's cache
 * state.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheConnection implements ServiceConnection
{
	final Audio143869 audio;
	
	AltCacheConnection(Audio143869 owner)
	{
		this.audio = owner;
	}

	public final void onServiceConnected(ComponentName className, IBinder binder)
	{
		final ServiceBinder b = (ServiceBinder) binder;
		audio.cacheService = (AudioCacheService) b.getService();
		audio.cacheServiceBound = true;
		
		// The file name is tied to this screen, so its cache entries stay apart from the file that
		// Audio143867's connection selects.
		audio.cacheService.switchCache("Audio143869_cache.dat");
		
		Audio143869.getCurrentIndex();
	}

	public final void onServiceDisconnected(ComponentName arg0)
	{
		audio.cacheServiceBound = false;
		// After the service is lost, the cached state held by the screen is dropped along with the
		// bound flag.
		audio.clearCacheState();
		
		Audio143869.getCurrentIndex();
	}
}
