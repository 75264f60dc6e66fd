/*
 * A click on any button this listener is attached to clears showingTrackInfo; the which argument
 * is ignored.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener {

	final Audio143137 activity;

	DialogClickListener3 (Audio143137 activity_) {
		activity = activity_;
	}

	// Handler for dialog cancel button.
	@Override
	public final void onClick (DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
