/*
 * Puts Audio143090's track info ScrollView back at the vertical offset the screen saved in
 * trackInfoScrollY; the offset is read when the runnable runs, not when it is built.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.ScrollView;

/**
 * Restores the saved scroll offset of Audio143090's track info dialog once it is laid out.
 */
final class ScrollRestoreRunnable implements Runnable {

    final Audio143090 audio;
    final ScrollView scrollView;

    ScrollRestoreRunnable(Audio143090 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // The horizontal offset is always 0, since only the vertical position is kept.
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
