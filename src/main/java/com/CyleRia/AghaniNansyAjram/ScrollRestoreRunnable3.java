/*
 * Moves Audio143878's track info ScrollView back to the player's saved vertical offset, which is
 * read when the runnable runs.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.ScrollView;

/**
 * Restores the saved scroll offset of the track info dialog of Audio143878.
 */
final class ScrollRestoreRunnable3 implements Runnable {
	final Audio143878 player;
	final ScrollView scrollView;

	ScrollRestoreRunnable3(Audio143878 player, ScrollView scrollView) {
		this.player = player;
		this.scrollView = scrollView;
	}

	/**
	 * The horizontal offset stays 0; ScrollView clamps an offset beyond its content to the largest
	 * valid one.
	 */
	public final void run() {
		// Posted so it runs after layout, when the scroll range is known.
		scrollView.scrollTo(0, player.trackInfoScrollY);
	}
}
