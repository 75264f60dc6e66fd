/*
 * Saves a playlist to a private JSON file in the app's files folder, or loads one from it. A store
 * made with a playlist writes each track's uri, title, description and type name, plus the
 * playlist's id, folder, activity name, modes, current index and a save time. A store made without
 * one parses those keys back into fields; getPlaylist then rebuilds a Playlist through
 * PlaylistExpander and restores the index. Each store does one load or save: start() lets only a
 * PENDING store run, and finish() records the outcome unless another thread has set CANCELLED
 * meanwhile.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

/**
 * Keeps a playlist as a JSON file in the application's files folder, for a playlist manager. A
 * store made with a playlist saves it; one made without loads a file, whose save time is then in
 * timestamp, and gives back its playlist. The manager may set state to CANCELLED from another
 * thread: a load in progress then stops.
 */
public class PlaylistFileStore {
    /**
     * Public and volatile so another thread can set CANCELLED and the working thread sees it;
     * start() and finish() change it under the store's lock.
     */
    public volatile TaskState state = TaskState.PENDING;
    /** The time the playlist was saved, in milliseconds since the epoch. */
    public long timestamp;

    private Playlist playlist;

    private String id;
    private String folder;
    private String activityName;
    private PlaylistLoadMode loadMode;
    private PlaylistMode playlistMode;
    private RepeatMode repeatMode;
    /**
     * Index of the current track as saved; getPlaylist applies it after the playlist is built.
     */
    private int currentIndex;
    /**
     * Parallel arrays filled by load, where entry i of each comes from element i of the file's
     * "tracks" array.
     */
    private String[] files;
    private String[] titles;
    private String[] descriptions;
    private String[] trackTypes;

    public PlaylistFileStore() {
    }

    public PlaylistFileStore(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Reads the file. A file that does not hold a playlist leaves the store failed; a missing file
     * throws FileNotFoundException.
     */
    public void load(Context context, String filename) throws FileNotFoundException, IOException {
        // A store that is no longer PENDING, because it was used before or cancelled, returns at
        // once and leaves its fields unchanged.
        if (!start()) {
            return;
        }

        String text;

        try {
            // For a missing file, openFileInput throws FileNotFoundException, which is an
            // IOException, so it too marks the store FAILED and is rethrown.
            text = readText(context.openFileInput(filename));
        } catch (IOException e) {
            finish(TaskState.FAILED);
            throw e;
        }
        // Checked between reading and parsing so that a load cancelled during the read fills no
        // fields.
        if (isCancelled()) {
            return;
        }

        try {
            // A missing key or a value of the wrong type throws JSONException, and an unknown mode
            // name makes valueOf throw IllegalArgumentException; both end the load as FAILED
            // without reaching the caller, though fields set before the error keep their values.
            JSONObject json = new JSONObject(text);
            JSONArray tracks = json.getJSONArray("tracks");

            timestamp = json.getLong("timestamp");
            id = json.getString("id");
            folder = json.getString("folder");
            activityName = json.getString("activityName");
            loadMode = PlaylistLoadMode.valueOf(json.getString("loadMode"));
            playlistMode = PlaylistMode.valueOf(json.getString("playlistMode"));
            repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
            currentIndex = json.getInt("currentIndex");

            // All four arrays get the file's track count, so they always line up when handed to
            // PlaylistExpander.
            files = new String[tracks.length()];
            titles = new String[tracks.length()];
            descriptions = new String[tracks.length()];
            trackTypes = new String[tracks.length()];
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject track = tracks.getJSONObject(i);

                files[i] = track.getString("uri");
                titles[i] = track.getString("title");
                descriptions[i] = track.getString("description");
                trackTypes[i] = track.getString("type");
            }
            finish(TaskState.FINISHED);
        } catch (JSONException e) {
            finish(TaskState.FAILED);
        } catch (IllegalArgumentException e) {
            finish(TaskState.FAILED);
        }
    }

