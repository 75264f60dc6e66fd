/*
 * Reconciles the cache service's per-track records with an Audio143148 activity's playlist on a
 * background thread, then refreshes the list if anything changed. doInBackground walks the
 * playlist and clears downloaded flags that the keep-cache setting doesn't protect, and it starts
 * queued downloads when auto-download is on. It also resets stale PLAYING or STREAMING records to
 * STOPPED, and when the player service is bound it stamps the current item with its live state.
 * The activity field is dereferenced without a check, so it has to be set before the task runs.
 */
package com.CyleRia.AghaniNansyAjram;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask5 extends AsyncTask {
    Audio143148 activity;

    @Override
    protected final void onPostExecute(Object obj) {
        // doInBackground returns a fresh Boolean on every path, so unboxing here does not see
        // null.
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
        // Without both a playlist and a cache service there is nothing to reconcile, and the task
        // reports no change.
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            boolean keepCache = Settings.isKeepCacheEnabled();
            boolean downloadQueued = Settings.isAutoDownloadEnabled();
            if (this.activity.audioService != null) {
                // When another playlist is playing, currentItem is the empty placeholder. Every
                // use of isCurrent is paired with isCurrentPlaylist, so a match against the
                // placeholder never counts.
                boolean isCurrentPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist?this.activity.audioService.getCurrentItem():AudioItem.empty();
                int count = this.activity.playlist.size();
                changed = false;
                int index = 0;

                // isCancelled is checked before each item so a cancelled task stops early; records
                // already changed stay changed.
                while (index < count && !this.isCancelled()) {
                    AudioItem item = this.activity.playlist.getItem(index);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrent = item.isSame(currentItem);
                        if (this.activity.audioCacheService.isTracked(key)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(key);
                            // With keepCache false, every downloaded flag is cleared. With
                            // keepCache true, only tracks that isTrackInUse reports as not in use
                            // are cleared.
                            if (cacheItem.isDownloaded() && (!keepCache || !Audio143148.isTrackInUse(this.activity, key))) {
                                this.activity.audioCacheService.setDownloaded(key, false);
                                changed = true;
                            }

                            // Queued tracks are downloaded only when auto-download is on and the
                            // item is cacheable and not a live stream. A PLAYING or STREAMING
                            // record for anything but the current item goes back to STOPPED.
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

                        // This runs even for keys the cache doesn't track. It sets STREAMING or
                        // PLAYING while playing, or PAUSED when paused, and each write counts as a
                        // change so the list redraws.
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
                // Without the player service no item can be current, so only the downloaded flags
                // are reconciled, under the same keep-cache rule.
                int count = this.activity.playlist.size();
                changed = false;
                int index = 0;

                while (index < count && !this.isCancelled()) {
                    AudioItem item = this.activity.playlist.getItem(index);
                    if (item != null) {
                        String key = item.getUri();
                        if (this.activity.audioCacheService.isTracked(key) && this.activity.audioCacheService.getItem(key).isDownloaded() && (!keepCache || !Audio143148.isTrackInUse(this.activity, key))) {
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

        // True tells onPostExecute to call notifyDataSetChanged on the adapter.
        return new Boolean(changed);
    }
}
