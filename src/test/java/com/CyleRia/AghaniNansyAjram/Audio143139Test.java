/*
 * Opens Audio143139 on a test Device with the app's services, picks track info from the context
 * menu of list item 1, and checks the dialog shown for that bundled track's title and description.
 */
package com.CyleRia.AghaniNansyAjram;

import static com.CyleRia.AghaniNansyAjram.ScreensTest.pickContextItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Audio143139's own file-info callback shows a bundled track's title and description, where its siblings show the
 * item's genre.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio143139Test {
    @Test
    public void trackInfoOfABundledTrackShowsItsTitleAndDescription() throws Exception {
        Device device = new Device().withAppServices();
        Audio143139 screen = (Audio143139) ScreensTest.open(device, Audio143139.class);

        pickContextItem(screen, 1, screen.getString(R.string.audio_context_menu_track_info));
        // Runs the device for 1000 ms so the info callback has shown its dialog before the latest
        // dialog is read.
        device.run(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Tone E", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("A bundled 660 Hz tone", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    }
}
