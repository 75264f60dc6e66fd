/*
 * Receives cache broadcasts for Audio143147 and takes no action on them, leaving both the intent
 * and the activity reference untouched.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds a reference to the activity but no handling logic.
 */
public class Audio143147$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio143147 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		//--- cache broadcasts are received but not acted on ---//
	}
}
