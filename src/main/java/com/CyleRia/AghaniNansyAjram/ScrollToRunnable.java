/*
 * Scrolls the held ScrollView to player.trackInfoScrollY with x fixed at 0; the offset is read
 * when run executes, not at construction.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.ScrollView;

// restores the saved scroll position
final class ScrollToRunnable implements Runnable {

    ScrollToRunnable(Audio143869 player, ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }

    final Audio143869 player;
    final ScrollView scrollView;
}
