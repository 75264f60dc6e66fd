/*
 * Binds Audio143098 to the audio cache service: on connect it stores the service, sets
 * serviceStarted and points it at this activity's cache file; on disconnect it clears the flag and
 * unbinds through the activity.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionV2 implements ServiceConnection {
    final Audio143098 activity;

    CacheServiceConnectionV2(Audio143098 audio143098) {
        activity = audio143098;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.serviceStarted = true;
        // Runs after the field is assigned; the name differs from the one Audio143097 uses, so the
        // two activities keep separate cache records.
        activity.cacheService.switchCache("Audio143098_cache.dat");
        Audio143098.getListPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.serviceStarted = false;
        Audio143098.unbindCacheService(activity);
        Audio143098.getListPosition();
    }
}
