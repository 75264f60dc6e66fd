/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is started.
 * Both branches are empty, so neither result changes the screen.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143139$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio143139 activity;

    public Audio143139$SetRingtoneReceiver(Audio143139 mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
