/*
 * Clears the showingTrackInfo flag on an Audio143867 when a dialog it listens to is cancelled.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class CancelDismissListener2 implements DialogInterface.OnCancelListener
{
	final Audio143867 audio;
	
	CancelDismissListener2(Audio143867 owner)
	{
		this.audio = owner;
	}

	public final void onCancel(DialogInterface dialog)
	{
		audio.showingTrackInfo = false;
	}
}
