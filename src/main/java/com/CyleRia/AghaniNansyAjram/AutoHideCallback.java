/*
 * Shows or hides the current-time view according to trackInfoRequested, then inverts that flag, so
 * repeated runs alternate the view's visibility. It does nothing while the view is null.
 */
package com.CyleRia.AghaniNansyAjram;

import android.view.View;

final class AutoHideCallback implements Runnable {
    private final Audio143095 audio;

    AutoHideCallback(Audio143095 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.currentTimeView != null) {
            if (this.audio.trackInfoRequested) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            Audio143095 audio2 = this.audio;
            boolean requested = this.audio.trackInfoRequested;
            boolean trackInfoRequested = !requested;
            audio2.trackInfoRequested = trackInfoRequested;
        }
    }
}
