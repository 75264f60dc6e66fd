/*
 * Receiver that the activity's bindCacheService registers for nine cache broadcast actions, with
 * the activity set in its field; onStop unregisters it.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143104$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio143104 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // cache service events are currently ignored
    }
    
}
