/*
 * Toggles a view on the activity between visible and invisible each time it runs, using the
 * activity's blinkVisible flag to decide which state to show.
 */
package com.CyleRia.AghaniNansyAjram;

import android.view.View;

final class BlinkRunnable6 implements Runnable {
    final Audio143866 audio;

    BlinkRunnable6(Audio143866 audio143866) {
        this.audio = audio143866;
    }

    @Override
    public final void run() {
        boolean z = false;
        // With a null view the run does nothing and the flag keeps its value.
        if (this.audio.blinkView != null) {
            if (this.audio.blinkVisible) {
                this.audio.blinkView.setVisibility(View.VISIBLE);
            } else {
                this.audio.blinkView.setVisibility(View.INVISIBLE);
            }
            // Flips the flag for the next run: a run that shows the view leaves it false, so the
            // following run hides it.
            Audio143866 audio143866 = this.audio;
            if (!this.audio.blinkVisible) {
                z = true;
            }
            audio143866.blinkVisible = z;
        }
    }
}
