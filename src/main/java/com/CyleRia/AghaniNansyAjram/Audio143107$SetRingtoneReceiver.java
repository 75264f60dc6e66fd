/*
 * Broadcast receiver that Audio143107 creates and registers in onStart for the ringtone service's
 * RINGTONE_SET and ERROR actions, and unregisters in onStop. It keeps the activity passed to its
 * constructor and reads the incoming intent's action.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for ringtone results but takes no action on either the success or the error broadcast.
 */
public class Audio143107$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio143107 activity;

    public Audio143107$SetRingtoneReceiver(Audio143107 paramAudio143107)
    {
        this.activity = paramAudio143107;
    }

    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
        String str = paramIntent.getAction();
        if (!"com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET".equals(str))
        {
            "com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR".equals(str);
        }
    }
}
