/*
 * Plays the first row of each listed screen, moves its seek bar and pauses it, checking the player
 * service and the time view. The seek calls the listener the screen set on its seek bar with
 * fromUser true, as a drag would report it. The test then expects AudioService's position to be at
 * least 1500 and the current time to read 0:01. After the pause it expects the Paused state and a
 * hidden time view, then a visible one after a further run, so the blink toggles the view.
 */
package com.CyleRia.AghaniNansyAjram;

import static com.CyleRia.AghaniNansyAjram.ScreensTest.lastState;
import static com.CyleRia.AghaniNansyAjram.ScreensTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Pause and seek on the screens whose own blink runnables and seek listeners do them through the members those
 * helpers call.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WrittenScreensTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                { Audio143088.class },
                { Audio143098.class },
                { Audio143107.class },
                { Audio143141.class },
                { Audio143866.class },
                { Audio143870.class },
                { Audio143092.class },
                { Audio143140.class },
                { Audio143146.class },
                { Audio143878.class },
                { Audio143148.class },
                { Audio143147.class },
                { Audio143137.class },
                { Audio143139.class },
                { Audio143862.class },
                { Audio143863.class },
        });
    }

    private final Class<? extends Activity> screen;

    public WrittenScreensTest(Class<? extends Activity> screen) {
        this.screen = screen;
    }

    @Test
    public void pauseBlinksTheTimeViewAndSeekingMovesThePlayer() throws Exception {
        Device device = new Device().withAppServices();
        Activity activity = ScreensTest.open(device, screen);
        tapRow(activity, 0);
        // Gives playback time to start before the seek.
        device.run(300);

        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        // 1500 is the progress value passed; the expected 0:01 means the screen treats it as 1500
        // ms and shows whole seconds.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
        device.run(100);
        // At least rather than equal, because playback keeps going during the run after the seek.
        assertTrue(device.service(AudioService.class).getPosition() >= 1500);
        assertEquals("0:01", ((TextView) activity.findViewById(R.id.time_current)).getText().toString());

        activity.findViewById(R.id.pause).performClick();
        // 600 is expected to cover both the pause and the first blink step, which hides the time.
        device.run(600);
        assertEquals("Paused", lastState());
        View time = activity.findViewById(R.id.time_current);
        assertEquals(View.INVISIBLE, time.getVisibility());
        // 500 more is expected to reach the next blink step, which shows the time again.
        device.run(500);
        assertEquals(View.VISIBLE, time.getVisibility());
    }
}
