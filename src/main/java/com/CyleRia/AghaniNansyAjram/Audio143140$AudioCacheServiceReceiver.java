/*
 * Receives the audio cache service's broadcasts for the activity, which bindCacheService assigns
 * right after construction.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143140$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio143140 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio143140 audioActivity = activity;
	}
}
