/*
 * Scrolls the given view vertically to the activity's trackInfoScrollY, with the horizontal
 * position at 0; the offset is read when it runs, not when it is created.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.ScrollView;

final class ScrollToPositionRunnable22 implements Runnable {
    final Audio143866 audio;
    final ScrollView view;

    ScrollToPositionRunnable22(Audio143866 audio143866, ScrollView scrollView) {
        this.audio = audio143866;
        this.view = scrollView;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
