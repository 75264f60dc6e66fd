/*
 * Any button routed here clears the flag whatever its which value, and the dialog argument is not
 * used.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/**
 * The OK button of the track info dialog of Audio143878 clears showingTrackInfo.
 */
final class DialogDismissClickListener2 implements DialogInterface.OnClickListener {
	final Audio143878 player;

	DialogDismissClickListener2(Audio143878 player) {
		this.player = player;
	}

	public final void onClick(DialogInterface dialog, int which) {
		player.showingTrackInfo = false;
	}
}
