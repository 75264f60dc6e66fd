/*
 * Receives the cache-service broadcasts that bindCacheService registers it for; onReceive ignores
 * all of them.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143139$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio143139 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
