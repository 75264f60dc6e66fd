package com.CyleRia.AghaniNansyAjram;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoadingIndicatorTest {
    @Test
    public void blinksUntilStoppedAndThenLeavesTheViewAsTheScreenSetsIt() {
        final View timeView = new View(RuntimeEnvironment.getApplication());
        LoadingIndicator indicator = new LoadingIndicator(new Runnable() {
            @Override
            public void run() {
                timeView.setVisibility(timeView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            }
        });
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        // A second Paused broadcast while blinking must not start a second blink.
        indicator.start();
        indicator.start();
        looper.idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, timeView.getVisibility());
        looper.idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, timeView.getVisibility());
        looper.idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, timeView.getVisibility());

        indicator.stop();
        timeView.setVisibility(View.VISIBLE);
        looper.idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, timeView.getVisibility());
    }
}
