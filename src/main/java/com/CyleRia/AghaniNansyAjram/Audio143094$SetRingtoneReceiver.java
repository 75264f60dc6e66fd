/*
 * Receives the ringtone service's success and error broadcasts; the activity registers it in
 * onStart and unregisters it in onStop.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143094$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Set once by the constructor; onReceive does not read it.
	 */
	final Audio143094 activity;

	public Audio143094$SetRingtoneReceiver(Audio143094 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// No feedback is shown for either broadcast
		if (!"com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR".equals(action);
		}
	}

}
