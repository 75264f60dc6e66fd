/*
 * A broadcast receiver that keeps an activity field but takes no action on any intent it receives.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds a field but ignores every broadcast it receives.
 */
public class Audio143866$AudioCacheServiceReceiver extends BroadcastReceiver {
  Audio143866 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
