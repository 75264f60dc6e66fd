/*
 * Plain holder whose fields are written directly from within the package; only state and
 * downloaded have getters.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * One entry of the download cache: the state of its URL, whether its file has been downloaded,
 * a progress value and the path of the local copy.
 */
public class CacheItem
{
    /**
     * A new item is in NONE and not downloaded, which is exactly what empty() hands out.
     */
    CacheState state = CacheState.NONE;
    boolean downloaded;
    int progress;
    String path = "";

    /**
     * An entry for a URL the cache does not track.
     */
    public static CacheItem empty()
    {
        return new CacheItem();
    }

    public CacheState getState()
    {
        return state;
    }

    public boolean isDownloaded()
    {
        return downloaded;
    }
}
