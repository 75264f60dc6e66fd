/*
 * Converts between the type strings of a playlist and the three track sources. Every stored name
 * is lowercase, so a source written out with getTypeName reads back as itself.
 */
package com.CyleRia.AghaniNansyAjram;

import java.util.Locale;

/**
 * Where a track comes from, as named in a playlist's track_types array: a file bundled in the
 * playlist's assets folder, a remote file, or a live stream.
 */
public enum AudioSource {
    ASSET("asset"),
    FILE("file"),
    STREAM("stream");

    private final String typeName;

    AudioSource(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Returns the source a track_types value names, ignoring case and surrounding blanks. A
     * missing or unknown value is taken as a remote file.
     */
    public static AudioSource fromTypeName(String name) {
        if (name != null) {
            // Locale.US keeps lowercasing independent of the device locale. For example, " Stream
            // " yields STREAM, while "video" falls through to FILE.
            String key = name.trim().toLowerCase(Locale.US);

            for (AudioSource source : values()) {
                if (source.typeName.equals(key)) {
                    return source;
                }
            }
        }
        return FILE;
    }

    /** Returns the name this source has in a track_types array. */
    public String getTypeName() {
        return typeName;
    }

    /** A live stream has no end and no file to cache. */
    public boolean isLiveStream() {
        return this == STREAM;
    }
}
