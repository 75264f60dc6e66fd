package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcast updates from the audio cache service.
 */
public class Audio143091$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Field is not set by any shown constructor.
     */
    Audio143091 activity;
    

    /**
     * All cache broadcasts are ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
