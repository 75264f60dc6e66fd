/*
 * Walks the activity's playlist off the UI thread and brings each tracked entry in the cache
 * service in line with settings and playback, then lets the list redraw if something changed.
 * Downloaded flags are dropped unless keep-cache is on and isCached reports the url, queued
 * entries are re-requested under auto-download, and play marks follow the playback service. The
 * task reads activity.playlist, audioCacheService and audioService, so the activity field must be
 * set before execute. onPostExecute gets the boolean from doInBackground on the UI thread.
 */
package com.CyleRia.AghaniNansyAjram;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask6 extends AsyncTask {
    /**
     * No constructor sets this; callers assign it, and a null value fails at the first field read
     * in doInBackground.
     */
    Audio143140 activity;

    @Override
    protected final Object doInBackground(Object... params) {
        boolean modified = false;
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            // keepRecent true keeps the flag on urls the activity reports as cached; false drops
            // it on every downloaded tracked item.
            boolean keepRecent = Settings.isKeepCacheEnabled();
            boolean clearQueued = Settings.isAutoDownloadEnabled();
            if (activity.audioService != null) {
                // The current item only counts when the service is playing this same playlist;
                // otherwise AudioItem.empty() stands in, which no item matches.
                boolean currentInPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem current = currentInPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int size = activity.playlist.size();
                int i = 0;
                // isCancelled is checked per item, so cancel stops the walk between items but
                // keeps earlier writes.
                while (i < size && !this.isCancelled()) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrent = item.isSame(current);
                        if (this.activity.audioCacheService.isTracked(url)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(url);
                            if (cacheItem.isDownloaded() && (!keepRecent || !activity.isCached(url))) {
                                this.activity.audioCacheService.setDownloaded(url, false);
                                modified = true;
                            }
                            // The state is read from the snapshot taken before setDownloaded.
                            CacheState state = cacheItem.getState();
                            // When auto-download is off a QUEUED state matches neither branch and
                            // is left alone; live or non-cacheable items also stay queued.
                            if (clearQueued && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getType().isLiveStream()) {
                                    this.activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!currentInPlaylist || !isCurrent)) {
                                this.activity.audioCacheService.setStatus(url, CacheState.STOPPED);
                                modified = true;
                            }
                        }
                        // Not nested under isTracked, so the current item gets a status write even
                        // when untracked; if the service is neither playing nor paused nothing is
                        // written.
                        if (currentInPlaylist && isCurrent) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    modified = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    modified = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(url, CacheState.PAUSED);
                                modified = true;
                            }
                        }
                    }
                    ++i;
                }
            } else {
                // With no playback service bound, only the downloaded flags are handled.
                int size = activity.playlist.size();
                int i = 0;
                while (i < size && !this.isCancelled()) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (this.activity.audioCacheService.isTracked(url) && this.activity.audioCacheService.getItem(url).isDownloaded() && (!keepRecent || !activity.isCached(url))) {
                            this.activity.audioCacheService.setDownloaded(url, false);
                            modified = true;
                        }
                    }
                    ++i;
                }
            }
        }
        return new Boolean(modified);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        boolean modified = new Boolean((Boolean) result);
        // Cancellation suppresses the redraw even when modified is true.
        if (!this.isCancelled() && modified) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
