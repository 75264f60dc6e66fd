/*
 * Receives the ringtone service's success and error broadcasts, which onStart registers; both
 * actions are matched, but neither branch does any work, so the activity gives no feedback.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143090$SetRingtoneReceiver
		extends BroadcastReceiver {

	final Audio143090 audio;

	
	public Audio143090$SetRingtoneReceiver(final Audio143090 audio) {
		super();
		this.audio = audio;
	}
	

	@Override
	public void onReceive(Context context, Intent intent) {
		String	action = intent.getAction();

		if ("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET".equals(action))
			;
		else if ("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR".equals(action))
			;
	}
}
