/*
 * Blinks the current-time label, using tracksLoaded as the blink phase: each run shows the label
 * when it is true, hides it when false, then flips it.
 */
package com.CyleRia.AghaniNansyAjram;

import android.view.View;

final class BlinkRunnable9 implements Runnable {
	final Audio143872 player;
	
	BlinkRunnable9(Audio143872 player) {
		this.player = player;
	}
	
	public final void run() {
		if (player.timeCurrentView != null) {
			if (player.tracksLoaded) {
				player.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else {
				player.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			
			player.tracksLoaded = (!player.tracksLoaded);
		}
	}
}