    /** Returns the playlist of the loaded file, or null when none was loaded. */
    public Playlist getPlaylist(Context context) {
        // Only a finished load gives a playlist; a store that finished a save also returns null,
        // because saving never fills the arrays.
        if (state != TaskState.FINISHED || files == null) {
            return null;
        }

        // The expander is new and so PENDING; build runs at once on the caller's thread and
        // returns null if the arrays do not make tracks.
        Playlist loaded = new PlaylistExpander(id, folder)
                .setActivityName(activityName)
                .setLoadMode(loadMode)
                .setPlaylistMode(playlistMode)
                .setRepeatMode(repeatMode)
                .addTracks(files, titles, descriptions, trackTypes)
                .build();

        if (loaded != null) {
            loaded.setCurrentIndex(currentIndex);
        }
        return loaded;
    }

    /**
     * Writes the playlist to the file, with the current time as its save time. A store cancelled
     * before it starts writes nothing and throws IOException.
     */
    public void save(Context context, String filename) throws IOException {
        // A store cancelled or already used before saving is reported as IOException, so the
        // caller learns that nothing was written.
        if (!start()) {
            throw new IOException("The save of " + filename + " was cancelled.");
        }

        OutputStream out = null;

        try {
            JSONObject json = new JSONObject();
            JSONArray tracks = new JSONArray();

            for (int i = 0; i < playlist.size(); i++) {
                AudioItem item = playlist.getItem(i);
                JSONObject track = new JSONObject();

                track.put("uri", item.getUri());
                track.put("title", item.getTitle());
                track.put("description", item.getDescription());
                track.put("type", item.getType().getTypeName());
                tracks.put(track);
            }
            // The save time is taken just before writing and kept in timestamp, where the caller
            // can read it after the save.
            timestamp = System.currentTimeMillis();
            json.put("timestamp", timestamp);
            json.put("id", playlist.getId());
            json.put("folder", playlist.getFolder());
            json.put("activityName", playlist.getActivityName());
            json.put("loadMode", playlist.getLoadMode().name());
            json.put("playlistMode", playlist.getPlaylistMode().name());
            json.put("repeatMode", playlist.getRepeatMode().name());
            json.put("currentIndex", playlist.getCurrentIndex());
            json.put("tracks", tracks);

            // MODE_PRIVATE replaces any existing file of that name and keeps it private to this
            // app.
            out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            out.write(json.toString().getBytes("UTF-8"));
            // Closed and set to null here so the finally block closes the stream only when the
            // write failed partway.
            out.close();
            out = null;
            finish(TaskState.FINISHED);
        } catch (JSONException e) {
            finish(TaskState.FAILED);
            // JSON errors are wrapped in IOException so that save has a single checked failure
            // type.
            throw new IOException(e.getMessage());
        } catch (IOException e) {
            finish(TaskState.FAILED);
            throw e;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // The write has failed already.
                }
            }
        }
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isFailed() {
        return state == TaskState.FAILED;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    /** Moves a pending store to RUNNING; returns false when it was cancelled first. */
    private synchronized boolean start() {
        // Any state other than PENDING means the store was already used or was cancelled.
        if (state != TaskState.PENDING) {
            return false;
        }
        state = TaskState.RUNNING;
        return true;
    }

    /** Ends the work in the given state, unless it was cancelled meanwhile. */
    private synchronized void finish(TaskState end) {
        // A CANCELLED state set by another thread is kept, so callers see the cancellation even
        // though the work completed.
        if (state != TaskState.CANCELLED) {
            state = end;
        }
    }

    /**
     * Reads the whole stream as UTF-8, the encoding save writes, in 4096-character chunks; closing
     * the reader also closes the stream.
     */
    private static String readText(InputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        Reader reader = new InputStreamReader(in, "UTF-8");

        try {
            char[] buffer = new char[4096];
            int count;

            while ((count = reader.read(buffer)) != -1) {
                text.append(buffer, 0, count);
            }
        } finally {
            reader.close();
        }
        return text.toString();
    }
}
