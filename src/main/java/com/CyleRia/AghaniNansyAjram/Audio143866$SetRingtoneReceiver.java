/*
 * Receives the two SetRingtoneService result broadcasts for an Audio143866 screen, which registers
 * it in onStart and unregisters it in onStop.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for ringtone results. Both the success and error actions are accepted, and neither
 * produces any effect here.
 */
public class Audio143866$SetRingtoneReceiver extends BroadcastReceiver {
  final Audio143866 activity;
  
  public Audio143866$SetRingtoneReceiver(Audio143866 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // Each action is compared constant-first, so an intent with a null action matches neither
    // branch and is ignored.
    if ("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET".equals(action)) {
    } else if ("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR".equals(action)) {
    }
  }
}
