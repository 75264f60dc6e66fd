/*
 * Receives the cache service binding for the activity. On connect it stores the service, marks it
 * bound and switches it to this activity's cache file. On disconnect it clears the bound flag and
 * updates the connection UI.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection11 implements ServiceConnection {
    final Audio143866 audio;

    CacheServiceConnection11(Audio143866 audio143866) {
        this.audio = audio143866;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.audio.cacheServiceBound = true;
        // This must follow the assignment above, since it calls the service just stored.
        this.audio.audioCacheService.switchCache("Audio143866_cache.dat");
        Audio143866.getStartPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.audio.cacheServiceBound = false;
        Audio143866.updateCacheConnectionUi(this.audio);
        Audio143866.getStartPosition();
    }
}
