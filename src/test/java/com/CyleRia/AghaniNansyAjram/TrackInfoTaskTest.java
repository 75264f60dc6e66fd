package com.CyleRia.AghaniNansyAjram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The track info dialog's background tasks: a live stream's status page read into a LoadedTrack, and a
 * file's tags read into a TrackInfo.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {
    private HttpServer server;

    /** Serves this status page (or, when the page is null, a 404) at /7.html on a loopback port. */
    private String serve(final String page) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            byte[] body = page == null ? new byte[0] : page.getBytes("UTF-8");
            exchange.sendResponseHeaders(page == null ? 404 : 200, page == null ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** What a task handed to its callback, in order. */
    private static final class Outcome implements TrackLoadCallback {
        final List<Object> calls = new ArrayList<Object>();

        @Override
        public void onTrackLoaded(LoadedTrack loadedTrack) {
            calls.add(loadedTrack);
        }

        @Override
        public void onError(String url, int errorType) {
            calls.add(url + " " + errorType);
        }
    }

    /** Runs the task to its end as the screen's main thread would see it. */
    private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
        for (int i = 0; i < 500 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
    }

    private Outcome fetch(String uri) throws Exception {
        Outcome outcome = new Outcome();
        StreamMetadataTask task = new StreamMetadataTask(outcome);
        task.execute(uri);
        finish(task);
        return outcome;
    }

    @Test
    public void statusPageGivesEachField() throws Exception {
        String uri = serve("<html><head><meta http-equiv=\"Pragma\" content=\"no-cache\"></head>"
                + "<body>12,1,40,500,9,128,Nancy - Live, at night</body></html>");

        Outcome outcome = fetch(uri);

        assertEquals(1, outcome.calls.size());
        LoadedTrack track = (LoadedTrack) outcome.calls.get(0);
        assertEquals(12, track.getCurrentListeners());
        assertEquals(1, track.getStatus());
        assertEquals(40, track.getPeakListeners());
        assertEquals(500, track.getMaxListeners());
        assertEquals(9, track.getUniqueListeners());
        assertEquals(128, track.getBitrate());
        assertEquals("Nancy - Live, at night", track.getStreamTitle());
    }

    /**
     * Each failure is reported with the stream's URI and its type, then the empty result closes the dialog.
     * The screens keep the URI of types -1 and -3 so they do not ask again; -2 may work on another try.
     */
    @Test
    public void failuresReportTheirTypeThenTheEmptyResult() throws Exception {
        String unreachable = serve("");
        server.stop(0);
        Outcome outcome = fetch(unreachable);
        assertEquals(unreachable + " " + StreamMetadataTask.ERROR_UNREACHABLE, outcome.calls.get(0));
        assertSame(LoadedTrack.empty(), outcome.calls.get(1));

        String missing = serve(null);
        outcome = fetch(missing);
        assertEquals(missing + " " + StreamMetadataTask.ERROR_NO_STATUS_PAGE, outcome.calls.get(0));
        assertSame(LoadedTrack.empty(), outcome.calls.get(1));
        server.stop(0);

        String notStatus = serve("<html><body>Icecast status</body></html>");
        outcome = fetch(notStatus);
        assertEquals(notStatus + " " + StreamMetadataTask.ERROR_NOT_A_STATUS_LINE, outcome.calls.get(0));
        assertSame(LoadedTrack.empty(), outcome.calls.get(1));
    }

    /**
     * The device's part: the retriever knows the tags of the asset at this path (artist "Nancy", album "Tones",
     * year "2010", genre "Pop"), found by where it starts in the apk.
     */
    static void tagAsset(String path) throws Exception {
        DataSource.setFileDescriptorTransform((descriptor, offset) -> "asset@" + offset);
        AssetFileDescriptor tagged = RuntimeEnvironment.getApplication().getAssets().openFd(path);
        DataSource source = DataSource.toDataSource(tagged.getFileDescriptor(), tagged.getStartOffset(), tagged.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Nancy");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2010");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_GENRE, "Pop");
        tagged.close();
    }

    @Test
    public void assetTrackGivesItsTags() throws Exception {
        String path = "Audio143139/playlist_606234_499528_143139/tone_440.ogg";
        tagAsset(path);

        final List<TrackInfo> loaded = new ArrayList<TrackInfo>();
        RemoteTrackInfoTask task = new RemoteTrackInfoTask(new TrackInfoCallback6() {
            @Override
            public void onTrackInfoLoaded(TrackInfo trackInfo) {
                loaded.add(trackInfo);
            }
        });
        // As a screen's track info dialog starts it for a bundled track.
        task.execute(new AssetFileDescriptor[] { RuntimeEnvironment.getApplication().getAssets().openFd(path) });
        finish(task);

        assertEquals(1, loaded.size());
        TrackInfo info = loaded.get(0);
        assertNotNull(info);
        assertEquals("Nancy", info.getArtist());
        assertEquals("Tones", info.getAlbum());
        assertEquals("2010", info.getYear());
        assertEquals("Pop", info.getGenre());
    }
}
