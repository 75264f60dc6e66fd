/*
 * Scrolls the held ScrollView to player.scrollPosition with x at 0, reading the offset at run time
 * rather than at construction.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.ScrollView;

// restores the saved scroll position
final class ScrollToRunnable2 implements Runnable {

	ScrollToRunnable2(Audio143870 player, ScrollView scrollView) {
		this.player = player;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, player.scrollPosition);
	}

	final Audio143870 player;
	final ScrollView scrollView;
}
