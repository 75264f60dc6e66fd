/*
 * For each playlist item whose URL the cache tracks, doInBackground clears downloaded flags that
 * no longer hold, hands queued items to download when auto-download is on, and marks stale playing
 * items STOPPED. It then gives the current item the player's state. It returns whether any flag or
 * state was set, and onPostExecute uses that on the UI thread.
 */
package com.CyleRia.AghaniNansyAjram;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache state of each item of Audio143089's playlist in line with the player and the
 * cached files, off the UI thread; the list is redrawn when something changed.
 */
final class CancelableTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Must be set before execute, because both callbacks read it.
     */
    Audio143089 activity;

    @Override
    protected final Boolean doInBackground(Void... params) {
        boolean changed = false;

        // With no playlist or cache service, it returns false without touching anything.
        if (activity.playlist != null && activity.cacheService != null) {
            boolean keepCache = Settings.isKeepCacheEnabled();
            boolean autoDownload = Settings.isAutoDownloadEnabled();
            // Items are marked as playing only while the service holds this playlist; otherwise
            // the empty item matches none of them.
            boolean isCurrentPlaylist = activity.isPlayingOurPlaylist();
            AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
            int count = activity.playlist.size();

            // Cancellation is checked before each item, so a cancel stops the pass between items.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = activity.playlist.getItem(i);
                if (item != null) {
                    String key = item.getUri();
                    boolean isCurrentItem = item.isSame(currentItem);

                    if (activity.cacheService.isTracked(key)) {
                        CacheItem cacheItem = activity.cacheService.getItem(key);
                        // A downloaded flag is cleared when the cache is not kept or its file is gone.
                        if (cacheItem.isDownloaded() && (!keepCache || !activity.isCached(key))) {
                            // For example, with keepCache off every flag is cleared; with
                            // keepCache on the flag stays only while activity.isCached returns
                            // true.
                            activity.cacheService.setDownloaded(key, false);
                            changed = true;
                        }

                        CacheState state = cacheItem.getState();
                        if (autoDownload && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getType().isLiveStream()) {
                                // Queued items are passed to download without setting changed, so
                                // on their own they cause no redraw.
                                activity.cacheService.download(key, false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && !isCurrentItem) {
                            // Only PLAYING or STREAMING items that are not current get here; a
                            // QUEUED item with auto-download off is left alone.
                            activity.cacheService.setStatus(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }

                    // A player that is neither playing nor paused leaves the current item's state
                    // as it was.
                    if (isCurrentPlaylist && isCurrentItem) {
                        if (activity.audioService.isPlaying()) {
                            activity.cacheService.setStatus(key,
                                    activity.audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                            changed = true;
                        } else if (activity.audioService.isPaused()) {
                            activity.cacheService.setStatus(key, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        }

        return changed;
    }

    @Override
    protected final void onPostExecute(Boolean changed) {
        // A cancelled task's result is ignored, so the list is not redrawn from a partial pass.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
