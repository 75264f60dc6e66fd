/*
 * Builds a Playlist from a template (id, folder, activity name, load, playlist and repeat modes)
 * and four parallel track arrays. Callers chain the setters and addTracks, then call build once;
 * build hands the track arrays and then the template to PlaylistBuilder. The volatile state is
 * shared with cancel() on another thread and moves from PENDING through RUNNING to FINISHED,
 * FAILED or CANCELLED. A cancel that lands before build ends makes build return null.
 */
package com.CyleRia.AghaniNansyAjram;

import java.util.List;

/**
 * Turns a playlist manager's template (its id and folder, owner, load mode, playlist mode and
 * repeat mode) and the four track arrays into the full playlist, in the manager's background
 * thread. It may be cancelled from another thread while it builds.
 */
public class PlaylistExpander {
    private final String id;
    private final String folder;
    private String activityName;
    private PlaylistLoadMode loadMode;
    private PlaylistMode playlistMode;
    private RepeatMode repeatMode;
    private String[] files;
    private String[] titles;
    private String[] descriptions;
    private String[] trackTypes;
    /**
     * Volatile so that a cancel() made on another thread is seen by build() and by the is...
     * queries without taking the lock.
     */
    private volatile TaskState state;

    /**
     * Defaults are an empty activity name, AUTOMATIC load, SEQUENTIAL order and repeat OFF; the
     * track arrays stay null until addTracks.
     */
    public PlaylistExpander(String id, String folder) {
        this.id = id;
        this.folder = folder;
        this.activityName = "";
        this.loadMode = PlaylistLoadMode.AUTOMATIC;
        this.playlistMode = PlaylistMode.SEQUENTIAL;
        this.repeatMode = RepeatMode.OFF;
        this.state = TaskState.PENDING;
    }

    public PlaylistExpander setActivityName(String activityName) {
        this.activityName = activityName;
        return this;
    }

    public PlaylistExpander setLoadMode(PlaylistLoadMode loadMode) {
        this.loadMode = loadMode;
        return this;
    }

    public PlaylistExpander setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
        return this;
    }

    public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    /** Takes the tracks from four arrays read in parallel: entry i of each describes one track. */
    public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions,
            String[] trackTypes) {
        // The arrays are stored as given, so changes the caller makes to them before build show up
        // in the result.
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.trackTypes = trackTypes;
        return this;
    }

    /**
     * Returns the expanded playlist, or null when it was cancelled or the track arrays do not
     * line up.
     */
    public Playlist build() {
        if (state == TaskState.CANCELLED) {
            return null;
        }
        state = TaskState.RUNNING;

        List<AudioItem> items = PlaylistBuilder.makeTracks(files, titles, descriptions, trackTypes);
        Playlist playlist = null;

        // A null list from makeTracks skips the playlist step, and the build then ends as FAILED.
        if (items != null) {
            playlist = PlaylistBuilder.makePlaylist(id, folder, activityName, loadMode,
                    playlistMode, repeatMode, items);
        }

        // Checked again under the lock that cancel() holds, so a cancel that arrived during the
        // work wins: the result is dropped and CANCELLED is not overwritten.
        synchronized (this) {
            if (state == TaskState.CANCELLED) {
                return null;
            }
            state = playlist != null ? TaskState.FINISHED : TaskState.FAILED;
        }
        return playlist;
    }

    /** Stops the expansion; build() then returns null. A finished expansion stays finished. */
    public synchronized void cancel() {
        // FINISHED and FAILED are final, so a late cancel cannot turn a built playlist into a
        // cancelled one.
        if (state == TaskState.PENDING || state == TaskState.RUNNING) {
            state = TaskState.CANCELLED;
        }
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }
}
