/*
 * Registered in onStart for the ringtone service's set and error broadcasts, it tells the two
 * actions apart and takes no action for either.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143087$SetRingtoneReceiver extends BroadcastReceiver {
		final Audio143087 activity;
		
		public Audio143087$SetRingtoneReceiver(Audio143087 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action;
			
			action = intent.getAction();
			
			if ( "com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET".equals(action) ) {
			} else if ( "com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR".equals(action) ) {
			}
		}
	}
