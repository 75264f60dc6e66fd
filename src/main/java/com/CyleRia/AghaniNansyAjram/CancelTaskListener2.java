/*
 * When the progress dialog is cancelled, cancels the current task with interruption, clears the
 * pending item and the current task, and removes dialog 3; it does nothing if no task is set.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {

	final Audio143137 activity;

	CancelTaskListener2 (Audio143137 activity_) {
		activity = activity_;
	}

	// Executed if user cancels the progress dialog.
	@Override
	public final void onCancel (DialogInterface dialog) {
		if (activity.currentTask != null) {
			activity.currentTask.cancel (true);
			Audio143137.clearPendingItem (activity);
			Audio143137.clearCurrentTask (activity);
			activity.removeDialog (3);
		}
	}
}
