/*
 * Listens for the ringtone service's success and error broadcasts on behalf of the activity.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143092$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * The activity registers this receiver in onStart and unregisters it in onStop.
	 */
	final Audio143092 activity;

	public Audio143092$SetRingtoneReceiver(Audio143092 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Nothing is done for either broadcast.
		if ("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
