/*
 * Scrolls the given ScrollView back to the saved trackInfoScrollY, at the left edge.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.ScrollView;

final class ScrollRunnable7 implements Runnable {
	final Audio143872 player;
	final ScrollView scrollView;
	
	ScrollRunnable7(Audio143872 player, ScrollView scrollView) {
		this.player = player;
		this.scrollView = scrollView;
	}
	
	public final void run() {
		scrollView.scrollTo(0, player.trackInfoScrollY);
	}
}
