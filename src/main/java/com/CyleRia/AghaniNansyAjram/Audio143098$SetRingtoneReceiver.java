/*
 * Receives the set-ringtone service's success and error broadcasts while the activity is started;
 * onStart registers it, onStop unregisters it, and neither broadcast changes anything.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143098$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio143098 activity;
	
	public Audio143098$SetRingtoneReceiver(Audio143098 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Both broadcasts are matched but nothing is done with them.
		String action = intent.getAction();
		// both the success and the error broadcast are received without further handling
		if ("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR".equals(action)) {
		}
	}

}
