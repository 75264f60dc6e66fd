/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts. The activity registers it in
 * onStart and unregisters it in onStop, and its constructor keeps that activity.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio143872$SetRingtoneReceiver extends BroadcastReceiver {

  final Audio143872 activity;
  
  public Audio143872$SetRingtoneReceiver(Audio143872 activityInstance) {
    activity = activityInstance;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (!"com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR".equals(action);
    }
  }
}
