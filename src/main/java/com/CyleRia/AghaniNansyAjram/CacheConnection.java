/*
 * Keeps Audio143091's cacheService and cacheReady in step: connecting sets both and then selects
 * the screen's cache file, and disconnecting clears both, so through this class cacheReady is true
 * only while cacheService is set.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Audio143091 to the cache service and switches it to this playlist's cache file.
 */
final class CacheConnection implements ServiceConnection {

    final Audio143091 activity;

    CacheConnection(Audio143091 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheReady = true;
        // Runs after both fields are set; the name is a fixed per-screen file.
        activity.cacheService.switchCache("Audio143091_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheReady = false;
        activity.cacheService = null;
    }
}
