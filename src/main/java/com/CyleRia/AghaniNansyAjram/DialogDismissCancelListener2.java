/*
 * Only the flag on Audio143878 changes here; the cancelled dialog is closed by the framework, not
 * by this listener.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog of Audio143878 clears showingTrackInfo.
 */
final class DialogDismissCancelListener2 implements DialogInterface.OnCancelListener {
	final Audio143878 player;

	DialogDismissCancelListener2(Audio143878 player) {
		this.player = player;
	}

	public final void onCancel(DialogInterface dialog) {
		player.showingTrackInfo = false;
	}
}
