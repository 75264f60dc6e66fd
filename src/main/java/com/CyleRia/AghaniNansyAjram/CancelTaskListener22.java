package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

// clean up if cancelled
final class CancelTaskListener22 implements DialogInterface.OnCancelListener {

	CancelTaskListener22(Audio143870 player) {
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no track info task there is nothing to undo, so a cancel leaves the controls and the
		// track fields as they are.
		if (player.trackInfoTask != null) {
			player.trackInfoTask.cancel(true);
			player.updatePlaybackControls();
			player.clearTrackInfo();
			player.removeDialog(3);
		}
	}

	final Audio143870 player;
}
