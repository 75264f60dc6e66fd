/*
 * Removes dialog id 3 and then shows a long toast; both touch the UI, so this must run on the UI
 * thread.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.Toast;

/**
 * Closes the progress dialog of Audio143878 and says that the track info could not be had.
 */
final class DismissInfoRunnable implements Runnable {
	final Audio143878 player;

	DismissInfoRunnable(Audio143878 player) {
		this.player = player;
	}

	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
