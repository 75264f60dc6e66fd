/*
 * Receives the cache service broadcasts that bindCacheService registers it for; that method
 * assigns the activity field right after constructing it.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver holding an activity reference; onReceive currently reads it and does nothing with it.
 */
public class Audio143141$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio143141 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio143141 audioActivity = activity;
	}
}
