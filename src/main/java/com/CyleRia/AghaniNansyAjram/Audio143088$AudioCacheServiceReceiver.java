/*
 * Registered by Audio143088.finishConnect for nine AudioCache broadcast actions, with its activity
 * field set right after construction, and unregistered in onStop.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds a reference to the activity; cache broadcasts are ignored.
 */
public class Audio143088$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Set by finishConnect after the no-argument constructor runs.
	 */
	Audio143088 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
