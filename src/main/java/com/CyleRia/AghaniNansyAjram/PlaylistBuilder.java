/*
 * Fluent builder: the setters record settings and return this, and build turns them into a
 * Playlist through makeTracks and makePlaylist. The resource arrays are read only in setTracks,
 * all four at once. Each call to build makes a new Playlist, shuffled anew when the mode is
 * SHUFFLE.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a playlist on the spot. Its name is both the playlist's id and the folder of its bundled
 * files. With setTracks the tracks are read from the resource arrays; without, the playlist is
 * the empty template that a playlist manager expands.
 */
public class PlaylistBuilder {
    private String name;
    private String[] files;
    private String[] titles;
    private String[] descriptions;
    private String[] trackTypes;
    private PlaylistLoadMode loadMode;
    private PlaylistMode playlistMode;
    private RepeatMode repeatMode;
    private String activityName;

    /** The screen that builds the playlist; its resources are read in setTracks. */
    public PlaylistBuilder(Context context) {
        this.name = "";
        this.loadMode = PlaylistLoadMode.AUTOMATIC;
        this.playlistMode = PlaylistMode.SEQUENTIAL;
        this.repeatMode = RepeatMode.OFF;
        this.activityName = "";
    }

    /**
     * A null name is stored as it is and becomes an empty string in the Playlist constructor.
     */
    public PlaylistBuilder setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Takes the tracks from four string arrays read in parallel: entry i of each describes the
     * same track.
     */
    public PlaylistBuilder setTracks(Context context, int filesId, int titlesId, int descriptionsId,
            int trackTypesId) {
        // getStringArray throws Resources.NotFoundException for an id with no such resource.
        Resources resources = context.getResources();

        files = resources.getStringArray(filesId);
        titles = resources.getStringArray(titlesId);
        descriptions = resources.getStringArray(descriptionsId);
        trackTypes = resources.getStringArray(trackTypesId);
        return this;
    }

    /**
     * A null load mode is stored here and turned into AUTOMATIC by the Playlist constructor.
     */
    public PlaylistBuilder setLoadMode(PlaylistLoadMode loadMode) {
        this.loadMode = loadMode;
        return this;
    }

    public PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    public PlaylistBuilder setActivityName(String activityName) {
        this.activityName = activityName;
        return this;
    }

    /**
     * Returns the playlist, shuffled when its mode is SHUFFLE, or null when the track arrays do
     * not line up.
     */
    public Playlist build() {
        List<AudioItem> items = new ArrayList<AudioItem>();

        // Without setTracks, files is null and the playlist has no tracks; with it, arrays that do
        // not line up make build return null rather than a partial list.
        if (files != null) {
            items = makeTracks(files, titles, descriptions, trackTypes);
            if (items == null) {
                return null;
            }
        }
        // The name is passed as both the id and the folder.
        return makePlaylist(name, name, activityName, loadMode, playlistMode, repeatMode, items);
    }

    /**
     * Makes the tracks of four parallel arrays, or returns null when they are missing or differ
     * in length.
     */
    static List<AudioItem> makeTracks(String[] files, String[] titles, String[] descriptions,
            String[] trackTypes) {
        // Example: 3 files, 3 titles, 2 descriptions and 3 types fail the length check and give
        // null; four empty arrays pass and give an empty list.
        if (files == null || titles == null || descriptions == null || trackTypes == null
                || titles.length != files.length || descriptions.length != files.length
                || trackTypes.length != files.length) {
            return null;
        }

        List<AudioItem> items = new ArrayList<AudioItem>(files.length);

        for (int i = 0; i < files.length; i++) {
            // Each type name goes through AudioSource.fromTypeName, the same mapping that
            // Playlist.isExpandable uses.
            items.add(new AudioItem(files[i], titles[i], descriptions[i],
                    AudioSource.fromTypeName(trackTypes[i])));
        }
        return items;
    }

    static Playlist makePlaylist(String id, String folder, String activityName,
            PlaylistLoadMode loadMode, PlaylistMode playlistMode, RepeatMode repeatMode,
            List<AudioItem> items) {
        Playlist playlist = new Playlist(id, folder, activityName, loadMode, items);

        // These setters ignore null, so a null repeat or playlist mode leaves OFF and SEQUENTIAL.
        playlist.setRepeatMode(repeatMode);
        playlist.setPlaylistMode(playlistMode);
        // shuffle must come after the mode is set; otherwise the sequential order from the
        // constructor would stay in place.
        if (playlist.getPlaylistMode() == PlaylistMode.SHUFFLE) {
            playlist.shuffle();
        }
        return playlist;
    }
}
