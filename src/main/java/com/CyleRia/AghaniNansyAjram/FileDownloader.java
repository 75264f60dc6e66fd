/*
 * IntentService handles one intent at a time on a worker thread, while onStartCommand runs on the
 * main thread as each intent arrives; the synchronized cancelled set is the only state the two
 * share. A download intent opens the connection, checks status and MIME type, copies the body
 * until it ends or is cancelled, and reports the outcome through broadcast. A CANCEL intent only
 * takes its URL out of the set once its turn in the queue comes.
 */
package com.CyleRia.AghaniNansyAjram;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Fetches FROM_URI over HTTP into the file TO_PATH, one download after another, and broadcasts
 * DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR. The CANCEL action stops the downloads of its
 * FROM_URI that were asked for before it.
 */
public class FileDownloader extends IntentService
{
    /**
     * Prefixes: actions, extras and broadcasts are named by appending a suffix such as CANCEL,
     * FROM_URI or DOWNLOADED.
     */
    final public static String action = "com.CyleRia.AghaniNansyAjram.FileDownloader.action.",
        t_extra = "com.CyleRia.AghaniNansyAjram.extra.",
        t_broadcast = "com.CyleRia.AghaniNansyAjram.FileDownloader.broadcast.";

    /**
     * URLs whose downloads are cancelled; a URL stays here until its CANCEL comes out of the queue.
     */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader()
    {
        super("FileDownloader");
    }

    /**
     * Notes a cancel at once, so that it reaches the download that is running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on arrival, before earlier queued intents are handled, so a download that is
        // already waiting or running sees the cancel.
        if (intent != null && (action + "CANCEL").equals(intent.getAction()))
            cancelled.add(intent.getStringExtra(t_extra + "FROM_URI"));

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String fromUri = intent.getStringExtra(t_extra + "FROM_URI");

        // The cancel took effect in onStartCommand; removing it here lets downloads queued after
        // it run normally.
        if ((action + "CANCEL").equals(intent.getAction())) {
            // every download asked for before this cancel is over now
            cancelled.remove(fromUri);
            return;
        }

        String toPath = intent.getStringExtra(t_extra + "TO_PATH");
        boolean autoplay = intent.getBooleanExtra(t_extra + "AUTOPLAY", false);
        File file = new File(toPath);

        // Sent before any network work begins.
        broadcast("DOWNLOADING", fromUri, toPath, autoplay, null);

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();

            try {
                String acceptHeader = intent.getStringExtra(t_extra + "ACCEPT_HEADER");

                if (acceptHeader != null)
                    connection.setRequestProperty("Accept", acceptHeader);

                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new IOException("HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());

                String mimeType = connection.getContentType();
                ArrayList<String> unacceptable = intent.getStringArrayListExtra(t_extra + "UNACCEPTABLE_MIME_TYPES");

                if (mimeType != null && unacceptable != null) {
                    // For example, "Audio/MPEG; charset=x" becomes "audio/mpeg"; list entries must
                    // be lowercase and without parameters to match.
                    mimeType = mimeType.split(";")[0].trim().toLowerCase(Locale.US);

                    if (unacceptable.contains(mimeType))
                        throw new IOException("Unacceptable MIME type: " + mimeType);
                }

                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);

                try {
                    byte[] buffer = new byte[8192];

                    // The set is checked before each read, so a cancel stops the copy within one
                    // 8192-byte chunk; a download cancelled before it started reads nothing.
                    for (int count; !cancelled.contains(fromUri) && (count = in.read(buffer)) != -1; )
                        out.write(buffer, 0, count);
                }
                finally {
                    out.close();
                    in.close();
                }
            }
            finally {
                connection.disconnect();
            }

            // A cancel that lands after the last read still counts here, and the complete file is
            // deleted.
            if (cancelled.contains(fromUri)) {
                file.delete();
                broadcast("CANCELLED", fromUri, toPath, autoplay, null);
            }
            else
                broadcast("DOWNLOADED", fromUri, toPath, autoplay, null);
        }
        catch (IOException e) {
            file.delete();
            // Falls back to toString when the exception has no message, so ERROR always carries an
            // ERROR_MESSAGE extra.
            broadcast("ERROR", fromUri, toPath, autoplay, e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    private void broadcast(String name, String fromUri, String toPath, boolean autoplay, String errorMessage)
    {
        Intent intent = new Intent(t_broadcast + name);

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // FROM_URI, TO_PATH and AUTOPLAY are echoed from the request so receivers can tell which
        // download the event belongs to; AUTOPLAY is otherwise unused here.
        intent.putExtra(t_extra + "FROM_URI", fromUri);
        intent.putExtra(t_extra + "TO_PATH", toPath);
        intent.putExtra(t_extra + "AUTOPLAY", autoplay);

        if (errorMessage != null)
            intent.putExtra(t_extra + "ERROR_MESSAGE", errorMessage);

        sendBroadcast(intent);
    }
}
