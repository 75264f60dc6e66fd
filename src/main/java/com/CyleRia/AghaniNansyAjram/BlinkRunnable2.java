/*
 * Alternates the player's current-time view between shown and hidden, so repeated runs make it
 * blink. Each run applies the pending flag and then flips it. Nothing happens while that view is
 * null.
 */
package com.CyleRia.AghaniNansyAjram;

import android.view.View;

/**
 * Toggles the visibility of the blinking view on every run.
 */
final class BlinkRunnable2 implements Runnable {

    final Audio143101 player;

    BlinkRunnable2(Audio143101 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.currentTime != null) {
            if (player.blinkShowNext) {
                player.currentTime.setVisibility(View.VISIBLE);
            } else {
                player.currentTime.setVisibility(View.INVISIBLE);
            }
            player.blinkShowNext = !player.blinkShowNext;
        }
    }
}
