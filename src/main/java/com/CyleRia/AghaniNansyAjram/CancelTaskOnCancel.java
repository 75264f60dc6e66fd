package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/** Listener to cancel the task if the dialog is canceled. */
final class CancelTaskOnCancel implements DialogInterface.OnCancelListener {
	final Audio143147 audio;
	
	CancelTaskOnCancel(Audio143147 audio) {
		this.audio = audio;
	}
	
    @Override
	public final void onCancel(DialogInterface dialog) {
		// Does nothing when no task is running; pressing back then only closes the dialog.
		if (audio.trackInfoTask != null) {
			// Cancel the async task
			audio.trackInfoTask.cancel(true);

			audio.cancelQuickAlbumArtUpdate();
			audio.cleanupTrackInfoAsyncTask();

			audio.removeDialog(3);
		}
	}
}
