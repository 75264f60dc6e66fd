/*
 * Scrolls the given view to x 0 and the player's infoScrollY. The offset is read at run time
 * rather than at construction, so the newest stored value applies.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt implements Runnable {
    final Audio143101 player;
    final ScrollView scrollView;

    ScrollToPositionRunnableAlt(Audio143101 player, ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, player.infoScrollY);
    }
}
