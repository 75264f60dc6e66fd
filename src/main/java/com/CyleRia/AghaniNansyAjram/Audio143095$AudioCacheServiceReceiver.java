/*
 * Gets the cache service's broadcasts once bindCacheService registers it; each broadcast just
 * calls notifiesCacheChanges and ignores its result.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143095$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio143095 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio143095.notifiesCacheChanges();
    }
}
