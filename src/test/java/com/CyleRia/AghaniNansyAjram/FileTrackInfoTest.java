/*
 * Runs one Robolectric test per listed activity class, named by that class. Each run tags the
 * bundled tone under the screen's own asset folder, then opens the screen with app services. It
 * picks the track info context item on the first row, lets the device run, and checks the newest
 * dialog's text. Only the year comes from the tags registered in tagAsset, so a "2010" shows that
 * the file's tags were read.
 */
package com.CyleRia.AghaniNansyAjram;

import static com.CyleRia.AghaniNansyAjram.ScreensTest.pickContextItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The track info of a bundled file, in the screens whose file-info callback is a helper of its own: the title and
 * description come from the item, the year from the file's tags.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class FileTrackInfoTest {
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
                { Audio143098.class },
                { Audio143101.class },
                { Audio143147.class },
                { Audio143148.class },
        });
    }

    private final Class<? extends Activity> screen;

    public FileTrackInfoTest(Class<? extends Activity> screen) {
        this.screen = screen;
    }

    @Test
    public void trackInfoOfABundledTrackShowsItsTitleYearAndDescription() throws Exception {
        // Strips the "Audio" prefix, so Audio143146 gives "143146" and the path
        // "Audio143146/playlist_606234_499528_143146/tone_440.ogg". Each listed screen needs its
        // asset at that path, or openFd in tagAsset throws.
        String number = screen.getSimpleName().substring("Audio".length());
        // Tags are registered before the screen opens, so they are in place before the dialog's
        // task reads the file.
        TrackInfoTaskTest.tagAsset("Audio" + number + "/playlist_606234_499528_" + number + "/tone_440.ogg");
        Device device = new Device().withAppServices();
        Activity activity = ScreensTest.open(device, screen);

        pickContextItem(activity, 0, activity.getString(R.string.audio_context_menu_track_info));
        // Gives the tag read and its callback time to finish before the dialog is read.
        device.run(1000);

        // The latest dialog has to be the info dialog; the callbacks remove dialog 3 before
        // showing dialog 2.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Tone A", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("2010", ((TextView) dialog.findViewById(R.id.year_text)).getText().toString());
        assertEquals("A bundled 440 Hz tone", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    }
}
