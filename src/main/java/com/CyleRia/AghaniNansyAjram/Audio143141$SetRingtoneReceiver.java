/*
 * Receives the success and error broadcasts of the ringtone service that setAsRingtone starts; the
 * activity registers it in onStart and unregisters it in onStop, keeping at most one instance
 * registered.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for ringtone results; both actions are matched but nothing is done with them.
 */
public class Audio143141$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio143141 activity;
	
	public Audio143141$SetRingtoneReceiver(Audio143141 activity) {  
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
