/*
 * Receiver for the ringtone service's RINGTONE_SET and ERROR broadcasts, registered in onStart and
 * unregistered in onStop; onReceive matches both actions and does nothing for either.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143862$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio143862 activity;

	public Audio143862$SetRingtoneReceiver(Audio143862 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
