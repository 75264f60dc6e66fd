/*
 * Receives the ringtone service's result broadcasts for this screen; onStart registers it, onStop
 * unregisters it, and neither the success nor the error action changes anything.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for ringtone results; both actions are received with no effect.
 */
public class Audio143148$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio143148 activity;
	
	public Audio143148$SetRingtoneReceiver(Audio143148 activity) {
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
