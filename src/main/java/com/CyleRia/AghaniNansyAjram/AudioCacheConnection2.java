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
        this.audio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        this.audio.cacheBound = true;
        // The cache index is loaded from a fixed file name as soon as the cache service binds.
        this.audio.cacheService.switchCache("Audio143095_cache.dat");
        Audio143095 audio2 = this.audio;
        Audio143095.access$4800();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // cacheService is not cleared here; only cacheBound changes before access$7800 runs.
        this.audio.cacheBound = false;
        Audio143095.access$7800(this.audio);
        Audio143095 audio2 = this.audio;
        Audio143095.access$4800();
    }
}
