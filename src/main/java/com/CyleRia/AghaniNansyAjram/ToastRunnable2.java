/*
 * Closes dialog 3 on an Audio143867 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.Toast;

final class ToastRunnable2 implements Runnable
{
	final Audio143867 audio;
	
	ToastRunnable2(Audio143867 owner)
	{
		this.audio = owner;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
