/*
 * When the loading dialog is cancelled, it cancels any running info task with interruption, clears
 * the task and pending item, and removes dialog 3; with no task it does nothing.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class TaskCancelListener2 implements DialogInterface.OnCancelListener {
	final Audio143872 player;
	
	TaskCancelListener2(Audio143872 player) {
		this.player = player;
	}
	
	public final void onCancel(DialogInterface dialog) {
		if (player.infoTask != null) {
			player.infoTask.cancel(true);
			player.pendingItem = null;
			player.infoTask = null;
			player.removeDialog(3);
		}
	}
}
