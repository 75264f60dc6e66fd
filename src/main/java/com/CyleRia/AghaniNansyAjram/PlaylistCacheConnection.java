/*
 * Binds Audio143089 to the cache service. On connect it takes the service from the binder, sets
 * cacheBound and switches the service to this screen's own cache file. On disconnect it clears
 * cacheBound and resets the binding. Both callbacks end with Audio143089.getPlaylistState.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistCacheConnection implements ServiceConnection {

    final Audio143089 activity;

    PlaylistCacheConnection(Audio143089 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheBound = true;

		// Set this as our cache.
        activity.cacheService.switchCache("Audio143089_cache.dat");
        
        Audio143089.getPlaylistState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        activity.cacheBound = false;
        
        Audio143089.resetCacheBinding(activity);

        Audio143089.getPlaylistState();
    }

}
