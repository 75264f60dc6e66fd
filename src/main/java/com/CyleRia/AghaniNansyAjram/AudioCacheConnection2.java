/*
 * Binds the activity to the cache service. On connect it stores the service taken from the binder,
 * marks it bound and points the cache at this activity's own data file. On disconnect it clears
 * the flag and the reference.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheConnection2 implements ServiceConnection {
    final Audio143095 audio;

    AudioCacheConnection2(Audio143095 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast expects a ServiceBinder; any other binder type throws ClassCastException before
        // any field is set.
        this.audio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        this.audio.cacheBound = true;
        this.audio.cacheService.switchCache("Audio143095_cache.dat");
        Audio143095 audio2 = this.audio;
        Audio143095.isFirstRun();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // cacheBound changes before cacheService is cleared.
        this.audio.cacheBound = false;
        this.audio.cacheService = null;
        Audio143095 audio2 = this.audio;
        Audio143095.isFirstRun();
    }
}
