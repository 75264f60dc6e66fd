/*
 * Drives the download cache end to end inside Robolectric. A JDK HttpServer on a loopback port
 * serves three paths: a good audio body, an HTML page, and a body that stalls halfway until a
 * latch is released. AudioCacheService is driven through onStartCommand. The FileDownloader,
 * AudioCacheSaver and AudioCacheLoader intents it starts are popped from the shadow application
 * and mostly run by hand with onHandleIntent, so each step finishes on the test thread. Each test
 * then idles the main looper before it checks status, file contents or the last broadcast of an
 * action.
 */
package com.CyleRia.AghaniNansyAjram;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The download cache: AudioCacheService with FileDownloader against a loopback HTTP server, file
 * deletion, and the cache file written by AudioCacheSaver and read by AudioCacheLoader.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Extra keys are this prefix plus a name such as FROM_URI, AUTOPLAY, TO_PATH, FILE or
     * ERROR_MESSAGE.
     */
    private static final String EXTRA = "com.CyleRia.AghaniNansyAjram.extra.";
    /**
     * Served as the track body and compared byte for byte with the downloaded file; it is not
     * playable audio, so only equality is checked.
     */
    private static final byte[] AUDIO = "OggS-not-really-audio".getBytes();

    /**
     * Holds the /slow.ogg handler after its first chunk; counted down in
     * cancelStopsTheRunningDownload and again in tearDown, so the server thread does not sit out
     * its 10 second wait.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Written on the server thread and read on the test thread, hence volatile; stays null until
     * /remote.ogg is requested.
     */
    private volatile String acceptHeader;
    private HttpServer server;
    private Application application;
    private AudioCacheService service;

    @Before
    public void setUp() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        application = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, read back later by uri(); a backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/remote.ogg", exchange -> {
            acceptHeader = exchange.getRequestHeaders().getFirst("Accept");
            // Declares the exact body length, so the client gets a complete fixed-length response.
            reply(exchange, "audio/ogg", AUDIO, AUDIO.length);
        });
        // Length 0 means a chunked body with no declared length; the HTML content type is what the
        // download must refuse.
        server.createContext("/page.ogg", exchange -> reply(exchange, "text/html; charset=utf-8", "<html/>".getBytes(), 0));
        // Sends one AUDIO chunk and flushes it so the client starts reading. It then blocks for up
        // to 10 s on release before the second chunk, keeping the download in progress long enough
        // to cancel.
        server.createContext("/slow.ogg", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/ogg");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(AUDIO);
                body.flush();
                release.await(10, TimeUnit.SECONDS);
                body.write(AUDIO);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        // A fresh service per test; each test seeds its own entries into this instance.
        service = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    @After
    public void tearDown() {
        // Releases a stalled /slow.ogg handler before stop(0), so no exchange is left blocked on
        // the latch.
        release.countDown();
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, String type, byte[] body, long length) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String uri(String path) {
        AudioItem item = new AudioItem("http://127.0.0.1:" + server.getAddress().getPort() + path,
                "Remote", "", AudioSource.FILE);
        return item.getUri();
    }

    /**
     * DOWNLOAD with AUTOPLAY set; the DOWNLOADED broadcast is later checked to carry that flag
     * back. Start id 1.
     */
    private void startDownload(String uri) {
        service.onStartCommand(new Intent(AudioCacheService.action + "DOWNLOAD")
                .putExtra(EXTRA + "FROM_URI", uri).putExtra(EXTRA + "AUTOPLAY", true), 0, 1);
    }

    /**
     * Pops the next recorded service start and checks its target class; the queue is consumed, so
     * each call sees a later intent.
     */
    private Intent nextStartedService(Class<?> type) {
        Intent intent = shadowOf(application).getNextStartedService();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Keeps the last recorded broadcast with this action, or null if there is none.
     */
    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(application).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    /**
     * Polls for up to 10 s, sleeping 10 ms between checks and idling the main looper each round so
     * work posted from other threads runs; fails with "timed out" after the deadline.
     */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadWritesTheFileAndMarksItDownloaded() throws Exception {
        String uri = uri("/remote.ogg");
        startDownload(uri);

        Intent download = nextStartedService(FileDownloader.class);
        // Runs the whole download on the test thread by calling onHandleIntent directly.
        Robolectric.buildService(FileDownloader.class, download).create().get().onHandleIntent(download);
        shadowOf(Looper.getMainLooper()).idle();

        // The downloader asked the server for any audio type.
        assertEquals("audio/*", acceptHeader);
        assertEquals(CacheState.DOWNLOADED, service.getStatus(uri));
        assertTrue(service.isCached(uri));
        // The file on disk holds exactly the served bytes.
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(service.getFilePath(uri)).toPath()));
        Intent downloaded = lastBroadcast(AudioCacheService.t_broadcast + "DOWNLOADED");
        assertEquals(service.getFilePath(uri), downloaded.getStringExtra(EXTRA + "TO_PATH"));
        assertTrue(downloaded.getBooleanExtra(EXTRA + "AUTOPLAY", false));
    }

    @Test
    public void refusedMimeTypeEndsInErrorWithItsMessage() throws Exception {
        String uri = uri("/page.ogg");
        startDownload(uri);

        Intent download = nextStartedService(FileDownloader.class);
        Robolectric.buildService(FileDownloader.class, download).create().get().onHandleIntent(download);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(CacheState.ERROR, service.getStatus(uri));
        assertFalse(service.isCached(uri));
        // A refused download leaves no file at the cache path.
        assertFalse(new File(service.getFilePath(uri)).exists());
        Intent error = lastBroadcast(AudioCacheService.t_broadcast + "ERROR");
        assertEquals(uri, error.getStringExtra(EXTRA + "FILE"));
        // The charset parameter is dropped from the message: "text/html; charset=utf-8" is
        // reported as text/html.
        assertEquals("Unacceptable MIME type: text/html", error.getStringExtra(EXTRA + "ERROR_MESSAGE"));
    }

    @Test
    public void cancelStopsTheRunningDownload() throws Exception {
        String uri = uri("/slow.ogg");
        startDownload(uri);

        // Started through onStartCommand rather than onHandleIntent, so the download runs apart
        // from the test thread, which must stay free to send the cancel while the server is
        // stalled.
        FileDownloader downloader = Robolectric.buildService(FileDownloader.class).create().get();
        downloader.onStartCommand(nextStartedService(FileDownloader.class), 0, 1);
        // DOWNLOADING shows the first chunk has arrived and the server is now held on the latch.
        idleUntil(() -> service.getStatus(uri) == CacheState.DOWNLOADING);

        service.cancelDownload(uri);
        // cancelDownload starts FileDownloader again; delivering that intent as start id 2 hands
        // the cancel to the running downloader.
        downloader.onStartCommand(nextStartedService(FileDownloader.class), 0, 2);
        // Releases the stalled response so the download's read is no longer blocked.
        release.countDown();
        idleUntil(() -> service.getStatus(uri) == CacheState.CANCELLED);

        assertFalse(service.isCached(uri));
        // The partly written file is gone after the cancel.
        assertFalse(new File(service.getFilePath(uri)).exists());
    }

    @Test
    public void deleteRemovesTheFileAndResetsTheState() throws Exception {
        String uri = uri("/remote.ogg");
        // Seeds a downloaded entry by hand: a real file at the service's generated path, plus its
        // path, downloaded flag and DOWNLOADED status.
        File file = new File(service.generatePath(uri));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), AUDIO);
        service.setPath(uri, file.getPath());
        service.setDownloaded(uri, true);
        service.setStatus(uri, CacheState.DOWNLOADED);

        service.onStartCommand(new Intent(AudioCacheService.action + "DELETE").putExtra(EXTRA + "FROM_URI", uri), 0, 1);
        // A DELETE ends with the status back at READY.
        idleUntil(() -> service.getStatus(uri) == CacheState.READY);

        assertFalse(file.exists());
        assertFalse(service.isCached(uri));
        // The DELETED broadcast carries the path of the removed file.
        assertEquals(file.getPath(), lastBroadcast(AudioCacheService.t_broadcast + "DELETED").getStringExtra(EXTRA + "TO_PATH"));
    }

    @Test
    public void savedCacheLoadsAgainWithTheSameItems() throws Exception {
        String downloaded = uri("/remote.ogg"), failed = uri("/page.ogg");
        // switchCache starts an AudioCacheLoader, which load() runs before any entry is seeded.
        service.switchCache("Audio143101_cache.dat");
        load(service);
        service.setPath(downloaded, service.generatePath(downloaded));
        service.setDownloaded(downloaded, true);
        service.setItemState(downloaded, 7, CacheState.DOWNLOADED);
        // The failed entry has only a status, with no path and no downloaded flag.
        service.setStatus(failed, CacheState.ERROR);

        service.onStartCommand(new Intent(AudioCacheService.action + "SAVE_CACHE")
                .putExtra(EXTRA + "FILENAME", "Audio143101_cache.dat"), 0, 1);
        // SAVE_CACHE starts AudioCacheSaver, which is run here on the test thread.
        Intent save = nextStartedService(AudioCacheSaver.class);
        Robolectric.buildService(AudioCacheSaver.class, save).create().get().onHandleIntent(save);
        shadowOf(Looper.getMainLooper()).idle();

        // A second service instance reads the saved file back; everything asserted below is
        // compared between the two instances.
        AudioCacheService restarted = Robolectric.buildService(AudioCacheService.class).create().get();
        restarted.switchCache("Audio143101_cache.dat");
        load(restarted);

        assertTrue(restarted.isCached(downloaded));
        assertEquals(CacheState.DOWNLOADED, restarted.getStatus(downloaded));
        assertEquals(service.getFilePath(downloaded), restarted.getFilePath(downloaded));
        // An entry that only failed is still tracked after the reload, not cached, and keeps its
        // ERROR status.
        assertTrue(restarted.isTracked(failed));
        assertFalse(restarted.isCached(failed));
        assertEquals(CacheState.ERROR, restarted.getStatus(failed));
        assertEquals(service.getPath(), restarted.getPath());
    }

    /**
     * Runs the pending AudioCacheLoader on the test thread and checks the service now names the
     * fixed file used by savedCacheLoadsAgainWithTheSameItems.
     */
    private void load(AudioCacheService cacheService) {
        Intent load = nextStartedService(AudioCacheLoader.class);
        Robolectric.buildService(AudioCacheLoader.class, load).create().get().onHandleIntent(load);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Audio143101_cache.dat", cacheService.cacheFile);
    }
}
