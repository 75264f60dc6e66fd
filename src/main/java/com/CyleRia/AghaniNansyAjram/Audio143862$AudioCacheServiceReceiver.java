/*
 * Cache-service broadcast receiver registered by finishServiceSetup; onReceive ignores every
 * broadcast, and its activity field is assigned after construction.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143862$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio143862 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Nothing to do here.
	}
}
