/*
 * Connects the Audio143094 screen to an AudioCacheService and keeps the screen's cacheBound flag
 * and mCacheService field in step with the binding.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection
        implements ServiceConnection {

    final Audio143094 activity;

    AltCacheServiceConnection(Audio143094 activity) {

        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {

        // The binder must be a ServiceBinder or the cast throws ClassCastException.
        activity.mCacheService =
                (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheBound = true;

        // This file name keeps this screen's cache apart from Audio143092, which switches to a
        // file of its own.
        activity.mCacheService.switchCache("Audio143094_cache.dat");

        Audio143094 audio143092 = activity;
        Audio143094.isInitialized();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {

        // Both the flag and the reference are reset, so the screen holds no service after it goes
        // away.
        activity.cacheBound = false;
        activity.mCacheService = null;

        Audio143094 audio143092 = activity;
        Audio143094.isInitialized();
    }
}
