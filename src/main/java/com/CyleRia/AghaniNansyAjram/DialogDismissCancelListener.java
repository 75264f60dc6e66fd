/*
 * When the track info dialog this listener is attached to is cancelled, it clears showingTrackInfo
 * so the player records that no info is shown.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class DialogDismissCancelListener implements DialogInterface.OnCancelListener {
	final Audio143872 player;
	
	DialogDismissCancelListener(Audio143872 player) {
		this.player = player;
	}
	
	public final void onCancel(DialogInterface dialog) {
		player.showingTrackInfo = false;
	}
}
