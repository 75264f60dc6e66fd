/*
 * Fetches the status line of a live stream in doInBackground and delivers it to its callback in
 * onPostExecute. The URL and error code are kept in fields between those two steps; every failure
 * returns null and records which step failed. On null, onError is called before onTrackLoaded, so
 * the callback always gets exactly one LoadedTrack.
 */
package com.CyleRia.AghaniNansyAjram;

import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status from its SHOUTcast server: the page 7.html at the server's root
 * holds, comma-separated, the current listeners, the stream status, the peak listeners, the
 * maximum listeners, the unique listeners, the bitrate and the song title. It is executed with
 * the stream's URI and hands a LoadedTrack to its callback; when the page cannot be read it
 * reports the error first, then hands LoadedTrack.empty().
 */
final class StreamMetadataTask extends TrackInfoTask<String, LoadedTrack> {

    /** The server answered, but with no status page. */
    static final int ERROR_NO_STATUS_PAGE = -1;
    /** The server could not be reached or stopped answering; another try may work. */
    static final int ERROR_UNREACHABLE = -2;
    /** The page is not a status line. */
    static final int ERROR_NOT_A_STATUS_LINE = -3;

    /**
     * Receives onError and then onTrackLoaded, or only onTrackLoaded on success.
     */
    private final TrackLoadCallback callback;
    /**
     * Set in doInBackground and read in onPostExecute, so the error report names the stream that
     * failed.
     */
    private String url;
    /**
     * Only set on a failure path, and only read when the result is null.
     */
    private int errorType;

    StreamMetadataTask(TrackLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected final LoadedTrack doInBackground(String... params) {
        // Only the first parameter is used.
        url = params[0];
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(url), "/7.html").openConnection();
            try {
                // A SHOUTcast server sends the stream itself, not the page, to clients other than
                // browsers.
                connection.setRequestProperty("User-Agent", "Mozilla/5.0");
                // Any answer other than 200 counts as no status page.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    errorType = ERROR_NO_STATUS_PAGE;
                    return null;
                }
                // A status line that cannot be parsed returns null from parse, which has already
                // set its error code.
                return parse(read(connection.getInputStream()));
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Connection and read failures land here; a malformed stream URL is also an
            // IOException and is reported the same way.
            errorType = ERROR_UNREACHABLE;
            return null;
        }
    }

    /**
     * Reads the whole body into memory and always closes the stream.
     */
    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The page is decoded as UTF-8.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Reads the status line from the page's text; the song title is the rest of the line, commas
     * and all.
     */
    private LoadedTrack parse(String page) {
        // fromHtml strips the page's tags; the limit of 7 keeps any further commas in the title,
        // so "12,1,40,100,30,128,Song, Live" gives fields[6] = "Song, Live".
        String[] fields = Html.fromHtml(page).toString().trim().split(",", 7);
        // Fewer than seven fields means the text is not a status line.
        if (fields.length == 7) {
            try {
                // The numbers are trimmed before parsing, but the title keeps its spacing; fields
                // 0 to 5 are current, status, peak, maximum, unique and bitrate.
                return new LoadedTrack(fields[6], Integer.parseInt(fields[1].trim()),
                        Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[4].trim()),
                        Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                        Integer.parseInt(fields[5].trim()));
            } catch (NumberFormatException e) {
                // Falls through to the error below.
            }
        }
        // Reached both when fields are missing and when a number does not parse.
        errorType = ERROR_NOT_A_STATUS_LINE;
        return null;
    }

    @Override
    protected final void onPostExecute(LoadedTrack loadedTrack) {
        // A null result is reported as an error and then replaced, so onTrackLoaded never receives
        // null.
        if (loadedTrack == null) {
            callback.onError(url, errorType);
            loadedTrack = LoadedTrack.empty();
        }
        // On success this is the only callback made.
        callback.onTrackLoaded(loadedTrack);
    }
}
