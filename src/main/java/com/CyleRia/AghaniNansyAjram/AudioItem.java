/*
 * Immutable value for one playable track. Every text field is normalized to a non-null string and
 * a missing source becomes FILE, so the getters never return null. Track identity is the URI plus
 * the source only, and the shared EMPTY instance is excluded from every match. Parceling writes
 * the eight fields in a fixed order, and CREATOR reads them back in that same order.
 */
package com.CyleRia.AghaniNansyAjram;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its URI (a file name in the playlist's assets folder for a bundled
 * track, otherwise a URL), its texts and its source. It travels in intents and saved state.
 */
public final class AudioItem implements Parcelable {
    /**
     * Compared by reference in isSame; an item built with the same empty values is a different
     * object and can still match others.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", AudioSource.FILE);

    private final String uri;
    private final String title;
    private final String description;
    private final AudioSource type;
    private final String artist;
    private final String album;
    private final String year;
    private final String genre;

    public AudioItem(String uri, String title, String description, AudioSource type) {
        this(uri, title, description, type, "", "", "", "");
    }

    public AudioItem(String uri, String title, String description, AudioSource type, String artist,
            String album, String year, String genre) {
        // Null becomes an empty string: new AudioItem(null, "T", null, null) has uri "",
        // description "" and type FILE.
        this.uri = uri != null ? uri : "";
        this.title = title != null ? title : "";
        this.description = description != null ? description : "";
        this.type = type != null ? type : AudioSource.FILE;
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.year = year != null ? year : "";
        this.genre = genre != null ? genre : "";
    }

    /** Returns the item that stands for "no item"; it is the same as no other item. */
    public static AudioItem empty() {
        return EMPTY;
    }

    /**
     * Tells whether two items are the same track: the same URI from the same source. The empty
     * item and null are the same as nothing.
     */
    public static boolean isSame(AudioItem first, AudioItem second) {
        // A null first item gives false without any call; a null second item gives false inside
        // isSame.
        return first != null && first.isSame(second);
    }

    /** Tells whether the given item is the same track as this one (see isSame(AudioItem, AudioItem)). */
    public boolean isSame(AudioItem other) {
        if (other == null || this == EMPTY || other == EMPTY) {
            return false;
        }
        // Titles and other texts are ignored: the same URI as FILE and as ASSET are two tracks,
        // while the same URI with two different titles is one track.
        return uri.equals(other.uri) && type == other.type;
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public AudioSource getType() {
        return type;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public String getGenre() {
        return genre;
    }

    /** A bundled track is opened from the playlist's assets folder. */
    public boolean isAsset() {
        return type == AudioSource.ASSET;
    }

    /** Only a remote file can be downloaded into the cache. */
    public boolean isCacheable() {
        return type == AudioSource.FILE;
    }

    /** The URI of a remote track is worth sharing; the name of a bundled file is not. */
    public boolean shouldShareUri() {
        return type != AudioSource.ASSET;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in CREATOR field by field, so adding a field
        // means changing both.
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        // The source is written by its enum name; the read side uses valueOf, which throws
        // IllegalArgumentException for a name the enum does not have.
        out.writeString(type.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
        out.writeString(genre);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the readString calls take the fields in
            // written order. An item read back is a new object and is never the EMPTY instance.
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    AudioSource.valueOf(in.readString()), in.readString(), in.readString(),
                    in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
