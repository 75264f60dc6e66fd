/*
 * Binds the activity to the audio cache service: on connect it stores the service, marks it bound
 * and switches it to this screen's cache file; on disconnect it clears the flag and lets the
 * activity react.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {
    final Audio143141 activity;
    
    CacheServiceConnection8(Audio143141 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;
        // switchCache runs on every connect, so a reconnect selects the same file again.
        activity.audioCacheService.switchCache("Audio143141_cache.dat");
        Audio143141.getCurrentIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        Audio143141.onCacheDisconnected(activity);
        Audio143141.getCurrentIndex();
    }
}
