/*
 * Connects an Audio143862 activity to the audio cache service. On connect it takes the service
 * from the ServiceBinder, marks it bound and switches it to the activity's own cache file. On
 * disconnect it clears the bound flag and lets the activity react through
 * onAudioCacheDisconnected.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10 implements ServiceConnection {
    final Audio143862 activity;

    CacheServiceConnection10(Audio143862 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.serviceBound = true;
        this.activity.audioCacheService.switchCache("Audio143862_cache.dat");
        Audio143862.getPlaybackMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceBound = false;
        Audio143862.onAudioCacheDisconnected(this.activity);
        Audio143862.getPlaybackMode();
    }
}
