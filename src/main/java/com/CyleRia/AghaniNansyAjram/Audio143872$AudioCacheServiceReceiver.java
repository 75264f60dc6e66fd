/*
 * Receives the audio cache broadcasts that bindCacheService registers it for; that method sets its
 * activity field before registering.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143872$AudioCacheServiceReceiver extends BroadcastReceiver {

  Audio143872 activity;
  
  @Override
  public void onReceive(Context context, Intent intent) {
    Audio143872 activityRef = activity;
  }
}
