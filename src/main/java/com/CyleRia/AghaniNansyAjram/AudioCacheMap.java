/*
 * Tracks per-URL download state for an audio cache and serializes it as a Parcel. Setters go
 * through track, so any write starts tracking a URL, while getters use getItem, which falls back
 * to CacheItem.empty() without adding an entry. Access to items is synchronized on the instance,
 * and setStatus notifies the listener after leaving the lock. writeToParcel and CREATOR must keep
 * exactly the same field order, because the saved cache file is this parcel's raw bytes.
 */
package com.CyleRia.AghaniNansyAjram;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The download cache: a CacheItem for each remote URL it tracks, and the folder the local copies
 * are kept in. It goes to AudioCacheSaver and comes back from AudioCacheLoader as a Parcelable,
 * and its cache file holds it in the same form.
 */
public class AudioCacheMap implements PendingTask, Parcelable
{
    /**
     * The cache that stands for "none loaded"; AudioCacheService replaces it by a new one.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Keyed by remote URL and guarded by this instance's monitor.
     */
    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();

    /**
     * Starts under external storage and is replaced by the stored folder when read from a parcel.
     */
    private String path;

    /**
     * Not written to the parcel, so a loaded or received cache has no listener until setListener
     * is called.
     */
    private CacheListener listener;

    public AudioCacheMap()
    {
        path = new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.CyleRia.AghaniNansyAjram/cache").getPath();
    }

    /**
     * Returns the entry of this URL, making one first if the cache does not track it yet.
     */
    private CacheItem track(String url)
    {
        // Every caller already holds the lock or works on a map nobody else can see yet.
        CacheItem item = items.get(url);

        if (item == null) {
            item = new CacheItem();
            items.put(url, item);
        }
        return item;
    }

    @Override
    public final void setListener(CacheListener l)
    {
        listener = l;
    }

    @Override
    public final synchronized boolean isCached(String url)
    {
        CacheItem item = items.get(url);

        // A URL that is tracked but not downloaded, for example one given only a progress value,
        // reports false.
        return item != null && item.downloaded;
    }

    @Override
    public final synchronized CacheState getStatus(String url)
    {
        return getItem(url).state;
    }

    @Override
    public final synchronized CacheItem getItem(String url)
    {
        CacheItem item = items.get(url);

        return item != null ? item : CacheItem.empty();
    }

    @Override
    public final synchronized boolean isTracked(String url)
    {
        return items.containsKey(url);
    }

    @Override
    public final synchronized String getFilePath(String url)
    {
        return getItem(url).path;
    }

    @Override
    public final String getPath()
    {
        return path;
    }

    @Override
    public final synchronized String getLocalName(String url)
    {
        // Keeps only the last path segment, so ".../cache/abc" gives "abc".
        return new File(getItem(url).path).getName();
    }

    @Override
    public final synchronized void setProgress(String url, int newValue)
    {
        track(url).progress = newValue;
    }

    @Override
    public final void setItemState(String url, int newValue, CacheState newStatus)
    {
        // These are two separate locked steps, so another thread can see the new progress before
        // the new state. Progress is set first so the listener sees it when notified.
        setProgress(url, newValue);
        setStatus(url, newStatus);
    }

    @Override
    public final void setStatus(String url, CacheState newStatus)
    {
        synchronized (this) {
            track(url).state = newStatus;
        }

        // Reading the field once keeps the null check and the call on the same listener if
        // setListener runs concurrently.
        CacheListener l = listener;

        if (l != null)
            l.onStatusChange(url, newStatus);
    }

    @Override
    public final synchronized void setPath(String url, String path)
    {
        track(url).path = path;
    }

    @Override
    public final synchronized void setDownloaded(String url, boolean downloaded)
    {
        track(url).downloaded = downloaded;
    }

    /**
     * The same URL always gets the same file in the cache folder, different URLs different ones.
     */
    @Override
    public final String generatePath(String urlString)
    {
        // A name-based UUID is deterministic, so the name depends only on the URL's bytes in the
        // default charset.
        return new File(path, UUID.nameUUIDFromBytes(urlString.getBytes()).toString()).getPath();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(path);
        // The order is folder, count, then per entry the key, state name, downloaded as 1 or 0,
        // progress and path; CREATOR reads it back identically.
        dest.writeInt(items.size());

        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();

            dest.writeString(entry.getKey());
            // Stored by constant name, so renaming a CacheState constant makes older files fail to
            // load.
            dest.writeString(item.state.name());
            dest.writeInt(item.downloaded ? 1 : 0);
            dest.writeInt(item.progress);
            dest.writeString(item.path);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel source)
        {
            AudioCacheMap cache = new AudioCacheMap();

            cache.path = source.readString();

            // The count drives the loop, so zero or a negative count reads no entries.
            for (int count = source.readInt(); count > 0; count--) {
                // On this fresh map track creates each entry; a repeated key would reuse and
                // overwrite it.
                CacheItem item = cache.track(source.readString());

                item.state = CacheState.valueOf(source.readString());
                item.downloaded = source.readInt() != 0;
                item.progress = source.readInt();
                item.path = source.readString();
            }
            return cache;
        }

        @Override
        public AudioCacheMap[] newArray(int size)
        {
            return new AudioCacheMap[size];
        }
    };
}
