/*
 * Connects an Audio143863 activity to the audio cache service. On connect it stores the service
 * from the ServiceBinder, sets cacheServiceBound and switches the service to this activity's own
 * cache file. On disconnect it clears the flag and hands control to onAudioCacheDisconnected.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {
    final Audio143863 activity;

    CacheServiceConnectionAlt(Audio143863 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.cacheServiceBound = true;
        this.activity.audioCacheService.switchCache("Audio143863_cache.dat");
        Audio143863.getPlaybackMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.cacheServiceBound = false;
        Audio143863.onAudioCacheDisconnected(this.activity);
        Audio143863.getPlaybackMode();
    }
}
