/*
 * Every test starts from a null static current playlist and a newly created manager. It hands the
 * manager intents built from the MANAGER and EXTRA prefixes and reads back what the receiver
 * collected. The static current playlist is both how a playlist goes in and how the result comes
 * out, so setUp and tearDown both clear it. The saved file lives in the app's files directory
 * under FILENAME.
 */
package com.CyleRia.AghaniNansyAjram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drives a playlist manager with the intents its screen (Audio143101) sends, and listens for its
 * broadcasts as the screen's PlaylistManagerReceiver does.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Prefix of the manager's actions, MANAGER + ".action." + name, and of its broadcasts, MANAGER
     * + ".broadcast." + name.
     */
    private static final String MANAGER = "com.CyleRia.AghaniNansyAjram.Audio143101.PlaylistManager";
    /**
     * Prefix of every extra key, as in EXTRA + "FILENAME"; the broadcasts' STATUS extra uses it
     * too.
     */
    private static final String EXTRA = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.";
    private static final String FILENAME = "Audio143101_playlist.json";

    private Application context;
    private Audio143101_PlaylistManager manager;
    /**
     * Filled on the main looper and read only through received(), which idles the looper first.
     */
    private final List<Intent> broadcasts = new ArrayList<Intent>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(MANAGER + ".broadcast.PLAYLIST_LOADED");
        filter.addAction(MANAGER + ".broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(MANAGER + ".broadcast.PLAYLIST_SAVED");
        filter.addAction(MANAGER + ".broadcast.PLAYLIST_EXPANDED");
        filter.addAction(MANAGER + ".broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        context.registerReceiver(receiver, filter);
        // Cleared before the manager is created, so no playlist left by an earlier test is seen.
        Audio143101_PlaylistManager.setCurrentPlaylist(null);
        // Only onCreate runs here. Requests then go straight to onHandleIntent on the test thread,
        // so each one finishes before the next line runs.
        manager = Robolectric.buildService(Audio143101_PlaylistManager.class).create().get();
    }

    @After
    public void tearDown() {
        context.unregisterReceiver(receiver);
        Audio143101_PlaylistManager.setCurrentPlaylist(null);
    }

    @Test
    public void expandTurnsTheTemplateAndArraysIntoTheTracksAndSavesThem() {
        // EXPAND takes the template from the static current playlist and the tracks from the four
        // array ids below.
        Audio143101_PlaylistManager.setCurrentPlaylist(template());
        Intent intent = request("EXPAND");
        intent.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio143101_track_files);
        intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio143101_track_titles);
        intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio143101_track_descriptions);
        intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio143101_track_types);
        intent.putExtra(EXTRA + "FILENAME", FILENAME);
        // With this flag the expansion is followed by a save, which gives two broadcasts:
        // EXPANDED, then SAVED.
        intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);

        manager.onHandleIntent(intent);

        assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), received());
        String[] files = context.getResources().getStringArray(R.array.Audio143101_track_files);
        String[] types = context.getResources().getStringArray(R.array.Audio143101_track_types);
        Playlist expanded = Audio143101_PlaylistManager.getCurrentPlaylist();
        assertEquals(files.length, expanded.size());
        for (int i = 0; i < files.length; i++) {
            assertEquals(files[i], expanded.getItem(i).getUri());
            assertEquals(AudioSource.fromTypeName(types[i]), expanded.getItem(i).getType());
        }
        assertEquals(RepeatMode.ALL_TRACKS, expanded.getRepeatMode());
        // The stored status is that of the later step, the save.
        assertEquals(PlaylistStatus.SAVED, Audio143101_PlaylistManager.readStoredStatus(manager));
        assertTrue(new File(context.getFilesDir(), FILENAME).isFile());
    }

    @Test
    public void loadGivesBackTheSavedPlaylist() {
        Playlist saved = playlistWithTracks();
        Audio143101_PlaylistManager.setCurrentPlaylist(saved);
        Intent save = request("SAVE");
        save.putExtra(EXTRA + "FILENAME", FILENAME);
        manager.onHandleIntent(save);
        // Cleared so the LOAD below has to fill it from the file.
        Audio143101_PlaylistManager.setCurrentPlaylist(null);

        // 86400000 ms is one day (24 × 60 × 60 × 1000), far more than the age of the file just
        // written.
        manager.onHandleIntent(load(86400000L));

        assertEquals(Arrays.asList("PLAYLIST_SAVED", "PLAYLIST_LOADED"), received());
        Playlist loaded = Audio143101_PlaylistManager.getCurrentPlaylist();
        // A successful load stores FRESH, replacing the SAVED left by the save before it.
        assertEquals(PlaylistStatus.FRESH, Audio143101_PlaylistManager.readStoredStatus(manager));
        assertEquals(saved.size(), loaded.size());
        for (int i = 0; i < saved.size(); i++) {
            AudioItem item = loaded.getItem(i);
            // Title and description are compared separately from isSame.
            assertTrue(item.isSame(saved.getItem(i)));
            assertEquals(saved.getItem(i).getTitle(), item.getTitle());
            assertEquals(saved.getItem(i).getDescription(), item.getDescription());
        }
        assertEquals(saved.getId(), loaded.getId());
        assertEquals(saved.getFolder(), loaded.getFolder());
        // The current index of 1 set by playlistWithTracks survives the save and the load.
        assertEquals(saved.getCurrentIndex(), loaded.getCurrentIndex());
        assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
    }

    @Test
    public void loadWithoutAFreshFileSaysWhyItLoadedNothing() throws Exception {
        // No file exists yet, so the first load reports NOT_FOUND.
        manager.onHandleIntent(load(86400000L));
        assertEquals("NOT_FOUND", lastStatus());

        Audio143101_PlaylistManager.setCurrentPlaylist(playlistWithTracks());
        Intent save = request("SAVE");
        save.putExtra(EXTRA + "FILENAME", FILENAME);
        manager.onHandleIntent(save);
        Audio143101_PlaylistManager.setCurrentPlaylist(null);
        // Sleeps 20 ms so the file is older than the 10 ms limit of the next load, which then
        // reports STALE.
        Thread.sleep(20);
        manager.onHandleIntent(load(10));

        // A failed load broadcasts PLAYLIST_NOT_LOADED, not ERROR; the STATUS extra says why it
        // failed.
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED", "PLAYLIST_SAVED", "PLAYLIST_NOT_LOADED"), received());
        assertEquals("STALE", lastStatus());
        assertNull(Audio143101_PlaylistManager.getCurrentPlaylist());

        // Overwrites the saved file with an empty JSON object. It is young enough to load but has
        // none of the playlist's fields, so the load ends in ERROR_LOADING.
        OutputStream out = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
        out.write("{}".getBytes("UTF-8"));
        out.close();
        manager.onHandleIntent(load(86400000L));
        assertEquals("ERROR_LOADING", lastStatus());
        assertEquals(PlaylistStatus.ERROR_LOADING, Audio143101_PlaylistManager.readStoredStatus(manager));
    }

    @Test
    public void cancelStopsTheWorkStillToCome() {
        // CANCEL goes to onStartCommand, not onHandleIntent; the requests handled after it then
        // end as cancelled.
        manager.onStartCommand(request("CANCEL"), 0, 1);

        manager.onHandleIntent(load(86400000L));

        // A cancelled request broadcasts ERROR, and its STATUS names the step that was cancelled.
        assertEquals(Arrays.asList("ERROR"), received());
        assertEquals("CANCELLED_LOADING", lastStatus());
        assertTrue(shadowOf(manager).isStoppedBySelf());

        Audio143101_PlaylistManager.setCurrentPlaylist(template());
        // The cancel still holds for a later request: this EXPAND, even without array extras, ends
        // as CANCELLED_EXPANDING.
        manager.onHandleIntent(request("EXPAND"));
        assertEquals(Arrays.asList("ERROR", "ERROR"), received());
        assertEquals("CANCELLED_EXPANDING", lastStatus());
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio143101_PlaylistManager.readStoredStatus(manager));
    }

    /** The template the screen hands over before EXPAND: its name and modes, no tracks yet. */
    private Playlist template() {
        // No setTracks call, so the playlist has no items until EXPAND adds them.
        return builder().build();
    }

    private Playlist playlistWithTracks() {
        Playlist playlist = builder()
                .setTracks(context, R.array.Audio143101_track_files, R.array.Audio143101_track_titles,
                        R.array.Audio143101_track_descriptions, R.array.Audio143101_track_types)
                .build();
        // A current index other than the first, so the load test can see that it is kept.
        playlist.setCurrentIndex(1);
        return playlist;
    }

    private PlaylistBuilder builder() {
        // Name, modes and activity name are shared by the template and the full playlist, so both
        // describe the same stored playlist.
        return new PlaylistBuilder(context)
                .setName("Audio143101/playlist_606234_499528_143101")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(PlaylistMode.SEQUENTIAL)
                .setRepeatMode(RepeatMode.ALL_TRACKS)
                .setActivityName("com.CyleRia.AghaniNansyAjram.Audio143101");
    }

    private Intent request(String action) {
        return new Intent(MANAGER + ".action." + action, null, context, Audio143101_PlaylistManager.class);
    }

    private Intent load(long maxAgeMillisecs) {
        Intent intent = request("LOAD");
        intent.putExtra(EXTRA + "FILENAME", FILENAME);
        // A file older than this many milliseconds is reported STALE rather than loaded.
        intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAgeMillisecs);
        return intent;
    }

    /** The last part of the action of each broadcast the screen's receiver got. */
    private List<String> received() {
        // Registered receivers get broadcasts only when the main looper runs, so it is idled
        // first.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<String>();
        for (Intent intent : broadcasts) {
            // Keeps the text after the last dot, so MANAGER + ".broadcast.PLAYLIST_SAVED" gives
            // PLAYLIST_SAVED.
            names.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
        }
        return names;
    }

    private String lastStatus() {
        // Called only for its idle, which delivers pending broadcasts.
        received();
        // Throws if no broadcast has arrived at all.
        return broadcasts.get(broadcasts.size() - 1).getStringExtra(EXTRA + "STATUS");
    }
}
