/*
 * Binds the Audio143092 screen to an AudioCacheService, storing the service and setting
 * cacheActive on connect and clearing both on disconnect.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2
        implements ServiceConnection {

    final Audio143092 activity;

    CacheServiceConnection2(Audio143092 activity) {

        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {

        // The cast requires the binder to be a ServiceBinder.
        activity.cacheService =
                (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheActive = true;

        // This file name ties the cache to this screen, while Audio143094 uses its own file, so
        // the two keep separate entries.
        activity.cacheService.switchCache("Audio143092_cache.dat");

        Audio143092 audio143092 = activity;
        Audio143092.isEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {

        activity.cacheActive = false;
        activity.cacheService = null;

        Audio143092 audio143092 = activity;
        Audio143092.isEnabled();
    }
}
