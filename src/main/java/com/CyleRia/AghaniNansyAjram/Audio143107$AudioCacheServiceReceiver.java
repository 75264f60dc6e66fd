/*
 * Receives audio cache broadcasts. onReceive reads nothing from the intent and changes no activity
 * state, so these broadcasts never alter the screen.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache broadcasts but does nothing with them apart from a logging check.
 */
public class Audio143107$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio143107 activity;

    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
        Audio143107.isCacheLogEnabled();
    }
}
