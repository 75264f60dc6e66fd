/*
 * When a button on the track info dialog is clicked, it clears showingTrackInfo so the player no
 * longer treats the info as showing.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class DialogDismissClickListener implements DialogInterface.OnClickListener {
	final Audio143872 player;
	
	DialogDismissClickListener(Audio143872 player) {
		this.player = player;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		player.showingTrackInfo = false;
	}
}
