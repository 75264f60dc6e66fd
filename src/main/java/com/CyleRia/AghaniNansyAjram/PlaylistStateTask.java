/*
 * Runs a background pass over an Audio143866's playlist that brings each track's cache record in
 * line with the settings and the playback service. It reports whether anything changed, so the
 * list can be redrawn. With a service, each tracked item can lose its downloaded flag, start a
 * queued download or be marked stopped. The current item of a shared playlist also gets PLAYING,
 * STREAMING or PAUSED. Without a service, only the downloaded flags are reconciled.
 */
package com.CyleRia.AghaniNansyAjram;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistStateTask extends AsyncTask
{
    /**
     * Must be assigned before execute, because doInBackground reads it without a null check.
     */
    Audio143866 owner;

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // reported as unchanged.
        if (owner.playlist == null || owner.audioCacheService == null)
            return new Boolean(false);
        boolean keepCached = Settings.isKeepCacheEnabled();
        boolean downloadOnQueue = Settings.isAutoDownloadEnabled();
        boolean changed = false;
        if (owner.audioService != null)
        {
            final boolean isOurPlaylist = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
            final AudioItem currentItem;
            if (isOurPlaylist)
                currentItem = owner.audioService.getCurrentItem();
            else
                currentItem = AudioItem.empty();
            final int size = owner.playlist.size();
            // Cancellation is checked between items, and any changes already made stay in place.
            for (int i = 0; i < size && !isCancelled(); i++)
            {
                AudioItem item = owner.playlist.getItem(i);
                if (item == null)
                    continue;
                String key = item.getUri();
                boolean isCurrent = item.isSame(currentItem);
                if (owner.audioCacheService.isTracked(key))
                {
                    CacheItem cacheItem = owner.audioCacheService.getItem(key);
                    // For example, with keepCached on and the track active, the downloaded flag is
                    // kept. With keepCached off, it is cleared for every downloaded tracked item.
                    if (cacheItem.isDownloaded() && !(keepCached && Audio143866.isTrackActive(owner, key)))
                    {
                        owner.audioCacheService.setDownloaded(key, false);
                        changed = true;
                    }
                    CacheState state = cacheItem.getState();
                    if (downloadOnQueue && state == CacheState.QUEUED)
                    {
                        // A queued item with auto-download on only has a download started. Live
                        // streams and non-cacheable items are skipped, and changed is not set.
                        if (item.isCacheable() && !item.getType().isLiveStream())
                            owner.audioCacheService.download(item.getUri(), false, false);
                    }
                    else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isOurPlaylist || !isCurrent))
                    {
                        // A PLAYING or STREAMING record is stopped when its item is not the
                        // current one of the service's own playlist.
                        owner.audioCacheService.setStatus(key, CacheState.STOPPED);
                        changed = true;
                    }
                }
                // This block sits outside the isTracked check, so setStatus is called for the
                // current item whether or not it was tracked before.
                if (isOurPlaylist && isCurrent)
                {
                    if (owner.audioService.isPlaying())
                    {
                        if (owner.audioService.isStreaming())
                            owner.audioCacheService.setStatus(key, CacheState.STREAMING);
                        else
                            owner.audioCacheService.setStatus(key, CacheState.PLAYING);
                        changed = true;
                    }
                    else if (owner.audioService.isPaused())
                    {
                        // Reached only when playback is not playing. A current item that is
                        // neither playing nor paused keeps its record as it is.
                        owner.audioCacheService.setStatus(key, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        }
        else
        {
            // Without a playback service, no status updates are made here, only downloaded-flag
            // clearing.
            int size = owner.playlist.size();
            for (int i = 0; i < size && !isCancelled(); i++)
            {
                AudioItem item = owner.playlist.getItem(i);
                if (item == null)
                    continue;
                String key = item.getUri();
                if (owner.audioCacheService.isTracked(key))
                {
                    CacheItem cacheItem = owner.audioCacheService.getItem(key);
                    if (cacheItem.isDownloaded() && !(keepCached && Audio143866.isTrackActive(owner, key)))
                    {
                        owner.audioCacheService.setDownloaded(key, false);
                        changed = true;
                    }
                }
            }
        }
        // changed goes to onPostExecute, which redraws the list only when it is true.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean changed = (Boolean) obj;
        // isCancelled is checked again here, so a task cancelled after its loop skips the redraw
        // even when records changed.
        if (!isCancelled() && changed)
        {
            // This runs on the UI thread, where notifying the adapter is allowed.
            BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
