/*
 * Clears the showingTrackInfo flag on an Audio143867 when any button of the dialog it listens to
 * is clicked, whichever button that is.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class ClickDismissListener3 implements DialogInterface.OnClickListener
{
	final Audio143867 audio;
	
	ClickDismissListener3(Audio143867 owner)
	{
		this.audio = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		audio.showingTrackInfo = false;
	}
}
