package com.CyleRia.AghaniNansyAjram;

import static com.CyleRia.AghaniNansyAjram.ScreensTest.lastState;
import static com.CyleRia.AghaniNansyAjram.ScreensTest.tapRow;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Audio143139 blinks its current-time view through its own loading interface while paused.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio143139Test {
    @Test
    public void pauseBlinksTheTimeViewAndPlayStopsIt() throws Exception {
        Device device = new Device().withAppServices();
        Audio143139 screen = (Audio143139) ScreensTest.open(device, Audio143139.class);
        tapRow(screen, 0);
        device.run(300);

        screen.findViewById(R.id.pause).performClick();
        device.run(600);
        assertEquals("Paused", lastState());
        View time = screen.findViewById(R.id.time_current);
        assertEquals(View.INVISIBLE, time.getVisibility());
        device.run(500);
        assertEquals(View.VISIBLE, time.getVisibility());

        screen.findViewById(R.id.play).performClick();
        device.run(600);
        assertEquals("Playing", lastState());
        assertEquals(View.VISIBLE, time.getVisibility());
    }
}
