/*
 * Makes Audio143878's time label blink by toggling its visibility once per run, using staleFlag as
 * the phase that alternates.
 */
package com.CyleRia.AghaniNansyAjram;

import android.view.View;

/**
 * Blink step of Audio143878: each run flips the current-time label between visible and
 * invisible.
 */
final class TimeBlinkCallback implements Runnable {
	final Audio143878 player;

	TimeBlinkCallback(Audio143878 player) {
		this.player = player;
	}

	public final void run() {
		if (player.timeCurrent != null) {
			// INVISIBLE keeps the layout space, so the text around it does not jump.
			player.timeCurrent.setVisibility(player.staleFlag ? View.VISIBLE : View.INVISIBLE);
			// Flipped only when the label exists, so a null view leaves the phase unchanged.
			player.staleFlag = !player.staleFlag;
		}
	}
}
