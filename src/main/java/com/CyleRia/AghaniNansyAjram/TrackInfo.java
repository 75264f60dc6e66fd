/*
 * Holds a track's artist, album, year and genre as unchangeable strings that are never null.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * The tags read from a track's file.
 */
public final class TrackInfo {
    private final String artist;
    private final String album;
    private final String year;
    private final String genre;

    public TrackInfo(String artist, String album, String year, String genre) {
        // A missing tag becomes "", so callers can show any field without null checks.
        this.artist = artist != null ? artist : "";
        this.album = album != null ? album : "";
        this.year = year != null ? year : "";
        this.genre = genre != null ? genre : "";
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
}
