/*
 * Receives the ringtone service's result broadcasts, RINGTONE_SET and ERROR, which onStart
 * registers for; onReceive reads the action and compares it with both, and the screen keeps no
 * state from either.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143095$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio143095 activity;

    public Audio143095$SetRingtoneReceiver(Audio143095 activity) {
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
