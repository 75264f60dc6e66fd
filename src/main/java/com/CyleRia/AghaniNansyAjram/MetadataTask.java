/*
 * Brings the cache service's per-track records in line with the playlist and the player. For each
 * playlist item it clears the downloaded flag when isKeepCacheEnabled is false or the file is no
 * longer cached, and starts queued downloads when auto-download is on. With the music service
 * bound, it also marks the service's current item as streaming, playing or paused, and stops any
 * other item left playing or streaming. doInBackground returns whether anything changed, and
 * onPostExecute refreshes the list adapter only in that case.
 */
package com.CyleRia.AghaniNansyAjram;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class MetadataTask extends AsyncTask {
    /**
     * Must be set before execute, since every step reads through it.
     */
    Audio143094 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // Without a playlist or a cache service nothing is checked and false is returned.
        if (this.activity.mPlaylist != null && this.activity.mCacheService != null) {
            boolean readable = Settings.isKeepCacheEnabled();
            boolean writable = Settings.isAutoDownloadEnabled();
            boolean updated = false;
            if (this.activity.mMusicService != null) {
                boolean isCurrentPlaylist = this.activity.mPlaylist.isSamePlaylist(this.activity.mMusicService.getPlaylist());
                // isCurrentItem is only acted on together with isCurrentPlaylist, so items of a
                // playlist the service is not playing are never treated as current.
                AudioItem currentItem = isCurrentPlaylist ? this.activity.mMusicService.getCurrentItem() : AudioItem.empty();
                int count = this.activity.mPlaylist.size();
                int i;
                // The loop stops early once the task is cancelled, and the result then covers only
                // the items checked so far.
                for (i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem item = this.activity.mPlaylist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrentItem = item.isSame(currentItem);
                        if (this.activity.mCacheService.isTracked(key)) {
                            CacheItem cacheItem = this.activity.mCacheService.getItem(key);
                            // Drop the cached flag when the cached copy can no longer be used
                            if (cacheItem.isDownloaded() && (!readable || !this.activity.isCached(key))) {
                                this.activity.mCacheService.setDownloaded(key, false);
                                updated = true;
                            }
                            CacheState state = cacheItem.getState();
                            // Items that are not cacheable, or are live streams, get no download
                            // call and keep their queued state.
                            if (writable && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLiveStream()) {
                                    this.activity.mCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                this.activity.mCacheService.setStatus(key, CacheState.STOPPED);
                                updated = true;
                            }
                        }
                        // The current item's status is rewritten on every run, so updated becomes
                        // true whenever the player is playing or paused. When it is neither,
                        // continue skips the status write.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (this.activity.mMusicService.isPlaying()) {
                                if (this.activity.mMusicService.isStreaming()) {
                                    this.activity.mCacheService.setStatus(key, CacheState.STREAMING);
                                    updated = true;
                                } else {
                                    this.activity.mCacheService.setStatus(key, CacheState.PLAYING);
                                    updated = true;
                                }
                            } else {
                                if (!this.activity.mMusicService.isPaused()) {
                                    continue;
                                }
                                this.activity.mCacheService.setStatus(key, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }
                changed = updated;
            } else {
                // Without the music service only the downloaded flag is reconciled; playback
                // states are left as they are.
                int count = this.activity.mPlaylist.size();
                int i;
                for (i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem item = this.activity.mPlaylist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (this.activity.mCacheService.isTracked(key) && this.activity.mCacheService.getItem(key).isDownloaded() && (!readable || !this.activity.isCached(key))) {
                            this.activity.mCacheService.setDownloaded(key, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object object) {
        Boolean result = (Boolean)object;
        // A cancelled task never touches the adapter, even if it changed records before it
        // stopped.
        if (!this.isCancelled() && result.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
