/*
 * Receiver the activity registers in onStart for the ringtone service's set and error broadcasts
 * and unregisters in onStop; it keeps the activity it was built with.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143137$SetRingtoneReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        if(!"com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET".equals(s)) {
            "com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR".equals(s);
        }
    }

    public Audio143137$SetRingtoneReceiver(Audio143137 audio143137)
    {
         activity = audio143137;
    }
    
    final Audio143137 activity;
}
