/*
 * Binds Audio143097 to the audio cache service: on connect it stores the service, sets
 * serviceStarted and switches the service to this activity's own cache file; on disconnect it
 * clears the flag and unbinds through the activity.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
    final Audio143097 activity;

    CacheServiceConnection3(Audio143097 audio143097) {
        activity = audio143097;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.serviceStarted = true;
        // Needs the service field set first; this file name keeps Audio143097's records apart from
        // Audio143098's, which switches the same service to a different file.
        activity.audioCacheService.switchCache("Audio143097_cache.dat");
        Audio143097.getListPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.serviceStarted = false;
        Audio143097.unbindCacheService(activity);
        Audio143097.getListPosition();
    }
}
