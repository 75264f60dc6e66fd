package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/** Listener to reset the getting track info flag if the dialog is canceled. */
final class ResetFlagOnCancelB implements DialogInterface.OnCancelListener {
	final Audio143148 audio;

	ResetFlagOnCancelB(Audio143148 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Lets the info dialog be requested again after it is cancelled.
		audio.trackInfoShown = false;
	}    
}
