/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity, which
 * registers it in onStart and unregisters it in onStop. onReceive only compares the action and
 * changes no state.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143105$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio143105 activity;

    public Audio143105$SetRingtoneReceiver(Audio143105 paramAudio143105)
    {
        this.activity = paramAudio143105;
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
