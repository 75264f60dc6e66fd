/*
 * Each intent is handled on one worker thread: read the extras, write the track to shared storage
 * by one of two paths chosen by SDK level, make the resulting media store entry the default sound
 * of the chosen kind, and broadcast the outcome. Both paths share openTrack, copy, soundValues and
 * directoryFor, so the file name, folder and flags match. Any IOException or SecurityException
 * ends in BROADCAST_ERROR.
 */
package com.CyleRia.AghaniNansyAjram;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * IntentService that makes a playlist track the phone's ringtone, notification or alarm sound, on
 * its worker thread, one intent at a time. It copies the track (the bundled asset, or the file the
 * download cache holds for it) to the shared folder for that kind of sound, enters the copy in the
 * media store and makes it the default of that kind. From SDK 29 on, the media store makes the
 * entry in that folder itself and the track is written through it. It reports the outcome with RINGTONE_SET or
 * ERROR. The screens check storage, live streams and the phone radio before they start it.
 */
public class SetRingtoneService extends IntentService
{
    // Extras used by this service.
    public static final String EXTRA_AUDIO_ITEM = "com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_ITEM";
    /**
     * Names the assets subfolder of the playlist; if it is null or empty, the asset path is used
     * as it is.
     */
    public static final String EXTRA_AUDIO_FOLDER = "com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_FOLDER";
    /**
     * Holds one of RingtoneManager's TYPE_ constants, which selects the folder, the media store
     * flags and the default that is replaced.
     */
    public static final String EXTRA_RINGTONE_TYPE = "com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_TYPE";

    // Broadcasts sent by this service.
    public static final String BROADCAST_RINGTONE_SET = "com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET";
    /**
     * Both broadcasts carry CATEGORY_DEFAULT and no extras, so a receiver learns only success or
     * failure.
     */
    public static final String BROADCAST_ERROR = "com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR";

    public SetRingtoneService()
    {
        // The name is given to the worker thread that runs onHandleIntent.
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // A missing type falls back to TYPE_RINGTONE.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);

        try {
            // Both branches return the new media store entry or null; before SDK 29 the track is
            // first copied to a File whose path is then entered.
            Uri entry = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? addToMediaStore(item, folder, type)
                    : addToMediaStore(copyTrack(item, folder, type), item.getTitle(), type);
            // A null entry is turned into an IOException so that it ends in the same error
            // broadcast.
            if (entry == null) {
                throw new IOException("The media store did not take " + item.getUri());
            }
            // The default changes only after the file and its entry exist, so any earlier failure
            // leaves the old default in place.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, entry);
            broadcast(BROADCAST_RINGTONE_SET);
        } catch (IOException e) {
            e.printStackTrace();
            broadcast(BROADCAST_ERROR);
        } catch (SecurityException e) {
            // Without leave to change the system settings the default stays as it was.
            e.printStackTrace();
            broadcast(BROADCAST_ERROR);
        }
    }

    /**
     * Copies the track into the shared folder for the kind of sound, under the last part of its URI,
     * and returns the copy.
     */
    private File copyTrack(AudioItem item, String folder, int type) throws IOException
    {
        // The track is opened before the folder is made, so a missing cache file fails before
        // anything is created in storage.
        InputStream in = openTrack(item, folder);

        try {
            // For example, TYPE_ALARM gives the public Alarms folder.
            File directory = Environment.getExternalStoragePublicDirectory(directoryFor(type));
            // An existing folder is checked first, so it is not an error; only a missing folder
            // that cannot be made throws.
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new IOException("Cannot make " + directory);
            }
            // The file name is the URI's last path segment, so .../songs/track01.mp3 becomes
            // track01.mp3, and an existing file of that name is overwritten.
            File copy = new File(directory, Uri.parse(item.getUri()).getLastPathSegment());
            // copy closes the output stream, and finally closes the input, even on failure.
            copy(in, new FileOutputStream(copy));
            return copy;
        } finally {
            in.close();
        }
    }

    /**
     * Opens the track: a bundled one from the playlist folder of the assets; any other track must
     * have been downloaded into the cache.
     */
    private InputStream openTrack(AudioItem item, String folder) throws IOException
    {
        if (item.isAsset()) {
            // The asset path is the track's URI as it stands.
            String path = item.getUri();
            // Assets sit under the playlist folder when one is set.
            if (folder != null && !"".equals(folder)) {
                // For example, folder "list1" and URI "track01.mp3" open "list1/track01.mp3".
                path = folder + "/" + path;
            }
            // If the asset does not exist, open throws an IOException, which becomes the error
            // broadcast.
            return getAssets().open(path);
        }
        // The cache keeps the same URL in the same file.
        return new FileInputStream(new AudioCacheMap().generatePath(item.getUri()));
    }

    /** Writes all of the track to the output, and closes the output. */
    private static void copy(InputStream in, OutputStream out) throws IOException
    {
        try {
            // Reads 8 KiB at a time until read returns -1; only count bytes are written each time,
            // because the last read may be short.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // The output is closed even when a read or write fails; the input stays open, for the
            // caller to close.
            out.close();
        }
    }

    /**
     * Has the media store make an entry for the track in the shared folder for the kind of sound,
     * under the last part of its URI, writes the track into it and returns it.
     */
    private Uri addToMediaStore(AudioItem item, String folder, int type) throws IOException
    {
        InputStream in = openTrack(item, folder);

        try {
            String name = Uri.parse(item.getUri()).getLastPathSegment();
            ContentValues values = soundValues(name, item.getTitle(), type);
            // DISPLAY_NAME and RELATIVE_PATH let the media store place the file itself, for
            // example Ringtones/track01.mp3; no DATA path is set here.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directoryFor(type));
            // insert can return null; then nothing is written, and onHandleIntent reports the
            // error.
            Uri entry = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (entry != null) {
                // The bytes go through the resolver into the new entry's file, and copy closes
                // that stream.
                copy(in, getContentResolver().openOutputStream(entry));
            }
            return entry;
        } finally {
            in.close();
        }
    }

    /**
     * Enters the copy in the media store as a sound of the given kind and returns its entry.
     */
    private Uri addToMediaStore(File copy, String title, int type)
    {
        // The absolute path serves both as the source of the MIME type and as the DATA column.
        String path = copy.getAbsolutePath();
        ContentValues values = soundValues(path, title, type);

        values.put(MediaStore.MediaColumns.DATA, path);
        // getContentUriForPath picks the media store table for the volume that holds this path.
        return getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(path), values);
    }

    /**
     * The title, type and kind of a sound file of this name, for its media store entry.
     */
    private static ContentValues soundValues(String path, String title, int type)
    {
        ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.TITLE, title);
        // The MIME type comes from the extension: track01.mp3 gives "mp3", which maps to
        // audio/mpeg, and an unknown extension gives null.
        values.put(MediaStore.MediaColumns.MIME_TYPE,
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path)));
        // For the three known types exactly one kind flag is true; any other type leaves all three
        // false.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        // The entry is marked as not music.
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        return values;
    }

    /**
     * The shared folder for each kind of sound.
     */
    private static String directoryFor(int type)
    {
        // Every type other than notification and alarm, TYPE_RINGTONE included, maps to the
        // ringtones folder.
        if (type == RingtoneManager.TYPE_NOTIFICATION) {
            return Environment.DIRECTORY_NOTIFICATIONS;
        } else if (type == RingtoneManager.TYPE_ALARM) {
            return Environment.DIRECTORY_ALARMS;
        }
        return Environment.DIRECTORY_RINGTONES;
    }

    private void broadcast(String action)
    {
        // An intent with only an action and a category; its receivers filter on these.
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }
}
