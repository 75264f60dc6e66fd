/*
 * Opens Audio143867 on a test Device, asks for track info on the first list item through the
 * context menu, and checks the dialog's title and its description field, which here holds the
 * track's file name.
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
 * The job this screen does in its own way: its file-info callback puts the track's address in the dialog's last
 * section, where the first screen puts the description.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio143867Test {
    @Test
    public void trackInfoOfABundledTrackShowsItsTitleAndItsFile() throws Exception {
        Device device = new Device().withAppServices();
        Audio143867 screen = (Audio143867) ScreensTest.open(device, Audio143867.class);

        pickContextItem(screen, 0, screen.getString(R.string.audio_context_menu_track_info));
        // Device time is advanced so the dialog is up before ShadowDialog is asked for it.
        device.run(1000);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Tone A", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        // description_text is the dialog's last section; for this screen it shows the file name
        // tone_440.ogg.
        assertEquals("tone_440.ogg", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    }
}
