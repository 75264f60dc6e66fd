package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcast updates from the ringtone-set service.
 */
public class Audio143091$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio143091 activity;

    public Audio143091$SetRingtoneReceiver(Audio143091 audio143091) {
        activity = audio143091;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both results are only checked; nothing is shown to the user.
        if (!"com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR".equals(action);
        }
    }
}
