/*
 * Scrolls the given view vertically to the activity's trackInfoScrollY, with the horizontal
 * position at 0; the offset is read when it runs, not when it is created.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.ScrollView;

final class ScrollToPositionRunnable8 implements Runnable {
    final Audio143863 audio;
    final ScrollView view;

    ScrollToPositionRunnable8(Audio143863 audio143863, ScrollView scrollView) {
        this.audio = audio143863;
        this.view = scrollView;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
