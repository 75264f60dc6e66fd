/*
 * Ties the cache service's lifetime to Audio143146: on connect the screen gets the service and a
 * bound flag, and the service is pointed at this screen's cache file; on disconnect both are
 * cleared again.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio143146 to the cache service and switches it to the screen's own cache file.
 */
final class AudioCacheServiceConnection implements ServiceConnection {
    final Audio143146 activity;

    AudioCacheServiceConnection(Audio143146 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast fails unless the binder is a ServiceBinder holding an AudioCacheService.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;
        // Each screen keeps separate cache data under its own file name.
        activity.audioCacheService.switchCache("Audio143146_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        activity.audioCacheService = null;
    }
}
