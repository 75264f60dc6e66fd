/*
 * Receives the cache service broadcasts that bindCacheService registers it for, holding the
 * activity set on it there, and takes no action on them.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143087$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio143087 activity;
			
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
