/*
 * Walks every playlist item on a background thread. For URLs the cache tracks, it clears
 * downloaded marks that no longer hold, passes queued items to download and stops items still
 * shown as playing; then it sets the current item's state from the player. onPostExecute redraws
 * the list on the UI thread only when doInBackground reports a change. Without an audio service,
 * only the downloaded marks are checked.
 */
package com.CyleRia.AghaniNansyAjram;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings the cache marks and states of Audio143146's tracks in line with the
 * playlist and the player; the activity must be set before execute.
 */
final class CacheRefreshTask9 extends AsyncTask {
    /**
     * Never cleared, and read by both doInBackground and onPostExecute, so it must stay set for
     * the task's whole life.
     */
    Audio143146 activity;

    @Override
    protected final Object doInBackground(Object... params) {
        boolean modified = false;
        // With no playlist or cache service, the pass does nothing and reports no change.
        if (activity.playlist != null && activity.audioCacheService != null) {
            // Both settings are read once, so a change made during the pass takes effect on the
            // next one.
            boolean keepRecent = Settings.isKeepCacheEnabled();
            boolean clearQueued = Settings.isAutoDownloadEnabled();
            if (activity.audioService != null) {
                // Items count as current only if the service plays this playlist; otherwise empty()
                // stands in, which nothing matches.
                boolean currentInPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem current = currentInPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int size = activity.playlist.size();
                int i = 0;
                // Cancellation is checked before each item.
                while (i < size && !this.isCancelled()) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrent = item.isSame(current);
                        // Untracked URLs skip these checks, yet the current-item block below still
                        // sets their state.
                        if (activity.audioCacheService.isTracked(url)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(url);
                            // A mark is kept only while keep-recent is on and the track is active.
                            if (cacheItem.isDownloaded() && (!keepRecent || !Audio143146.isTrackActive(activity, url))) {
                                // For example, with keepRecent on and isTrackActive true the mark
                                // stays; with keepRecent off every mark is cleared.
                                activity.audioCacheService.setDownloaded(url, false);
                                modified = true;
                            }
                            CacheState state = cacheItem.getState();
                            if (clearQueued && state == CacheState.QUEUED) {
                                // Only cacheable, unfinished items are dequeued. Dequeuing does
                                // not set modified, so it causes no redraw.
                                if (item.isCacheable() && !item.getType().isLiveStream()) {
                                    activity.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!currentInPlaylist || !isCurrent)) {
                                // Only PLAYING or STREAMING items that are not current get here; a
                                // QUEUED item with clearQueued off matches neither and keeps its
                                // state.
                                activity.audioCacheService.setStatus(url, CacheState.STOPPED);
                                modified = true;
                            }
                        }
                        // The current item's state follows the player; a stopped player leaves it
                        // unchanged.
                        if (currentInPlaylist && isCurrent) {
                            // If the player is playing or paused, this overwrites whatever state
                            // the cache held for the current item.
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    modified = true;
                                } else {
                                    activity.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    modified = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(url, CacheState.PAUSED);
                                modified = true;
                            }
                        }
                    }
                    ++i;
                }
            } else {
                // No audio service: nothing counts as current, so states stay as they are and only
                // downloaded marks are checked.
                int size = activity.playlist.size();
                int i = 0;
                while (i < size && !this.isCancelled()) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (activity.audioCacheService.isTracked(url) && activity.audioCacheService.getItem(url).isDownloaded() && (!keepRecent || !Audio143146.isTrackActive(activity, url))) {
                            activity.audioCacheService.setDownloaded(url, false);
                            modified = true;
                        }
                    }
                    ++i;
                }
            }
        }
        return Boolean.valueOf(modified);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The boxed result from doInBackground, which is always a Boolean here.
        boolean modified = Boolean.valueOf((Boolean) result);
        // A cancelled task skips the redraw even if it made changes.
        if (!this.isCancelled() && modified) {
            // The adapter may not be set yet, in which case there is nothing to redraw.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
