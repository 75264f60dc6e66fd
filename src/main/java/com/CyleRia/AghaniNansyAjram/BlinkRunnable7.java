/*
 * Toggles the current-time view of an Audio143867 between visible and invisible each time it runs,
 * so repeated runs make it blink.
 */
package com.CyleRia.AghaniNansyAjram;

import android.view.View;

final class BlinkRunnable7 implements Runnable
{
	final Audio143867 audio;
	
	BlinkRunnable7(Audio143867 owner)
	{
		this.audio = owner;
	}

	@Override
	public final void run()
	{
		if (audio.timeCurrentView != null)
		{
			if (audio.blinkVisible)
				audio.timeCurrentView.setVisibility(View.VISIBLE);
			else
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			// The flag is flipped after it is applied, so the next run shows the opposite state. A
			// null view leaves the flag unchanged.
			audio.blinkVisible = !audio.blinkVisible;
		}
	}
}
