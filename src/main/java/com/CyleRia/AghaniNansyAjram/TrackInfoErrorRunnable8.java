/*
 * Closes the loading dialog 3 and shows the "unable to get track info" message as a long toast.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.Toast;

final class TrackInfoErrorRunnable8 implements Runnable {
	final Audio143872 player;
	
	TrackInfoErrorRunnable8(Audio143872 player) {
		this.player = player;
	}
	
	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
	}
}
