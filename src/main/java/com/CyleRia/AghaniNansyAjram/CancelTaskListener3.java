/*
 * On dialog cancel, this stops any running track-info load task of an Audio143867 and resets its
 * track-info state, fields and dialog 3.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener
{
	final Audio143867 audio;
	
	CancelTaskListener3(Audio143867 owner)
	{
		this.audio = owner;
	}

	public final void onCancel(DialogInterface dialog)
	{
		// With no task in progress, the cancel does nothing at all.
		if (audio.trackInfoLoadTask != null)
		{
			// Passing true lets AsyncTask interrupt the worker thread if the task is already
			// running.
			audio.trackInfoLoadTask.cancel(true);
			audio.resetTrackInfoState();
			audio.clearTrackInfo();
			audio.removeDialog(3);
		}
	}
}
