package com.CyleRia.AghaniNansyAjram;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings each playlist entry's cached flag and play state in line with
 * storage and the service. It returns a Boolean that is true only if something changed.
 */
final class MetadataTask extends AsyncTask {
    Audio143094 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // With no playlist or no cache service nothing is checked, and the result is false.
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            // Storage state is read once per pass, not once per item.
            boolean readable = Settings.isKeepCacheEnabled();
            boolean writable = Settings.isAutoDownloadEnabled();
            boolean updated = false;
            if (this.activity.audioService != null) {
                boolean isCurrentPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                // When the service is playing another playlist, an empty item stands in, so no
                // entry here counts as current.
                AudioItem currentItem = isCurrentPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.activity.playlist.size();
                int i;
                // The loop stops early once the task is cancelled; changes already made stay in
                // the cache service.
                for (i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrentItem = item.isSame(currentItem);
                        if (this.activity.audioCacheService.isTracked(key)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(key);
                            // Drop the cached flag when the cached copy can no longer be used
                            if (cacheItem.isDownloaded() && (!readable || !Audio143094.access$3400(this.activity, key))) {
                                this.activity.audioCacheService.setDownloaded(key, false);
                                updated = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A QUEUED entry is handed to the download queue only if storage is
                            // writable, the item is downloadable and no local copy exists.
                            if (writable && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLiveStream()) {
                                    this.activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                this.activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                                updated = true;
                            }
                        }
                        // The current item takes STREAMING, PLAYING or PAUSED from the live
                        // service. If the service is neither playing nor paused, its state is left
                        // as is.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    updated = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    updated = true;
                                }
                            } else {
                                if (!this.activity.audioService.isPaused()) {
                                    // This is the last step for the item, so continue only moves
                                    // on to the next entry.
                                    continue;
                                }
                                this.activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }
                changed = updated;
            } else {
                int count = this.activity.playlist.size();
                int i;
                for (i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (this.activity.audioCacheService.isTracked(key) && this.activity.audioCacheService.getItem(key).isDownloaded() && (!readable || !Audio143094.access$3400(this.activity, key))) {
                            this.activity.audioCacheService.setDownloaded(key, false);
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
        // The list is refreshed only when the pass changed something and the task was not
        // cancelled.
        if (!this.isCancelled() && result.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
