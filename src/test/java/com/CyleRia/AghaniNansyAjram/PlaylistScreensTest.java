package com.CyleRia.AghaniNansyAjram;

import static com.CyleRia.AghaniNansyAjram.ScreensTest.pickContextItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The jobs that the screens 143137, 143139, 143862 and 143863 do through their own connections, tasks and
 * callbacks: the cache service each binds once its player is connected (143139 through the nested binders), and
 * the track info that each fills from its own callback.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistScreensTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                { Audio143137.class },
                { Audio143139.class },
                { Audio143862.class },
                { Audio143863.class },
        });
    }

    private final Class<? extends Activity> screen;
    private HttpServer server;

    public PlaylistScreensTest(Class<? extends Activity> screen) {
        this.screen = screen;
    }

    @After
    public void stopTheServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void cancelStopsARunningDownloadInTheBoundCache() throws Exception {
        String path = "/" + screen.getSimpleName() + "/remote.ogg";
        CountDownLatch released = new CountDownLatch(1);
        // The download waits after its first bytes until it is released.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0);
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, 2 * 8192);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[8192]);
                out.flush();
                released.await(5, TimeUnit.SECONDS);
                out.write(new byte[8192]);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        Device device = new Device().withAppServices();
        Activity activity = ScreensTest.open(device, screen);
        AudioCacheService cache = device.service(AudioCacheService.class);
        String remote = "http://localhost:8765" + path;

        pickContextItem(activity, 2, activity.getString(R.string.audio_context_menu_download));
        for (int i = 0; i < 50 && cache.getStatus(remote) != CacheState.DOWNLOADING; i++) {
            device.run(100);
        }
        assertEquals(CacheState.DOWNLOADING, cache.getStatus(remote));
        // Cancel reaches only a cache service that the screen has bound.
        pickContextItem(activity, 2, activity.getString(R.string.audio_context_menu_cancel_download));
        device.run(100);
        released.countDown();
        for (int i = 0; i < 50 && cache.getStatus(remote) != CacheState.CANCELLED; i++) {
            device.run(100);
        }
        assertEquals(CacheState.CANCELLED, cache.getStatus(remote));
        assertFalse(cache.isCached(remote));
    }

    @Test
    public void trackInfoOfABundledTrackShowsItsTitleAndDescription() throws Exception {
        Device device = new Device().withAppServices();
        Activity activity = ScreensTest.open(device, screen);

        pickContextItem(activity, 1, activity.getString(R.string.audio_context_menu_track_info));
        device.run(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Tone E", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("A bundled 660 Hz tone", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    }
}
