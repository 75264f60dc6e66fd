/*
 * When the dialog is cancelled, for example with the back key, clears showingTrackInfo so the flag
 * matches the closed dialog.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

// Handler for cancel button on dialogs.
final class DismissListener implements DialogInterface.OnCancelListener {

	final Audio143137 activity;

	DismissListener (Audio143137 activity_) {
		activity = activity_;
	}

	@Override
	public final void onCancel (DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
