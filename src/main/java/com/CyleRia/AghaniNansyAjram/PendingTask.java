/*
 * Cache contract in which every query and update is keyed by the remote URL string. Setters record
 * an entry's progress, state, path and downloaded flag, the getters read them back, and
 * generatePath gives a path for a new local copy.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * The download cache as AudioCacheService and AudioCacheMap offer it: per remote URL a state, a
 * downloaded flag, a progress value and the path of the local copy in the cache folder.
 */
public interface PendingTask
{
    /**
     * Registers the CacheListener that the implementation reports to.
     */
    void setListener(CacheListener l);

    /** Whether the file of this URL has been downloaded. */
    boolean isCached(String url);

    /** The state of this URL, NONE while the cache does not track it. */
    CacheState getStatus(String url);

    /**
     * Returns the CacheItem that the cache holds for this URL.
     */
    CacheItem getItem(String url);

    /** Whether the cache holds an entry for this URL. */
    boolean isTracked(String url);

    /** The path of the local copy of this URL, "" while it has none. */
    String getFilePath(String url);

    /** The cache folder. */
    String getPath();

    /** The file name of the local copy of this URL, "" while it has none. */
    String getLocalName(String url);

    void setProgress(String url, int newValue);

    /**
     * Sets the progress value and the state of one URL in a single call, so the two change
     * together.
     */
    void setItemState(String url, int newValue, CacheState newStatus);

    void setStatus(String url, CacheState newStatus);

    /**
     * Records the path of the local copy that getFilePath and getLocalName later derive their
     * answers from.
     */
    void setPath(String url, String path);

    void setDownloaded(String url, boolean downloaded);

    /** A path in the cache folder for the local copy of this URL. */
    String generatePath(String urlString);
}
