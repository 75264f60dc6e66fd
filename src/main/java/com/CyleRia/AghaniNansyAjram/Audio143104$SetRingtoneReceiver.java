/*
 * Receiver registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService,
 * the service setTrackAsSound starts; it holds the activity but changes neither its state nor its
 * views, and onStop unregisters it.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143104$SetRingtoneReceiver extends BroadcastReceiver {
        final Audio143104 activity;

        public Audio143104$SetRingtoneReceiver(Audio143104 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // both results are currently ignored
            if (!"com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
