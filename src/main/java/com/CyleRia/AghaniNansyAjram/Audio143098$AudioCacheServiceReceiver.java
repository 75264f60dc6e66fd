/*
 * Receives the cache service's broadcasts once runPendingCallback registers it; onReceive acts on
 * none, and onStop unregisters it.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143098$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Never assigned here.
	 */
	Audio143098 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// cache service broadcasts need no handling here
	}

}
