/*
 * Broadcast receiver that the activity registers in onStart for the ringtone service's two result
 * broadcasts and unregisters in onStop. It compares against literal strings equal to
 * BROADCAST_RINGTONE_SET and BROADCAST_RINGTONE_ERROR, so a change to one constant must be made in
 * both places.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for the ringtone service's success and error broadcasts, but takes no action on
 * either.
 */
public class Audio143870$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio143870 activity;

    public Audio143870$SetRingtoneReceiver(Audio143870 a) {
        super();
        this.activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String statusString = intent.getAction();
        if ("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET".equals(statusString)) {
        } else {
            if ("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR".equals(statusString)) {

            }
        }
    }
}
