/*
 * Binds Audio143105 to the cache service. On connect it stores the service, sets serviceReady and
 * switches the service to the "Audio143105_cache.dat" cache. On disconnect it clears both, so
 * readers of audioCacheService must allow for null.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryCacheServiceConnection implements ServiceConnection {
    final Audio143105 activity;

    SecondaryCacheServiceConnection(Audio143105 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.serviceReady = true;
        // The cache is switched immediately after binding, so later calls from this activity use
        // the cache named here.
        activity.audioCacheService.switchCache("Audio143105_cache.dat");
        Audio143105.isEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceReady = false;
        activity.audioCacheService = null;
        Audio143105.isEnabled();
    }
}
