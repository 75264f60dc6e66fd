/*
 * Brings the cache service's records for an Audio143862 playlist into line with the player, off
 * the UI thread. doInBackground clears downloaded flags unless keep-cache is on and the activity's
 * isCached reports the key, and it starts queued downloads when auto-download allows. It resets
 * PLAYING or STREAMING on non-current items to STOPPED and writes the player's live state onto the
 * current item. The Boolean it returns tells onPostExecute whether to notify the list adapter; a
 * cancelled task never does.
 */
package com.CyleRia.AghaniNansyAjram;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskMain extends AsyncTask {
    Audio143862 activity;

    @Override
    protected final void onPostExecute(Object obj) {
        // Unboxing is fine because every path of doInBackground returns a new Boolean.
        Boolean result = (Boolean)obj;
        if (!this.isCancelled() && result.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // If the playlist or cache service is missing, the result is false and nothing is touched.
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            boolean keepCache = Settings.isKeepCacheEnabled();
            boolean downloadQueued = Settings.isAutoDownloadEnabled();
            if (this.activity.audioService != null) {
                // A non-matching playlist yields the empty placeholder as currentItem. Each
                // isCurrent test is also gated by isCurrentPlaylist, so the placeholder is never
                // treated as a hit.
                boolean isCurrentPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist?this.activity.audioService.getCurrentItem():AudioItem.empty();
                int count = this.activity.playlist.size();
                changed = false;
                int index = 0;

                // The loop stops at the next item once the task is cancelled; edits made so far
                // remain.
                while (index < count && !this.isCancelled()) {
                    AudioItem item = this.activity.playlist.getItem(index);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrent = item.isSame(currentItem);
                        if (this.activity.audioCacheService.isTracked(key)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(key);
                            // For example, with keepCache true, a downloaded key that isCached
                            // reports keeps its flag, while any other downloaded key is cleared.
                            if (cacheItem.isDownloaded() && (!keepCache || !this.activity.isCached(key))) {
                                this.activity.audioCacheService.setDownloaded(key, false);
                                changed = true;
                            }

                            // Auto-download starts queued, cacheable, non-live items. A PLAYING or
                            // STREAMING record left on a track that isn't current is set to
                            // STOPPED.
                            CacheState status = cacheItem.getState();
                            if (downloadQueued && status == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLiveStream()) {
                                    this.activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrent)) {
                                this.activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // The current item gets STREAMING, PLAYING or PAUSED from the player even
                        // if the cache wasn't tracking it. A stopped player leaves the record
                        // alone.
                        if (isCurrentPlaylist && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    ++index;
                }
            } else {
                // With no player service bound, only the downloaded-flag pass runs, with the same
                // keep-cache rule.
                int count = this.activity.playlist.size();
                changed = false;
                int index = 0;

                while (index < count && !this.isCancelled()) {
                    AudioItem item = this.activity.playlist.getItem(index);
                    if (item != null) {
                        String key = item.getUri();
                        if (this.activity.audioCacheService.isTracked(key) && this.activity.audioCacheService.getItem(key).isDownloaded() && (!keepCache || !this.activity.isCached(key))) {
                            this.activity.audioCacheService.setDownloaded(key, false);
                            changed = true;
                        }
                    }
                    ++index;
                }
            }
        } else {
            if (this.activity.playlist != null) {
                AudioCacheService cacheService = this.activity.audioCacheService;
            }

            changed = false;
        }

        // The result reports whether any record was written.
        return new Boolean(changed);
    }
}
