package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the audio cache service, but onReceive does no work beyond the debug
 * flag.
 */
public class Audio143137$AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * Called when the audio cache service sends a broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Audio143137.debugCache();
    }

    Audio143137 activity;
}
