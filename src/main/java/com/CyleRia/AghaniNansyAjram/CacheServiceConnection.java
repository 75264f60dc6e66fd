/*
 * For Audio143087: on connect it sets cacheService, then serviceBound, then selects the cache
 * file; on disconnect it clears both, so serviceBound being true here means cacheService is set.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Audio143087 to the cache service and switches it to this playlist's cache file.
 */
final class CacheServiceConnection implements ServiceConnection {

    final Audio143087 activity;

    CacheServiceConnection(Audio143087 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        // Needs cacheService to be assigned first, two lines above.
        activity.cacheService.switchCache("Audio143087_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
        activity.cacheService = null;
    }
}
