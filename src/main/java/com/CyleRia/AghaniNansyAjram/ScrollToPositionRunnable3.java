/*
 * Scrolls the given view to x 0 and the activity's infoScrollY. The offset is read when run, not
 * when built, so the latest saved value is used.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {
    final Audio143098 player;
    final ScrollView scrollView;

    ScrollToPositionRunnable3(Audio143098 player, ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, player.infoScrollY);
    }
}
