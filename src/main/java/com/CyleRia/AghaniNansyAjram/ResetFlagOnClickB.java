package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/** Listener to reset the getting track info flag if the dialog is dismissed. */
final class ResetFlagOnClickB implements DialogInterface.OnClickListener {
	final Audio143148 audio;

	ResetFlagOnClickB(Audio143148 audio) {
		this.audio = audio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Any button press clears the flag, whichever button it was.
		audio.trackInfoShown = false;
	}
}
