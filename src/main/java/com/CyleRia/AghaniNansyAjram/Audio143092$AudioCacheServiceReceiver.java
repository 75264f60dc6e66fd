/*
 * Receives the cache service's broadcasts for the activity; onReceive takes no action on any of
 * them.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * bindCacheService creates this receiver, sets the activity field and registers it; onStop
 * unregisters it.
 */
public class Audio143092$AudioCacheServiceReceiver extends BroadcastReceiver{
    Audio143092 activity;

    @Override
	public void onReceive(Context context, Intent intent) {
    }
}
