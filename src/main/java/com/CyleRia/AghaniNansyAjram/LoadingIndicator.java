/*
 * The blink runnable reposts itself on a Handler tied to the thread that built the indicator, so
 * the toggle always runs on that thread's looper.
 */
package com.CyleRia.AghaniNansyAjram;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

/**
 * Blinks a screen's current-time view while playback is paused: {@link #start()} runs the
 * screen's toggle every half second until {@link #stop()}. The screen makes the view visible
 * again after stopping it.
 */
final class LoadingIndicator {

    private static final long BLINK_INTERVAL_MILLIS = 500;

    /**
     * Made with the constructing thread's looper, so the indicator must be built on a thread that
     * has one, such as the UI thread.
     */
    private final Handler handler = new Handler();
    private final Runnable toggle;

    /**
     * Runs the toggle first and then schedules itself again, so the chain continues until
     * removeCallbacks drops the pending post.
     */
    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            toggle.run();
            handler.postDelayed(this, BLINK_INTERVAL_MILLIS);
        }
    };

    /**
     * @param toggle flips the blinking view between visible and invisible on each run.
     */
    LoadingIndicator(Runnable toggle) {
        this.toggle = toggle;
    }

    /**
     * Blinks the text view that the screen's views give.
     */
    LoadingIndicator(final ILoadingInterface views) {
        this(new Runnable() {
            @Override
            public void run() {
                final TextView textView = views.getTextView();

                if (textView != null) {
                    textView.setVisibility(textView.getVisibility() == View.VISIBLE
                            ? View.INVISIBLE : View.VISIBLE);
                }
            }
        });
    }

    /**
     * Starts blinking; starting again while blinking keeps one blink going.
     */
    void start() {
        handler.removeCallbacks(blink);
        // The first toggle comes 500 ms after start, not at once.
        handler.postDelayed(blink, BLINK_INTERVAL_MILLIS);
    }

    /**
     * Stops blinking and leaves the view as the last toggle left it.
     */
    void stop() {
        handler.removeCallbacks(blink);
    }
}
