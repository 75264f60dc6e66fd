package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Audio143101.updateControls registers it and assigns activity; onReceive does nothing.
 */
public class Audio143101$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio143101 activity;

    @Override
    public void onReceive(Context context, Intent intent) {

        Audio143101 activity = this.activity;
    }
}
