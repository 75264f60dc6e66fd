package com.CyleRia.AghaniNansyAjram;

import android.widget.ScrollView;

/** Runnable to scroll to the correct selected item. */
final class ScrollToPositionRunnableB implements Runnable {
	final Audio143148 audio;
	final ScrollView view;

	ScrollToPositionRunnableB(Audio143148 audio, ScrollView view) {
		this.audio = audio;
		this.view = view;
	}

	public final void run() {
		// Restores only the vertical offset; x is always 0.
		view.scrollTo(0, audio.scrollY);
	}
}
