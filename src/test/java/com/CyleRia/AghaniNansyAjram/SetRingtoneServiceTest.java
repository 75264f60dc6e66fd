/*
 * Drives SetRingtoneService with the same intent extras a screen sends, and judges each run by the
 * one broadcast the service answers with. setUp registers a receiver for the RINGTONE_SET and
 * ERROR actions that adds every action it hears to results. setAs clears that list, starts the
 * service and runs the Device until a broadcast has arrived. The tests then read the system
 * default for the chosen type back through RingtoneManager and the content resolver. They check
 * the media row's type flags and that its bytes equal the source track, whether the track came
 * from the bundled assets or from the download cache of a remote URI.
 */
package com.CyleRia.AghaniNansyAjram;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Setting a playlist track as ringtone, notification or alarm sound, with the intent a screen's context menu
 * starts SetRingtoneService with.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Asset folder of the playlist whose tracks are set; the service gets it as the AUDIO_FOLDER
     * extra, and the asset tests open their track under it.
     */
    private static final String FOLDER = "Audio143139/playlist_606234_499528_143139";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Actions of every broadcast the receiver has heard since setAs last cleared the list; setAs
     * requires exactly one.
     */
    private final List<String> results = new ArrayList<String>();
    /**
     * A fresh Device for each test, built in setUp before any service is started.
     */
    private Device device;

    @Before
    public void setUp() {
        device = new Device();
        // The screens register their SetRingtoneReceiver with this filter.
        IntentFilter filter = new IntentFilter("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET");
        filter.addAction("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR");
        // With CATEGORY_DEFAULT in the filter, a broadcast that carries that category still
        // matches; a broadcast with no categories matches either way.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the action is kept, so the tests can tell success from failure but never
                // read the broadcast's extras.
                results.add(intent.getAction());
            }
        }, filter);
    }

    /** Starts the service as a screen's setAsRingtone does, and runs the device until it has answered. */
    private String setAs(AudioItem item, int ringtoneType) {
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_FOLDER", FOLDER);
        intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        // Cleared before starting, so a broadcast left over from an earlier call cannot end the
        // wait below.
        results.clear();
        app.startService(intent);
        // Polls for at most 50 rounds and stops at the first broadcast. If none comes, the size
        // assertion fails with 0; if two arrive in the same round, it fails with 2.
        for (int i = 0; i < 50 && results.isEmpty(); i++) {
            device.run(100);
        }
        assertEquals(1, results.size());
        return results.get(0);
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // read gives -1 only at the end of the stream; a short read writes just count bytes, not
        // the whole 4096-byte buffer.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        // The stream passed in is closed here, so callers hand over a freshly opened stream and do
        // not close it themselves.
        in.close();
        return out.toByteArray();
    }

    @Test
    public void eachTypeBecomesTheDefaultOfThatType() throws Exception {
        byte[] track = read(app.getAssets().open(FOLDER + "/tone_440.ogg"));
        // types and flags are parallel arrays: flags[i] must be the only flag set for types[i].
        // For example, TYPE_NOTIFICATION at index 1 expects IS_NOTIFICATION true and both
        // IS_RINGTONE and IS_ALARM false.
        int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
        String[] flags = { MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
                MediaStore.Audio.AudioColumns.IS_ALARM };
        for (int i = 0; i < types.length; i++) {
            // Each round sets the same asset again for the next type, so the flag check below
            // fails if a row carries flags left over from earlier rounds.
            assertEquals("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET", setAs(new AudioItem("tone_440.ogg", "Tone", "", AudioSource.ASSET), types[i]));

            Uri entry = RingtoneManager.getActualDefaultRingtoneUri(app, types[i]);
            Cursor row = app.getContentResolver().query(entry, null, null, null, null);
            assertTrue(row.moveToFirst());
            for (String flag : flags) {
                // The message names the column; the expected value is true only for the column
                // that matches this round's type.
                assertEquals(flag, flag.equals(flags[i]), row.getInt(row.getColumnIndexOrThrow(flag)) != 0);
            }
            // The stored entry's bytes must equal the asset's bytes, so the whole track has to be
            // copied.
            assertArrayEquals(track, read(app.getContentResolver().openInputStream(entry)));
        }
    }

    @Test
    public void aMissingAssetEndsInError() {
        // An asset that is not in the folder must end in the ERROR broadcast, and setAs still
        // requires that broadcast to be the only one.
        assertEquals("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR", setAs(new AudioItem("missing.ogg", "Tone", "", AudioSource.ASSET),
                RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void aRemoteTrackIsCopiedFromTheDownloadCache() throws Exception {
        String uri = "http://localhost:8765/Audio143139/remote.ogg";
        // The file goes at the path AudioCacheMap derives from the URI. Nothing listens on that
        // port in this test, so the expected RINGTONE_SET depends on the service reading this
        // file.
        File cached = new File(new AudioCacheMap().generatePath(uri));
        cached.getParentFile().mkdirs();
        // Four bytes are enough, because the check compares raw bytes and not decoded audio.
        Files.write(cached.toPath(), new byte[] { 'O', 'g', 'g', 'S' });

        assertEquals("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET",
                setAs(new AudioItem(uri, "Remote", "", AudioSource.FILE), RingtoneManager.TYPE_NOTIFICATION));

        Uri entry = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        Cursor row = app.getContentResolver().query(entry, null, null, null, null);
        assertTrue(row.moveToFirst());
        // The expected display name is the last path segment of the remote URI.
        assertEquals("remote.ogg", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
        assertArrayEquals(Files.readAllBytes(cached.toPath()), read(app.getContentResolver().openInputStream(entry)));
    }
}
