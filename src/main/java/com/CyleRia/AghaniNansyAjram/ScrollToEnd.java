/*
 * Scrolls the given ScrollView to the saved vertical offset mTrackInfoScrollY, read when the
 * runnable runs rather than when it is built.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.ScrollView;

final class ScrollToEnd implements Runnable {
    final Audio143094 audio;
    final ScrollView scrollView;

    ScrollToEnd(Audio143094 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.mTrackInfoScrollY);
    }
}
