/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts, for which Audio143101.onStart
 * registers it, and keeps the activity it was built with.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143101$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio143101 activity;

    public Audio143101$SetRingtoneReceiver(Audio143101 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (!"com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR".equals(action);
        }
    }
}
