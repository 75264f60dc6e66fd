package com.CyleRia.AghaniNansyAjram;

import android.widget.ScrollView;

/** Runnable to scroll to the correct selected item. */
final class ScrollToPositionRunnable6 implements Runnable {
	final Audio143147 audio;
	final ScrollView view;
	
	ScrollToPositionRunnable6(Audio143147 audio, ScrollView view) {
		this.audio = audio;
		this.view = view;
	}
	
	public final void run() {
		// Only the vertical offset is restored; horizontal scroll is always 0.
		view.scrollTo(0, audio.scrollY);
	}
}
