/*
 * Binds Audio143104 to the cache service. On connect it stores the service, sets playbackActive
 * and switches the service to the "Audio143104_cache.dat" cache. On disconnect it clears both, so
 * any code that reads audioCacheService must allow for null.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
    final Audio143104 activity;

    CacheServiceConnection5(Audio143104 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.playbackActive = true;
        // The cache is switched right after binding, so later calls from this activity act on the
        // cache named here.
        activity.audioCacheService.switchCache("Audio143104_cache.dat");
        Audio143104.isEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.playbackActive = false;
        activity.audioCacheService = null;
        Audio143104.isEnabled();
    }
}
