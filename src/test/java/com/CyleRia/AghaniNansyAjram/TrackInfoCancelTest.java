/*
 * Checks that cancelling the progress dialog of a pending track info request keeps the info dialog
 * from ever appearing. serve holds every answer to /7.html on a CountDownLatch, so the request is
 * still open while the test cancels the dialog. Only after that is the latch released and the
 * Device run long enough for the late answer to be handled. The last assertions require the
 * progress dialog to be gone and still be the latest dialog, so no other dialog was shown after
 * it. The HTTP proxy properties point at the loopback server during the test and are cleared after
 * it.
 */
package com.CyleRia.AghaniNansyAjram;

import static com.CyleRia.AghaniNansyAjram.ScreensTest.pickContextItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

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
 * Cancelling the wait for a track's info: the screen's listener on the progress dialog cancels the running
 * request, so no track info dialog follows when the answer comes late.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TrackInfoCancelTest {
    /**
     * One row per screen; the runner makes a test instance for each row.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                { Audio143867.class },
                { Audio143869.class },
                { Audio143872.class },
                { Audio143092.class },
                { Audio143140.class },
                { Audio143146.class },
                { Audio143878.class },
                { Audio143866.class },
                { Audio143870.class },
                { Audio143148.class },
                { Audio143147.class },
                { Audio143137.class },
                { Audio143139.class },
                { Audio143862.class },
                { Audio143863.class },
        });
    }

    private final Class<? extends Activity> screen;
    /**
     * Set by serve and stopped after each test.
     */
    private HttpServer server;

    public TrackInfoCancelTest(Class<? extends Activity> screen) {
        this.screen = screen;
    }

    @After
    public void stopTheServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves the stream's status page on a loopback port, taken as the proxy, once released is counted down. */
    private void serve(CountDownLatch released) throws Exception {
        // The same status line that makes a working fetch show its dialog, so only the cancel
        // keeps the info dialog from appearing.
        final byte[] body = "<html><body>12,1,40,500,9,128,Nancy - Live</body></html>".getBytes("UTF-8");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/7.html", exchange -> {
            try {
                // Waits on the server's thread for up to five seconds; if released is never
                // counted down, the handler answers anyway once the wait times out.
                released.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and answers at once.
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
    }

    @Test
    public void cancellingTheWaitDropsTheLateAnswer() throws Exception {
        CountDownLatch released = new CountDownLatch(1);
        serve(released);
        Device device = new Device().withAppServices();
        Activity activity = ScreensTest.open(device, screen);
        // Position 3 with the track info menu item starts the request, as in StreamTrackInfoTest.
        pickContextItem(activity, 3, activity.getString(R.string.audio_context_menu_track_info));
        device.run(100);
        Dialog waiting = ShadowDialog.getLatestDialog();
        // The request must still be waiting here, because the server is holding its answer.
        assertTrue(waiting instanceof ProgressDialog && waiting.isShowing());

        // cancel, unlike dismiss, also runs the dialog's cancel listener, and the test relies on
        // that listener to stop the request.
        waiting.cancel();
        device.run(100);
        // Released only after the cancel has been handled, so the answer arrives late.
        released.countDown();
        // A longer run gives the late answer time to arrive and be dropped.
        device.run(1500);

        assertFalse(waiting.isShowing());
        // The same object means no dialog was created after the progress dialog.
        assertEquals(waiting, ShadowDialog.getLatestDialog());
    }
}
