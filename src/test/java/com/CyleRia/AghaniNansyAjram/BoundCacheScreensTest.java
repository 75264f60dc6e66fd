/*
 * Runs once for each listed screen class. A loopback HttpServer is set as the HTTP proxy, so the
 * screen's request for localhost:8765 reaches it, and it stalls after the first half of the body.
 * The test downloads list item 2 through the context menu and waits for DOWNLOADING. It then
 * cancels through the same menu, releases the response and waits for CANCELLED. runUntil reads the
 * cache service the Device holds, so the outcome shows whether the screen's own binding reached
 * that service.
 */
package com.CyleRia.AghaniNansyAjram;

import static com.CyleRia.AghaniNansyAjram.ScreensTest.pickContextItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The cache of the screens that bind it through their own connections once their player is connected (143139
 * through the nested binders): cancel stops a running download there.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BoundCacheScreensTest {
    /**
     * Each run is labelled with its screen class.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                { Audio143092.class },
                { Audio143140.class },
                { Audio143146.class },
                { Audio143878.class },
                { Audio143866.class },
                { Audio143870.class },
                { Audio143137.class },
                { Audio143139.class },
                { Audio143862.class },
                { Audio143863.class },
        });
    }

    private final Class<? extends Activity> screen;
    private HttpServer server;

    public BoundCacheScreensTest(Class<? extends Activity> screen) {
        this.screen = screen;
    }

    @After
    public void stopTheServer() {
        // Proxy settings are system-wide, so each run clears them to keep later tests off the
        // loopback proxy.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void cancelStopsARunningDownloadInTheBoundCache() throws Exception {
        String path = "/" + screen.getSimpleName() + "/remote.ogg";
        CountDownLatch released = new CountDownLatch(1);
        // The track is served on a free loopback port, taken as the proxy of the track's requests; the download
        // waits after its first bytes until it is released.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(path, exchange -> {
            // Declares 16384 bytes but sends only the first 8192, then waits up to 5 s for the
            // latch before the rest.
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
        // Sends plain HTTP through the loopback server; an empty nonProxyHosts stops localhost
        // from bypassing the proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        Device device = new Device().withAppServices();
        Activity activity = ScreensTest.open(device, screen);
        // The cache instance the Device holds, read directly for status and cached checks.
        AudioCacheService cache = device.service(AudioCacheService.class);
        // The requests go to the proxy, so nothing has to listen on port 8765; the path is what
        // the handler matches.
        String remote = "http://localhost:8765" + path;

        // Item 2 is the remote track; its status is keyed by the full remote address.
        pickContextItem(activity, 2, activity.getString(R.string.audio_context_menu_download));
        runUntil(device, cache, remote, CacheState.DOWNLOADING);
        // Cancel reaches only a cache service that the screen has bound.
        pickContextItem(activity, 2, activity.getString(R.string.audio_context_menu_cancel_download));
        // Lets the cancel be delivered while the server still holds back the second half.
        device.run(100);
        released.countDown();
        runUntil(device, cache, remote, CacheState.CANCELLED);
        assertFalse(cache.isCached(remote));
    }

    /**
     * Runs the device 100 ms at a time for at most 50 steps, 5 s of device time, stopping once the
     * status matches; the assert then fails with the status actually reached.
     */
    private static void runUntil(Device device, AudioCacheService cache, String remote, CacheState state) {
        for (int i = 0; i < 50 && cache.getStatus(remote) != state; i++) {
            device.run(100);
        }
        assertEquals(state, cache.getStatus(remote));
    }
}
