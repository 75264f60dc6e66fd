package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/** Listener to cancel the task if the dialog is canceled. */
final class CancelTaskOnCancelB implements DialogInterface.OnCancelListener {
	final Audio143148 audio;

	CancelTaskOnCancelB(Audio143148 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Without a running task, a cancel only closes the dialog.
		if (audio.trackInfoTask != null) {
			// Cancel the async task
			audio.trackInfoTask.cancel(true);

			audio.cancelQuickAlbumArtUpdate();
			audio.cleanupTrackInfoAsyncTask();

			audio.removeDialog(3);
		}
	}
}
