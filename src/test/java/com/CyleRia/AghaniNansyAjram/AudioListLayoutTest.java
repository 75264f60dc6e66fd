/*
 * Every lookup goes through find, which fails with the view's resource entry name when it is
 * absent or of another class. That way a layout change that would break a screen's cast is
 * reported by name. The controls replace their ViewStub inside the same FrameLayout, so their
 * buttons, indicators and seekbar are found from the screen root. The track info layout is checked
 * on its own, section by section.
 */
package com.CyleRia.AghaniNansyAjram;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Inflates the playlist screen the way the screens do (audio_list, then music_controls through its ViewStub)
 * and the track info dialog's layout, and finds each view the screens look up, of the class they cast it to.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioListLayoutTest {
    @Test
    public void theScreensFindEachViewTheyLookUp() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        FrameLayout screen = new FrameLayout(RuntimeEnvironment.getApplication());
        inflater.inflate(R.layout.audio_list, screen, true);

        // The stub's own id is music_controls; it must be a ViewStub before it can be inflated.
        ViewStub stub = find(screen, R.id.music_controls, ViewStub.class);
        stub.setLayoutResource(R.layout.music_controls);
        // NO_ID leaves the inflated root with the id from its own layout rather than giving it a
        // new one.
        stub.setInflatedId(View.NO_ID);
        // inflate() swaps the controls in where the stub was and returns their root.
        View controls = stub.inflate();
        find(controls, R.id.track_title, TextView.class);

        find(screen, android.R.id.list, ListView.class);
        find(screen, R.id.background_image, ImageView.class);
        find(screen, R.id.contentLayout, LinearLayout.class);
        for (int id : new int[] {R.id.play, R.id.pause, R.id.prev, R.id.next}) {
            find(screen, id, ImageButton.class);
        }
        find(screen, R.id.indicator_shuffle_box, View.class);
        find(screen, R.id.indicator_repeat_box, View.class);
        find(screen, R.id.indicator_shuffle, ImageView.class);
        find(screen, R.id.indicator_repeat, ImageView.class);
        find(screen, R.id.seekbar, SeekBar.class);
        find(screen, R.id.time_current, TextView.class);
        find(screen, R.id.time_total, TextView.class);
        find(screen, R.id.loading, View.class);
        find(screen, R.id.static_indicator, View.class);

        // Inflated with no parent, as a dialog content view would be.
        View trackInfo = inflater.inflate(R.layout.audio_track_info, null);
        find(trackInfo, R.id.title_text, TextView.class);
        find(trackInfo, R.id.scrollview, ScrollView.class);
        // Each row is one section: heading, line and text. Only the text must be a TextView; the
        // other two only need to exist as views.
        for (int[] field : new int[][] {
                {R.id.artist_heading, R.id.artist_line, R.id.artist_text},
                {R.id.album_heading, R.id.album_line, R.id.album_text},
                {R.id.year_heading, R.id.year_line, R.id.year_text},
                {R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text},
                {R.id.description_heading, R.id.description_line, R.id.description_text}}) {
            find(trackInfo, field[0], View.class);
            find(trackInfo, field[1], View.class);
            find(trackInfo, field[2], TextView.class);
        }
    }

    /**
     * Uses the resource entry name as the failure message, e.g. "seekbar is a ProgressBar" when
     * the class is wrong, and returns the view cast to type.
     */
    private static <T extends View> T find(View root, int id, Class<T> type) {
        View view = root.findViewById(id);
        assertNotNull(root.getResources().getResourceEntryName(id), view);
        assertTrue(root.getResources().getResourceEntryName(id) + " is a " + view.getClass().getSimpleName(),
                type.isInstance(view));
        return type.cast(view);
    }
}
