/*
 * Each test opens Audio143101 on a fresh Device with the app services and acts on it through row
 * taps, context-menu picks, menu items and clicks. It lets the device run for set times, then
 * checks views, toasts, stored preferences and the services' state. Download tests put a local
 * HTTP server in front of the remote track as its proxy. As the asserts read them, rows 0 to 3 are
 * Tone A, Tone E, the remote tone and a live stream.
 */
package com.CyleRia.AghaniNansyAjram;

import static com.CyleRia.AghaniNansyAjram.ScreensTest.lastState;
import static com.CyleRia.AghaniNansyAjram.ScreensTest.pickContextItem;
import static com.CyleRia.AghaniNansyAjram.ScreensTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The jobs the first playlist screen does in its own code, each used as a person would from the running app.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio143101Test {
    /** The playlist's remote file track, as its track resources give it. */
    private static final String REMOTE = "http://localhost:8765/Audio143101/remote.ogg";

    private Device device;
    private Audio143101 screen;
    private HttpServer server;

    @Before
    public void openTheScreen() throws Exception {
        device = new Device().withAppServices();
        screen = (Audio143101) ScreensTest.open(device, Audio143101.class);
    }

    @After
    public void stopTheServer() {
        // Only download tests start a server, so only they set the proxy properties cleared here,
        // leaving later tests to connect directly.
        if (server != null) {
            server.stop(0);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
    }

    /**
     * Each tap is followed by 300 ms of device time, so the service's state has settled before the
     * asserts.
     */
    private void play(int row) {
        tapRow(screen, row);
        device.run(300);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Menu picks also get 300 ms to take effect.
     */
    private void menu(int id) {
        shadowOf(screen).clickMenuItem(id);
        device.run(300);
    }

    @Test
    public void pauseBlinksTheTimeViewAndPlayGoesOn() {
        play(0);
        screen.findViewById(R.id.pause).performClick();
        device.run(600);
        assertEquals("Paused", lastState());
        // While paused the current time blinks: it is invisible 600 ms after the pause and visible
        // again 500 ms later.
        View time = screen.findViewById(R.id.time_current);
        assertEquals(View.INVISIBLE, time.getVisibility());
        device.run(500);
        assertEquals(View.VISIBLE, time.getVisibility());

        // After play resumes the time view must stay visible, so the blink ends with the pause.
        screen.findViewById(R.id.play).performClick();
        device.run(600);
        assertEquals("Playing", lastState());
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void nextAndPreviousMoveThroughThePlaylist() {
        // Row 0 is Tone A and the track after it Tone E; previous comes back to Tone A.
        play(0);
        screen.findViewById(R.id.next).performClick();
        device.run(300);
        assertEquals("Tone E", text(R.id.track_title));
        screen.findViewById(R.id.prev).performClick();
        device.run(300);
        assertEquals("Tone A", text(R.id.track_title));
    }

    @Test
    public void seekingMovesThePlayerAndTheTimeView() {
        play(0);
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // The listener is called directly with 1500 ms from the user. The time then reads 0:01:
        // whole seconds, with the half second dropped.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
        device.run(100);
        // At least 1500, since the player may have moved on during the 100 ms run.
        assertTrue(device.service(AudioService.class).getPosition() >= 1500);
        assertEquals("0:01", text(R.id.time_current));
    }

    @Test
    public void shuffleIndicatorSwitchesShuffleAndTheSettingIsKept() {
        // One click turns shuffle on from its starting state: the toast, the indicator drawable,
        // the playlist mode and the stored PLAYLIST_MODE all follow.
        screen.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        ImageView indicator = (ImageView) screen.findViewById(R.id.indicator_shuffle);
        assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(indicator.getDrawable()).getCreatedFromResId());
        assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
        assertEquals("SHUFFLE", preferences().getString("PLAYLIST_MODE", null));
    }

    @Test
    public void repeatMenuSetsTheModeAndTheSettingIsKept() {
        // The single-repeat item gives RepeatMode.ONE_TRACK both in the service and in the stored
        // REPEAT_MODE.
        menu(R.id.repeat_mode_single);
        ImageView indicator = (ImageView) screen.findViewById(R.id.indicator_repeat);
        assertEquals(R.drawable.ic_indicator_repeat_one, shadowOf(indicator.getDrawable()).getCreatedFromResId());
        assertEquals(RepeatMode.ONE_TRACK, device.service(AudioService.class).getRepeatMode());
        assertEquals("ONE_TRACK", preferences().getString("REPEAT_MODE", null));
    }

    private android.content.SharedPreferences preferences() {
        // Read from the same named private preferences file the app writes its modes to.
        return screen.getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", Context.MODE_PRIVATE);
    }

    @Test
    public void goToCurrentTrackSelectsThePlayingRowOrSaysThereIsNone() {
        play(0);
        screen.findViewById(R.id.next).performClick();
        device.run(300);
        // With Tone E playing after next, going to the current track selects row 1 and shows no
        // toast.
        menu(R.id.goto_current_track);
        assertEquals(1, screen.getListView().getSelectedItemPosition());
        assertEquals(0, ShadowToast.shownToastCount());

        // After stop there is no current track, so the same item only shows a toast.
        menu(R.id.stop);
        menu(R.id.goto_current_track);
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopStopsThePlayerAndResetsTheTime() {
        play(0);
        // A second of playing makes the time nonzero, so the reset to 0:00 can be seen.
        device.run(1000);
        menu(R.id.stop);
        assertEquals("Stopped", lastState());
        assertEquals("0:00", text(R.id.time_current));
        assertEquals("", text(R.id.track_title));
    }

    @Test
    public void trackInfoShowsTheTrackInItsDialog() {
        // The lookup runs off the UI thread; 1000 ms let it finish and replace the progress dialog
        // with the info dialog.
        pickContextItem(screen, 0, screen.getString(R.string.audio_context_menu_track_info));
        device.run(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Tone A", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("A bundled 440 Hz tone", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    }

    @Test
    public void trackInfoComesBackWhenTheScreenIsMadeAgainBeforeItsPlaylist() {
        pickContextItem(screen, 0, screen.getString(R.string.audio_context_menu_track_info));
        // The state is saved while the lookup's progress dialog is up. A second Audio143101 is
        // then built from it and the same intent, and the info dialog must still appear.
        Bundle state = new Bundle();
        // performSaveInstanceState is not public, so it is called through reflection.
        ReflectionHelpers.callInstanceMethod(screen, "performSaveInstanceState", ClassParameter.from(Bundle.class, state));
        // Robolectric keeps shown dialogs outside the activity, so the progress dialog is saved as a device saves it.
        Bundle dialogs = new Bundle();
        // The keys are those Activity uses for managed dialogs: an array of ids plus one bundle
        // per id, here progress dialog 3.
        dialogs.putIntArray("android:savedDialogIds", new int[] {3});
        dialogs.putBundle("android:dialog_3", ShadowDialog.getLatestDialog().onSaveInstanceState());
        state.putBundle("android:savedDialogs", dialogs);
        // Passing the bundle to setup hands it to the new activity's create and restore steps.
        Robolectric.buildActivity(Audio143101.class, screen.getIntent()).setup(state);
        device.run(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Tone A", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void shareItemCarriesTheNowPlayingText() {
        play(1);
        menu(R.id.share);
        // The started intent is itself ACTION_SEND, not wrapped in another intent.
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(screen.getString(R.string.listening_to, "Tone E"), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void setAsAlarmHandsTheTrackToSetRingtoneServiceButNotALiveStream() {
        pickContextItem(screen, 0, screen.getString(R.string.audio_context_menu_alarm_sound));
        Intent started = null;
        // Every started service intent is scanned and the last one for SetRingtoneService is kept.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (SetRingtoneService.class.getName().equals(intent.getComponent().getClassName())) {
                started = intent;
            }
        }
        assertNotNull(started);
        // The extras are keyed by the service's class name followed by a dot.
        String extra = "com.CyleRia.AghaniNansyAjram.SetRingtoneService.";
        assertEquals(RingtoneManager.TYPE_ALARM, started.getIntExtra(extra + "RINGTONE_TYPE", -1));
        assertEquals("Audio143101/playlist_606234_499528_143101", started.getStringExtra(extra + "AUDIO_FOLDER"));
        assertEquals("Tone A", ((AudioItem) started.getParcelableExtra(extra + "AUDIO_ITEM")).getTitle());

        // Row 3 is a live stream, so only the toast naming the alarm sound is checked.
        pickContextItem(screen, 3, screen.getString(R.string.audio_context_menu_alarm_sound));
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.alarm_sound)),
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * Serves the remote track; the download waits after its first bytes until released is counted down. The
     * server takes a free loopback port and the track's requests as their proxy, so a port the device already
     * uses does not matter.
     */
    private void serve(CountDownLatch released) throws Exception {
        // A backlog of 0 takes the system's default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // An empty non-proxy list stops localhost from bypassing the proxy, so the track's
        // localhost:8765 URL reaches this server.
        System.setProperty("http.nonProxyHosts", "");
        server.createContext("/Audio143101/remote.ogg", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/ogg");
            // The length is fixed at 16384 bytes, two 8192-byte halves, so the client knows the
            // full size while the second half is held back.
            exchange.sendResponseHeaders(200, 2 * 8192);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[8192]);
                out.flush();
                // With a latch of 0 this returns at once; with 1 it waits up to 5 seconds for the
                // test's countDown, then sends the rest.
                released.await(5, TimeUnit.SECONDS);
                out.write(new byte[8192]);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        // The cache service loads its saved state on its own thread before it takes downloads.
        for (int i = 0; i < 100 && device.service(AudioCacheService.class).getPath().isEmpty(); i++) {
            // Up to 100 rounds of 100 ms, about 10 seconds of device time, until the cache service
            // reports its path.
            device.run(100);
        }
    }

    private void runUntil(CacheState state) {
        AudioCacheService cache = device.service(AudioCacheService.class);
        // Up to 50 rounds of 100 ms for the remote track's status; the assert then names the state
        // it ended in.
        for (int i = 0; i < 50 && cache.getStatus(REMOTE) != state; i++) {
            device.run(100);
        }
        assertEquals(state, cache.getStatus(REMOTE));
    }

    @Test
    public void downloadAndPlayPlaysTheTrackFromItsFileWhenTheDownloadEnds() throws Exception {
        // A latch of 0 sends the whole file without a pause.
        serve(new CountDownLatch(0));
        play(0);
        // Pausing Tone A first shows that, when the download ends, the remote track starts playing
        // on its own.
        screen.findViewById(R.id.pause).performClick();
        pickContextItem(screen, 2, screen.getString(R.string.audio_context_menu_download_and_play));
        runUntil(CacheState.DOWNLOADED);
        device.run(300);
        assertEquals("Remote tone", text(R.id.track_title));
        assertEquals("Playing", lastState());
        assertFalse("plays the downloaded file, not the stream", device.service(AudioService.class).isStreaming());
    }

    @Test
    public void downloadKeepsTheRemoteTrackThatThenPlaysFromItAndDeleteRemovesIt() throws Exception {
        serve(new CountDownLatch(0));
        AudioCacheService cache = device.service(AudioCacheService.class);
        play(0);
        pickContextItem(screen, 2, screen.getString(R.string.audio_context_menu_download));
        runUntil(CacheState.DOWNLOADED);
        device.run(300);
        assertEquals("only downloads", "Tone A", text(R.id.track_title));
        File file = new File(cache.getFilePath(REMOTE));
        // A finished download holds both halves, 16384 bytes.
        assertTrue(cache.isCached(REMOTE) && file.length() == 2 * 8192);
        play(2);
        assertEquals("Playing", lastState());
        assertFalse("plays the downloaded file, not the stream", device.service(AudioService.class).isStreaming());

        // Delete must remove both the cache entry and the file on disk.
        pickContextItem(screen, 2, screen.getString(R.string.audio_context_menu_delete));
        device.run(500);
        assertFalse(cache.isCached(REMOTE) || file.exists());
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        // A count of 1 holds the server after its first 8192 bytes, keeping the download in
        // DOWNLOADING while cancel is picked.
        CountDownLatch released = new CountDownLatch(1);
        serve(released);
        pickContextItem(screen, 2, screen.getString(R.string.audio_context_menu_download));
        runUntil(CacheState.DOWNLOADING);
        pickContextItem(screen, 2, screen.getString(R.string.audio_context_menu_cancel_download));
        device.run(100);
        // Released only after cancel, so the server can finish and the task ends as CANCELLED with
        // nothing cached.
        released.countDown();
        runUntil(CacheState.CANCELLED);
        assertFalse(device.service(AudioCacheService.class).isCached(REMOTE));
    }

    @Test
    public void rewindTakesThePlayingTrackBackToItsStart() {
        play(2);
        // A second of playing moves the position well past the 300 ms bound checked after the
        // rewind.
        device.run(1000);
        pickContextItem(screen, 2, screen.getString(R.string.audio_context_menu_rewind));
        device.run(100);
        assertTrue(device.service(AudioService.class).getPosition() < 300);
    }

    @Test
    public void refreshExpandsThePlaylistAgainAndKeepsThePlayingTrack() {
        play(1);
        // Kept to check that refresh builds a new playlist object while the playing index 1
        // survives.
        Playlist before = screen.playlist;
        menu(R.id.refresh);
        device.run(1000);
        assertNotSame(before, screen.playlist);
        assertEquals(4, screen.getListAdapter().getCount());
        assertEquals(1, screen.playlist.getCurrentIndex());
    }

    @Test
    public void aboutShowsTheVersion() {
        menu(R.id.about);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
    }

    @Test
    public void upGoesToTheLauncher() {
        // android.R.id.home is the up item; picking it starts the launcher, Playlists.
        menu(android.R.id.home);
        assertEquals(Playlists.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
