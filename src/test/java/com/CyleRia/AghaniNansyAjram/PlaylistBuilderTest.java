/*
 * Each test builds its own objects from the application context: PlaylistBuilder over the
 * Audio143087 resource arrays, PlaylistExpander over plain string arrays, PlaylistAdapter rows
 * under a bare FrameLayout, and an AudioItem through a Parcel round trip. No state passes between
 * tests.
 */
package com.CyleRia.AghaniNansyAjram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A playlist built from a screen's resource arrays, its expansion by a manager, the list rows
 * that show it and an item sent in an intent.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistBuilderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void buildsTheTracksOfTheResourceArrays() {
        // The name given here comes back as the playlist's folder.
        Playlist list = new PlaylistBuilder(context).setName("Audio143087/playlist_606234_499528_143087")
                .setTracks(context, R.array.Audio143087_track_files, R.array.Audio143087_track_titles,
                        R.array.Audio143087_track_descriptions, R.array.Audio143087_track_types)
                .setRepeatMode(RepeatMode.ALL_TRACKS).setActivityName("Audio143087").build();
        // The expected count comes from the resource itself, so the test follows the array
        // whatever its length.
        String[] types = context.getResources().getStringArray(R.array.Audio143087_track_types);

        assertEquals(types.length, list.size());
        for (int i = 0; i < types.length; i++) {
            assertEquals(AudioSource.fromTypeName(types[i]), list.getItem(i).getType());
        }
        assertEquals("Audio143087/playlist_606234_499528_143087", list.getFolder());
        assertEquals(RepeatMode.ALL_TRACKS, list.getRepeatMode());
        // The argument order is the types array first, then the files array.
        assertTrue(Playlist.isExpandable(context, R.array.Audio143087_track_types,
                R.array.Audio143087_track_files));
    }

    @Test
    public void expanderGivesNothingWhenCancelledOrWhenTheArraysDisagree() {
        String[] one = {"a.ogg"};
        String[] two = {"a.ogg", "b.ogg"};
        // All four arrays agree, so only the cancel can make build return null.
        PlaylistExpander cancelled = new PlaylistExpander("id", "folder").addTracks(one, one, one, one);

        cancelled.cancel();
        assertNull(cancelled.build());
        assertTrue(cancelled.isCancelled());
        // One array has one entry against two in the others; that mismatch alone makes build
        // return null.
        assertNull(new PlaylistExpander("id", "folder").addTracks(two, one, two, two).build());
    }

    @Test
    public void rowsShowTitleAndDescriptionAndMarkTheCurrentTrack() {
        Playlist list = new PlaylistBuilder(context).setName("Audio143087/playlist_606234_499528_143087")
                .setTracks(context, R.array.Audio143087_track_files, R.array.Audio143087_track_titles,
                        R.array.Audio143087_track_descriptions, R.array.Audio143087_track_types).build();
        PlaylistAdapter adapter = new PlaylistAdapter(context, list, R.layout.audio_list_row_audio143087);
        FrameLayout parent = new FrameLayout(context);

        // Set before the rows are made, so row 1 is built as the current track.
        list.setCurrentIndex(1);
        // A null convertView asks the adapter for a new row each time, so the two rows share no
        // views.
        View current = adapter.getView(1, null, parent);
        View other = adapter.getView(0, null, parent);
        TextView title = (TextView) current.findViewById(android.R.id.text1);

        assertEquals(list.getItem(1).getTitle(), title.getText().toString());
        assertEquals(list.getItem(1).getDescription(),
                ((TextView) current.findViewById(android.R.id.text2)).getText().toString());
        // Only the bold bit is tested, so a bold italic face would pass too.
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle() & Typeface.BOLD);
        Typeface otherFace = ((TextView) other.findViewById(android.R.id.text1)).getTypeface();
        // A row with no typeface set counts as not bold.
        assertTrue(otherFace == null || (otherFace.getStyle() & Typeface.BOLD) == 0);
    }

    @Test
    public void anItemSentInAnIntentIsStillTheSameTrack() {
        AudioItem item = new AudioItem("http://localhost:8765/", "Live", "", AudioSource.STREAM);
        Intent intent = new Intent().putExtra("AUDIO_ITEM", item);
        android.os.Parcel parcel = android.os.Parcel.obtain();

        intent.writeToParcel(parcel, 0);
        // Rewinds to the start before the intent is read back.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // Extras are unparcelled with this loader when first read, so the AudioItem class must be
        // reachable through it.
        received.setExtrasClassLoader(AudioItem.class.getClassLoader());
        AudioItem back = (AudioItem) received.getParcelableExtra("AUDIO_ITEM");

        assertTrue(AudioItem.isSame(item, back));
        assertTrue(back.getType().isLiveStream());
        parcel.recycle();
    }
}
