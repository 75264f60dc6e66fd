/*
 * Clears the player's dialogVisible flag when the dialog it is attached to is cancelled.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class CancelFlagListener2 implements DialogInterface.OnCancelListener {

	CancelFlagListener2(Audio143870 player) {
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		player.dialogVisible = false;
	}

	final Audio143870 player;
}
