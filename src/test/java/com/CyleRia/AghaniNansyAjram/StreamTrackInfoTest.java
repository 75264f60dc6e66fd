/*
 * Opens each listed screen, asks for the track info of the item at position 3, and checks what the
 * dialog shows for a live stream. serve starts a loopback HttpServer that answers /7.html and sets
 * it as the JVM's HTTP proxy, so plain HTTP requests made with the default proxy selection reach
 * it. The test polls until the latest dialog has a title_text view. It then compares the title and
 * the status text with strings built from the screen's own resources, so the check holds in any
 * locale. stopTheServer clears the proxy settings and stops the server after each screen.
 */
package com.CyleRia.AghaniNansyAjram;

import static com.CyleRia.AghaniNansyAjram.ScreensTest.pickContextItem;
import static org.junit.Assert.assertEquals;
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

/**
 * The track info of the live stream: the screen asks the stream server's status page and shows the stream's
 * title under the track's, and its status, listeners and bitrate.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StreamTrackInfoTest {
    /**
     * The runner makes one instance per row and runs the test once for each screen; {0} puts the
     * screen class into the test's name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                { Audio143087.class },
                { Audio143089.class },
                { Audio143090.class },
                { Audio143091.class },
                { Audio143867.class },
                { Audio143869.class },
                { Audio143872.class },
                { Audio143088.class },
                { Audio143098.class },
                { Audio143107.class },
                { Audio143141.class },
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

    /**
     * The screen under test, handed in by the runner from one row of screens().
     */
    private final Class<? extends Activity> screen;
    private HttpServer server;

    public StreamTrackInfoTest(Class<? extends Activity> screen) {
        this.screen = screen;
    }

    @After
    public void stopTheServer() {
        // Cleared so that later tests in the same JVM do not send their HTTP requests through a
        // stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // server stays null if serve failed before create returned, so there is nothing to stop.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves the status page on a loopback port, taken as the proxy of the stream's requests. */
    private void serve(String page) throws Exception {
        final byte[] body = page.getBytes("UTF-8");
        // Port 0 asks the system for a free port, which is read back through getAddress below; a
        // backlog of 0 leaves the queue length to the system.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/7.html", exchange -> {
            // The exact length is sent first and then exactly that many bytes; closing the body
            // stream ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // An empty list removes the default exemption of local hosts, so even a stream URL on a
        // local host goes through the proxy.
        System.setProperty("http.nonProxyHosts", "");
    }

    @Test
    public void trackInfoOfTheLiveStreamShowsItsStatus() throws Exception {
        // The assertions below read these fields as 12 current and 9 unique listeners, status 1, a
        // peak of 40, a maximum of 500, a bitrate of 128, and then the title.
        serve("<html><body>12,1,40,500,9,128,Nancy - Live</body></html>");
        Device device = new Device().withAppServices();
        Activity activity = ScreensTest.open(device, screen);

        // The test expects the item at position 3 to be the live stream, as the Live stream title
        // checked below shows.
        pickContextItem(activity, 3, activity.getString(R.string.audio_context_menu_track_info));
        // The progress dialog shows first; the track info dialog follows once the page is read.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) == null; i++) {
            // Each round runs the Device for 100 and checks again, giving up after 50 rounds; if
            // the info dialog never appears, the latest dialog is still the progress dialog and
            // the assertions below fail.
            device.run(100);
        }

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The expected texts use the platform line separator rather than a fixed newline, because
        // the dialog's lines are compared with it.
        String separator = System.getProperty("line.separator");
        // Expected title: the track's name, a blank line, then the stream title from the page.
        assertEquals("Live stream" + separator + separator + "Nancy - Live",
                ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        // Status 1 must read as the online status; the listener counts and the bitrate follow, one
        // per line, each formatted from its own string resource.
        assertEquals(activity.getString(R.string.metadata_status_online) + separator
                        + activity.getString(R.string.metadata_current_listeners, 12, 9) + separator
                        + activity.getString(R.string.metadata_peak_listeners, 40) + separator
                        + activity.getString(R.string.metadata_max_listeners, 500) + separator
                        + activity.getString(R.string.metadata_bitrate, 128),
                ((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString());
    }
}
