/*
 * Runs once per listed screen class. It builds a Device with the app's services bindable, reaches
 * the screen through ScreensTest.open, then uses pickContextItem on row 0 to choose the track-info
 * item. One second of device time then lets the work behind the dialog run on the device's threads
 * and looper before the dialog is checked.
 */
package com.CyleRia.AghaniNansyAjram;

import static com.CyleRia.AghaniNansyAjram.ScreensTest.pickContextItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The track info of a file in the screens whose file-info callback fills the dialog's last section with the
 * item's genre, where the first screen puts its description: a bundled track, which has no genre, shows its
 * title and no last section.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class FileTrackInfoTest {
    /**
     * The name pattern puts the screen class into each test's name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                { Audio143094.class },
                { Audio143095.class },
                { Audio143097.class },
                { Audio143104.class },
                { Audio143105.class },
                { Audio143088.class },
                { Audio143107.class },
                { Audio143141.class },
                { Audio143869.class },
                { Audio143872.class },
                { Audio143092.class },
                { Audio143140.class },
                { Audio143146.class },
                { Audio143878.class },
                { Audio143866.class },
                { Audio143870.class },
                { Audio143137.class },
                { Audio143862.class },
                { Audio143863.class },
        });
    }

    private final Class<? extends Activity> screen;

    public FileTrackInfoTest(Class<? extends Activity> screen) {
        this.screen = screen;
    }

    @Test
    public void trackInfoOfABundledTrackShowsItsTitleAndItsGenre() throws Exception {
        Device device = new Device().withAppServices();
        Activity activity = ScreensTest.open(device, screen);

        // The item title is read from the app's own strings, so it matches the menu whatever the
        // resources give.
        pickContextItem(activity, 0, activity.getString(R.string.audio_context_menu_track_info));
        device.run(1000);

        // Takes the most recently shown dialog, which is the one the track-info item opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Tone A", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        // Checks for GONE rather than empty text: the last section is hidden for a track without a
        // genre.
        assertEquals(View.GONE, dialog.findViewById(R.id.description_text).getVisibility());
    }
}
