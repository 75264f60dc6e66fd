/*
 * Receives the two results of SetRingtoneService, which setAsRingtone in Audio143088 starts;
 * onStart registers it with both actions and onStop unregisters it.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives ringtone results; both outcomes are ignored.
 */
public class Audio143088$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio143088 activity;
	
	public Audio143088$SetRingtoneReceiver(Audio143088 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        // Any other action falls through both tests unhandled.
        if ("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET".equals(action)) {
        	// No feedback is shown when the ringtone was set.
        } else if ("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR".equals(action)) {
        	// No feedback is shown on errors either.
        }
	}

}
