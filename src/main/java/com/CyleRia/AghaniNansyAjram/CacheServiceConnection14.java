/*
 * Keeps Audio143140's audioCacheService and serviceBound in step with the binding: both are set on
 * connect and both are cleared on disconnect. The cache file is chosen only after the service
 * field is filled.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio143140 to the cache service and points it at the screen's own cache file.
 */
final class CacheServiceConnection14
        implements ServiceConnection {

    final Audio143140 activity;

    CacheServiceConnection14(Audio143140 activity) {

        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {

        // Throws ClassCastException if the binder is not a ServiceBinder whose getService returns
        // an AudioCacheService.
        activity.audioCacheService =
                (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;

        // Each screen uses its own file name, so the caches of different screens stay separate.
        activity.audioCacheService.switchCache("Audio143140_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {

        activity.serviceBound = false;
        activity.audioCacheService = null;
    }
}
