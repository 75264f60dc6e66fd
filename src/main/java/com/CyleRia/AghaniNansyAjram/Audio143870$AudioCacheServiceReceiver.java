/*
 * Receives the cache service's broadcasts once updateAfterBind registers it with the activity set,
 * and onStop unregisters and drops it.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts. The activity field is never assigned here, and onReceive
 * does nothing.
 */
public class Audio143870$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio143870 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio143870 audio143870 = activity;
    }
}
