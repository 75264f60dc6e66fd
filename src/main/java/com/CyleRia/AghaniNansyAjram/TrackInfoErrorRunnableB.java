package com.CyleRia.AghaniNansyAjram;

import android.widget.Toast;

/** Runnable to display an error to the user. */
final class TrackInfoErrorRunnableB implements Runnable {
	final Audio143148 audio;

	TrackInfoErrorRunnableB(Audio143148 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		// Closes dialog 3 before the toast so the message is visible.
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, 
				Toast.LENGTH_LONG).show();
	}
}
