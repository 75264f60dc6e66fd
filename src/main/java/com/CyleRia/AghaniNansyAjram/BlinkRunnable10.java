/*
 * Drives Audio143147's speakerIcon from its blinkVisible flag and also inverts that flag, so the
 * blink rate comes from how often the caller posts this.
 */
package com.CyleRia.AghaniNansyAjram;

import android.view.View;

/** Runnable for animating the speaker icon when playing back the current item. */
final class BlinkRunnable10 implements Runnable {
	final Audio143147 audio;

	BlinkRunnable10(Audio143147 audio) {
		this.audio = audio;
	}        

	/**
	 * Changes view visibility, so it must run on the UI thread.
	 */
	public final void run() {
		// Each call flips the flag, so regular posting makes the icon blink; with no icon nothing
		// changes.
		if (audio.speakerIcon != null) {
			// Show or hide the icon
			if (audio.blinkVisible) {
				audio.speakerIcon.setVisibility(View.VISIBLE);
			} else {
				audio.speakerIcon.setVisibility(View.INVISIBLE);                        
			}

			// Alternate visibility next time
			audio.blinkVisible = !audio.blinkVisible;
		}
	}
}
