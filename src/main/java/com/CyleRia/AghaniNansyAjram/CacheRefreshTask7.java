/*
 * Reconciles the cache service's per-track records with the playlist on a background thread, and
 * returns whether any record changed so the list is redrawn only when needed. For each playlist
 * item the cache service tracks, doInBackground clears the downloaded mark when caching is off or
 * the data is gone. It starts queued downloads when auto-download is on, and resets playing or
 * streaming marks on tracks that are not current. With the playback service bound it also marks
 * the current track as streaming, playing or paused. onPostExecute then runs on the UI thread and
 * notifies the list adapter.
 */
package com.CyleRia.AghaniNansyAjram;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask7 extends AsyncTask {
    /**
     * Has no constructor, so it must be assigned before execute(); doInBackground dereferences it
     * without a null check.
     */
    Audio143863 audio;

    @Override
    protected final Object doInBackground(Object[] objArr) {
        boolean changed;
        if (this.audio.playlist != null && this.audio.audioCacheService != null) {
            // Both settings are read once per run, so a change made during the scan only takes
            // effect on the next run.
            boolean cacheEnabled = Settings.isKeepCacheEnabled();
            boolean queueEnabled = Settings.isAutoDownloadEnabled();
            if (this.audio.audioService != null) {
                // A track counts as current only when this list is the one the service is playing;
                // otherwise AudioItem.empty() is used for the comparison.
                boolean isCurrentPlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.audio.playlist.size();
                changed = false;
                // isCancelled() is checked on each pass so a cancel stops the scan early; changes
                // already made to earlier items stay applied.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    // Null entries are skipped.
                    if (item != null) {
                        String id = item.getUri();
                        boolean isCurrent = item.isSame(currentItem);
                        if (this.audio.audioCacheService.isTracked(id)) {
                            CacheItem cacheItem = this.audio.audioCacheService.getItem(id);
                            // a cached entry stays only while caching is on and its data is still there
                            if (cacheItem.isDownloaded() && !(cacheEnabled && this.audio.isCached(id))) {
                                this.audio.audioCacheService.setDownloaded(id, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // Queued tracks never enter the else branch below, whether or not
                            // auto-download is on.
                            if (queueEnabled && state == CacheState.QUEUED) {
                                // Only cacheable tracks that are not live streams are fetched;
                                // starting a download does not set changed, so on its own it
                                // causes no redraw.
                                if (item.isCacheable() && !item.getType().isLiveStream()) {
                                    this.audio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrent)) {
                                this.audio.audioCacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This check sits outside the isTracked test, so it also runs for
                        // untracked items; when the service is neither playing nor paused, the
                        // status set above is left as it is.
                        if (isCurrentPlaylist && isCurrent) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.audioCacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.audio.audioCacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.audioCacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without the playback service only the downloaded marks are checked, and play
                // states are not touched.
                int count = this.audio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        if (this.audio.audioCacheService.isTracked(id) && this.audio.audioCacheService.getItem(id).isDownloaded() && !(cacheEnabled && this.audio.isCached(id))) {
                            this.audio.audioCacheService.setDownloaded(id, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (this.audio.playlist != null) {
                AudioCacheService audioCacheService = this.audio.audioCacheService;
            }
            // With no playlist or no cache service there is nothing to reconcile, so the task
            // reports no change.
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // A cancelled task or an unchanged result skips the redraw, and a null adapter is skipped
        // too.
        if (!isCancelled() && ((Boolean) obj).booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) this.audio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
