/*
 * Keeps the activity reference that bindCacheService assigns; its onReceive takes no action on
 * cache broadcasts.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143094$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio143094 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
