/*
 * Receives the audio cache service's broadcasts for the activity. bindCacheService registers it
 * for nine cache actions, and onStop unregisters it.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143105$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio143105 activity;

    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
        Audio143105.isCacheLogEnabled();
    }
}
