/*
 * With no task running, a cancel does nothing, so a cancel after the load has finished and cleared
 * trackInfoTask has no effect.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog of Audio143878 interrupts the running track info task, if there
 * is one, and clears its state.
 */
final class GetInfoCancelListener implements DialogInterface.OnCancelListener {
	final Audio143878 player;

	GetInfoCancelListener(Audio143878 player) {
		this.player = player;
	}

	public final void onCancel(DialogInterface dialog) {
		if (player.trackInfoTask != null) {
			// cancel(true) also interrupts the worker thread, and AsyncTask then runs onCancelled
			// instead of onPostExecute.
			player.trackInfoTask.cancel(true);
			player.trackInfoTask = null;
			player.pendingItem = null;
			player.removeDialog(3);
		}
	}
}
