/*
 * Receives the cache broadcasts that bindCacheService registers; bindCacheService sets the audio
 * field after construction, and onReceive does nothing.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143090$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio143090 audio;
    
    @Override
    public void onReceive(Context c, Intent i) {
    }
}
