/*
 * Binds Audio143088 to the cache service. On connect it takes the service from the binder, marks
 * the activity active and points the service at this screen's own cache file. On disconnect it
 * clears the flag and resets the binding. Both callbacks end with Audio143088.getPlaylistState.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheConnection implements ServiceConnection {

    final Audio143088 activity;

    AudioCacheConnection(Audio143088 activity) {
        this.activity = activity;
    }

    @Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.active = true;

        // Set our cache file.
        activity.cacheService.switchCache("Audio143088_cache.dat");
        
		Audio143088.getPlaylistState();
	}

    @Override
	public final void onServiceDisconnected(ComponentName className) {
        activity.active = false;

        // Clean up.
        Audio143088.resetCacheBinding(activity);
        
		Audio143088.getPlaylistState();
	}

}
