/*
 * A blink step for the current time view of Audio143090. Each run shows the view when
 * trackInfoShown is true and hides it otherwise, then flips the flag so the next run does the
 * opposite.
 */
package com.CyleRia.AghaniNansyAjram;

import android.view.View;

/**
 * Each run toggles the current-time view of Audio143090 once; the LoadingIndicator reposts it,
 * which makes the view blink.
 */
final class ProgressListener implements Runnable {

    final Audio143090 audio;

    ProgressListener(Audio143090 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Until the view exists, nothing changes, not even the flag.
        if (audio.currentTimeView != null) {
            if (audio.trackInfoShown) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.trackInfoShown = !audio.trackInfoShown;
        }
    }
}
