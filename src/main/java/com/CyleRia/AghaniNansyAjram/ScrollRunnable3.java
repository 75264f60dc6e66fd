/*
 * Scrolls the given ScrollView to the vertical offset saved in Audio143092's trackInfoScrollY,
 * with x kept at 0.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.ScrollView;

final class ScrollRunnable3
        implements Runnable {

    final Audio143092 activity;
    final ScrollView view;

    ScrollRunnable3(Audio143092 activity, ScrollView view) {

        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {

        view.scrollTo(0, activity.trackInfoScrollY);
    }
}
