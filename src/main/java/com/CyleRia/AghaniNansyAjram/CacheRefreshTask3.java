/*
 * Runs on a background thread to walk the player's playlist and bring each tracked item's cache
 * record in line with the settings, with what player.isCached reports, and with the playback
 * service's current item. onPostExecute then runs on the UI thread and refreshes the list adapter
 * only when at least one record was written. The player field must be set before execute is
 * called, because no method checks it for null.
 */
package com.CyleRia.AghaniNansyAjram;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask {
    /**
     * Read in doInBackground and onPostExecute without a null check, so it must be assigned before
     * the task starts.
     */
    Audio143104 player;

    // Brings the cache states of the playlist items in line with the player and the cached files.
    @Override
    protected final Object doInBackground(Object params[]) {
        boolean changed;
        // Both the playlist and the cache service are needed; if either is missing the result is
        // false and the adapter is not refreshed.
        if(player.playlist != null && player.audioCacheService != null) {
            boolean cachingEnabled = Settings.isKeepCacheEnabled();
            boolean autoCaching = Settings.isAutoDownloadEnabled();
            // With no playback service bound, only the stale cached-flag check can run, because
            // the status sync below needs the service's current item.
            if(player.audioService != null) {
                // The service's current item is only used when the service holds this same
                // playlist; otherwise AudioItem.empty() becomes the comparison target.
                boolean isCurrentPlaylist = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
                AudioItem currentItem;
                if(isCurrentPlaylist)
                    currentItem = player.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int count = player.playlist.size();
                changed = false;
                // Testing isCancelled on each pass lets cancel() stop the walk between items;
                // writes already made stay in place.
                for(int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = player.playlist.getItem(i);
                    // Null entries are skipped.
                    if(item != null) {
                        String key = item.getUri();
                        boolean isCurrentItem = item.isSame(currentItem);
                        if(player.audioCacheService.isTracked(key)) {
                            CacheItem cacheItem = player.audioCacheService.getItem(key);
                            // A cached flag is cleared when caching is off or when the
                            // file is no longer in the cache.
                            if(cacheItem.isDownloaded() && (!cachingEnabled || !player.isCached(key))) {
                                player.audioCacheService.setDownloaded(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A QUEUED item starts a download only when auto-download is on, the
                            // item is cacheable and it is not a live stream. Starting a download
                            // does not set changed. With auto-download off, a QUEUED item falls
                            // through to the PLAYING and STREAMING test below and matches neither.
                            if(autoCaching && state == CacheState.QUEUED) {
                                if(item.isCacheable() && !item.getType().isLiveStream())
                                    player.audioCacheService.download(item.getUri(), false, false);
                            } else
                            if(state == CacheState.PLAYING || state == CacheState.STREAMING)
                                if(!isCurrentPlaylist || !isCurrentItem) {
                                    // A PLAYING or STREAMING mark on any item other than the
                                    // service's current item in this playlist is reset to STOPPED.
                                    player.audioCacheService.setStatus(key, CacheState.STOPPED);
                                    changed = true;
                                }
                        }
                        // The current item's status follows the live service whether or not it was
                        // tracked above. Streaming takes priority while playing; when the service
                        // is neither playing nor paused the status is left alone. changed is set
                        // even if the status was already equal, so the list refreshes on every run
                        // while playing or paused. Example: a current item marked PLAYING while
                        // the service reports paused becomes PAUSED.
                        if(isCurrentPlaylist && isCurrentItem) {
                            if(player.audioService.isPlaying()) {
                                if(player.audioService.isStreaming()) {
                                    player.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    player.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(player.audioService.isPaused()) {
                                player.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // This is the same cached-flag check as above, without any status writes.
                int count = player.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = player.playlist.getItem(i);
                    if(item != null) {
                        String key = item.getUri();
                        if(player.audioCacheService.isTracked(key)) {
                            CacheItem cacheItem = player.audioCacheService.getItem(key);
                            if(cacheItem.isDownloaded() && (!cachingEnabled || !player.isCached(key))) {
                                player.audioCacheService.setDownloaded(key, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        } else {
            if(player.playlist != null) {
                AudioCacheService cacheService = player.audioCacheService;
            }
            changed = false;
        }
        // The result is boxed because the raw AsyncTask passes it to onPostExecute as an Object.
        return new Boolean(changed);
    }

    /**
     * Nothing needs undoing on cancel: the adapter simply is not refreshed.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean)obj;
        // The list is redrawn only when something was written, so runs that change nothing don't
        // touch the UI.
        if(!isCancelled() && result.booleanValue()) {
            // The cast requires the list adapter to be a BaseAdapter; notifyDataSetChanged makes
            // the list re-query its rows.
            BaseAdapter adapter = (BaseAdapter)player.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
