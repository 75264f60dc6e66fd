/*
 * Each run sets blinkView visible when blinkVisible is true and invisible otherwise, then inverts
 * the flag; with blinkView null nothing changes.
 */
package com.CyleRia.AghaniNansyAjram;

import android.view.View;

// toggles the visibility of the blinking view
final class BlinkRunnable8 implements Runnable {

    BlinkRunnable8(Audio143870 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.blinkView != null) {
            if (player.blinkVisible) {
                player.blinkView.setVisibility(View.VISIBLE);
            } else {
                player.blinkView.setVisibility(View.INVISIBLE);
            }
            // Inverting after applying makes consecutive runs alternate.
            player.blinkVisible = !player.blinkVisible;
        }
    }

    final Audio143870 player;
}
