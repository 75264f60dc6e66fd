package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/**
 * Inner class to respond to the user clicking a dialog button.
 */
final class ClickDismissListener2 implements DialogInterface.OnClickListener{
	/**
	 * Current Audio143107 activity object.
	 */
	final Audio143107 activity;

	/**
	 * Initialize new DismissListener.
	 *
	 * @param parent parent Audio143107 activity
	 */
	ClickDismissListener2(final Audio143107 parent){
		activity = parent;
	}

	/**
	 * Any button, whatever which is, marks the info as closed.
	 */
	@Override
	public final void onClick(final DialogInterface dialog,
	final int which){
		// Track information is no longer showing.
		activity.showingTrackInfo = false;
	}
}
