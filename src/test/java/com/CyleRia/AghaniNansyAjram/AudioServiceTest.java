/*
 * setUp registers one receiver for five broadcast actions and binds AudioService. It takes the
 * service from the binder once the main looper has idled, then builds the default playlist from
 * the screen's track arrays. The tests act as a screen would: play() hands the playlist over and
 * starts the service with the play action and a track index, and send() starts it with another
 * action. Both run the Device so their work is done before the asserts. Results are read from the
 * collected broadcasts, mostly the ordered state names, and from the service and playlist.
 */
package com.CyleRia.AghaniNansyAjram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Binds the playback service and drives it as a playlist screen does (Audio143101's playlist of
 * two bundled tones, a remote file and a live stream), listening for its broadcasts as the
 * screens' AudioServiceReceivers do. The test Device runs the services, and its player plays every
 * data source as a track of TRACK_LENGTH milliseconds.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String PREFIX = "com.CyleRia.AghaniNansyAjram.";
    /**
     * Names the default playlist; aTrackThatCannotBeOpened swaps in a name with no such folder and
     * the first track then fails to open.
     */
    private static final String FOLDER = "Audio143101/playlist_606234_499528_143101";
    /**
     * Length the test Device's player reports for every source; finishTrack advances exactly this
     * long.
     */
    private static final int TRACK_LENGTH = 2000;
    /**
     * Index of the last of the playlist's four items.
     */
    private static final int LAST = 3;

    private Application context;
    private Device device;
    private AudioService service;
    private Playlist playlist;
    /**
     * Every matching broadcast in arrival order; tests clear it to see only what follows.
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
        IntentFilter filter = new IntentFilter();
        for (String action : Arrays.asList("STATE_CHANGED", "POSITION_CHANGED", "NOW_PLAYING_TEXT_CHANGED",
                "TRACK_CHANGED", "ERROR")) {
            filter.addAction(PREFIX + "broadcast." + action);
        }
        // A broadcast matches only if the filter holds all of its categories, so DEFAULT is added
        // for broadcasts that carry it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        context.registerReceiver(receiver, filter);
        device = new Device().withAppServices();

        Intent bind = new Intent(PREFIX + "audio.action.START", null, context, AudioService.class);
        // PLAYER_TYPE 0, the same value play() sends.
        bind.putExtra(PREFIX + "extra.PLAYER_TYPE", 0);
        context.bindService(bind, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = (AudioService) ((ServiceBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection callback runs only when the main looper does, so service stays null until
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
        playlist = screenPlaylist(FOLDER);
    }

    @After
    public void tearDown() {
        context.unregisterReceiver(receiver);
    }

    @Test
    public void playingABundledTrackBroadcastsPreparingThenPlayingAndItsText() {
        // A one-track playlist whose item has an artist and a year, so the now-playing text
        // includes them.
        playlist = new Playlist(FOLDER, FOLDER, "", PlaylistLoadMode.AUTOMATIC, Arrays.asList(
                new AudioItem("tone_440.ogg", "Tone A", "", AudioSource.ASSET, "Someone", "", "2001", "")));

        play(0);

        assertEquals(Arrays.asList("Preparing", "Playing"), states());
        // Title, then artist and year in brackets: "Tone A", "Someone" and "2001" give "Tone A
        // (Someone, 2001)".
        assertEquals("Tone A (Someone, 2001)", last("NOW_PLAYING_TEXT_CHANGED").getStringExtra(
                PREFIX + "extra.NOW_PLAYING_TEXT"));
        assertTrue(service.isPrepared());
        assertEquals(TRACK_LENGTH, service.getDuration());

        // After 1000 ms of looper time, the last position broadcast reports 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1000, last("POSITION_CHANGED").getIntExtra(PREFIX + "extra.SEEK_POSITION", -1));
    }

    @Test
    public void pauseThenPlayResumesUnlessResumingIsTurnedOff() {
        play(0);
        service.seekTo(1000);
        send(service.getPauseAction());
        assertEquals(PlayerState.Paused, service.getState());

        // Cleared so only the second play's states are seen: resuming a paused track reports only
        // Playing, with no Preparing.
        broadcasts.clear();
        play(0);
        assertEquals(Arrays.asList("Playing"), states());
        // At least 1000, since playback went on from the 1000 ms seek.
        assertTrue(service.getPosition() >= 1000);

        send(service.getPauseAction());
        broadcasts.clear();
        // With resuming off, play prepares the track again and it starts below 1000 ms.
        service.setResumeEnabled(false);
        play(0);
        assertEquals(Arrays.asList("Preparing", "Playing"), states());
        assertTrue(service.getPosition() < 1000);
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode() {
        // Before any mode is set, next on the last track stays on it and keeps playing.
        play(LAST);
        send(service.getNextAction());
        assertEquals(LAST, playlist.getCurrentIndex());
        assertEquals(PlayerState.Playing, service.getState());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        // ALL_TRACKS wraps both ways: next from LAST goes to 0, then previous from 0 goes back to
        // LAST.
        send(service.getNextAction());
        assertTrue(playlist.getItem(0).isSame(service.getCurrentItem()));
        send(service.getPreviousAction());
        assertTrue(playlist.getItem(LAST).isSame(service.getCurrentItem()));

        service.setRepeatMode(RepeatMode.ONE_TRACK);
        // Under ONE_TRACK, previous still moves one step, from LAST to LAST - 1.
        send(service.getPreviousAction());
        assertTrue(playlist.getItem(LAST - 1).isSame(service.getCurrentItem()));
        assertEquals(PlayerState.Playing, service.getState());

        service.setRepeatMode(RepeatMode.OFF);
        play(0);
        // With OFF, previous on the first track stays at index 0.
        send(service.getPreviousAction());
        assertEquals(0, playlist.getCurrentIndex());
    }

    @Test
    public void theEndOfATrackMovesOnByTheRepeatMode() {
        play(1);
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK replays the same item when it ends.
        finishTrack();
        assertTrue(playlist.getItem(1).isSame(service.getCurrentItem()));
        assertEquals(PlayerState.Playing, service.getState());

        service.setRepeatMode(RepeatMode.OFF);
        // With OFF, the end of item 1 moves on to item 2.
        finishTrack();
        assertTrue(playlist.getItem(2).isSame(service.getCurrentItem()));

        play(LAST);
        broadcasts.clear();
        // The end of the last track with OFF gives one Stopped broadcast and leaves the player
        // unprepared.
        finishTrack();
        assertEquals(Arrays.asList("Stopped"), states());
        assertFalse(service.isPrepared());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        play(LAST);
        // ALL_TRACKS wraps from the end of LAST back to item 0.
        finishTrack();
        assertTrue(playlist.getItem(0).isSame(service.getCurrentItem()));
        assertEquals(PlayerState.Playing, service.getState());
    }

    @Test
    public void aTrackThatCannotBeOpenedBroadcastsAnErrorAndStops() {
        // Same track arrays under a folder name that does not exist, so the first track cannot be
        // opened.
        playlist = screenPlaylist("Audio143101/no_such_folder");

        play(0);

        Intent error = last("ERROR");
        assertNotNull(error);
        // The message is unable_to_play_track filled in with the failing track's title.
        assertEquals(context.getString(R.string.unable_to_play_track, "Tone A"),
                error.getStringExtra(PREFIX + "extra.ERROR_MESSAGE"));
        assertEquals("Stopped", states().get(states().size() - 1));
        assertEquals(PlayerState.Stopped, service.getState());
    }

    /** Builds the playlist as the screen does from its track arrays, under the given name. */
    private Playlist screenPlaylist(String name) {
        return new PlaylistBuilder(context).setName(name)
                .setTracks(context, R.array.Audio143101_track_files, R.array.Audio143101_track_titles,
                        R.array.Audio143101_track_descriptions, R.array.Audio143101_track_types)
                .build();
    }

    /** The screen's playTrack: hands over its playlist, then sends the play intent. */
    private void play(int index) {
        // notifyPlaylistChanged follows setPlaylist on every play, as in the screen's playTrack.
        service.setPlaylist(playlist);
        service.notifyPlaylistChanged();
        Intent intent = new Intent(service.getPlayAction(), null, context, service.getClass());
        intent.putExtra(PREFIX + "extra.TRACK_INDEX", index);
        intent.putExtra(PREFIX + "extra.PLAYER_TYPE", 0);
        context.startService(intent);
        // Runs the pending work without moving the clock forward.
        device.run(0);
    }

    private void send(String action) {
        context.startService(new Intent(action, null, context, service.getClass()));
        device.run(0);
    }

    private void finishTrack() {
        // Advancing by one whole TRACK_LENGTH carries the playing track to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_LENGTH));
    }

    /**
     * Turns each STATE_CHANGED extra into its PlayerState name through valueOf, keeping arrival
     * order.
     */
    private List<String> states() {
        List<String> states = new ArrayList<String>();
        for (Intent intent : broadcasts) {
            if (intent.getAction().equals(PREFIX + "broadcast.STATE_CHANGED")) {
                states.add(PlayerState.valueOf(intent.getStringExtra(PREFIX + "extra.STATE")).name());
            }
        }
        return states;
    }

    /**
     * Returns the last broadcast with this action, or null if none came.
     */
    private Intent last(String action) {
        Intent found = null;
        for (Intent intent : broadcasts) {
            if (intent.getAction().equals(PREFIX + "broadcast." + action)) {
                found = intent;
            }
        }
        return found;
    }
}
