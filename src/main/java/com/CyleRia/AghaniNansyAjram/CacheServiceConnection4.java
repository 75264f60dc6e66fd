/*
 * Links the player activity to the cache service. On connect it takes the service from the binder,
 * marks it bound and points it at the player's own cache file. On disconnect it clears the bound
 * flag and hands control to the player's disconnect handler.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
    final Audio143101 player;

    CacheServiceConnection4(Audio143101 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires the binder to be a ServiceBinder; any other binder type throws
        // ClassCastException here.
        ServiceBinder binder = (ServiceBinder) service;
        player.audioCacheService = (AudioCacheService) binder.getService();
        player.cacheServiceBound = true;
        player.audioCacheService.switchCache("Audio143101_cache.dat");
        Audio143101.getPlaybackMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The flag is cleared before the handler runs, so the handler already sees the service as
        // unbound.
        player.cacheServiceBound = false;
        Audio143101.onCacheDisconnected(player);
        Audio143101.getPlaybackMode();
    }
}
