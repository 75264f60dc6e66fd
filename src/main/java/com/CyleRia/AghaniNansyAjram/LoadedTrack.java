/*
 * A LoadedTrack reaches screens through TrackLoadCallback.onTrackLoaded, as HtmlInfoListener and
 * MetadataCallback2 show. All fields are final and set once in the constructor, so an instance
 * never changes after it is built.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * What a stream server's status page tells of a live stream: the title now playing, whether the
 * stream is up, its listeners and its bitrate.
 */
public final class LoadedTrack {
    /**
     * The single shared instance that empty() returns, with an empty title and every count 0.
     */
    private static final LoadedTrack EMPTY = new LoadedTrack("", 0, 0, 0, 0, 0, 0);

    private final String streamTitle;
    private final int status;
    private final int currentListeners;
    private final int uniqueListeners;
    private final int peakListeners;
    private final int maxListeners;
    private final int bitrate;

    /**
     * Counts and bitrate are stored as given, with no range check.
     */
    public LoadedTrack(String streamTitle, int status, int currentListeners, int uniqueListeners,
            int peakListeners, int maxListeners, int bitrate) {
        // A null title is stored as an empty string, so getStreamTitle never returns null.
        this.streamTitle = streamTitle != null ? streamTitle : "";
        this.status = status;
        this.currentListeners = currentListeners;
        this.uniqueListeners = uniqueListeners;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.bitrate = bitrate;
    }

    /** Returns the one object that stands for "nothing loaded"; compare it by identity. */
    public static LoadedTrack empty() {
        return EMPTY;
    }

    public String getStreamTitle() {
        return streamTitle;
    }

    /** Returns the server's stream status: 0 when the stream is offline. */
    public int getStatus() {
        return status;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getBitrate() {
        return bitrate;
    }
}
