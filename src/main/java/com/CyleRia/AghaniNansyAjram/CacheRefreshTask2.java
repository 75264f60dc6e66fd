package com.CyleRia.AghaniNansyAjram;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Define an asynchronous cache refresh task.
 * It walks the whole playlist and brings the cache state of every item
 * in line with the cache settings and the player service state.
 * The result tells whether anything was changed.
 */
final class CacheRefreshTask2 extends AsyncTask<Object, Object, Object> {
    Audio143098 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        //Check if we can run the task
        boolean changed;
        // With no playlist or no cache service there is nothing to check, and changed is always
        // false on this branch.
        if (activity.playlist == null ||
                activity.cacheService == null) {
            changed = activity.playlist != null && activity.cacheService != null;
        } else {
            // Get the settings
            boolean cacheSelectedItem = Settings.isKeepCacheEnabled();
            boolean cachePlaylist = Settings.isAutoDownloadEnabled();
            // With a player service present, an item counts as current only when the service is
            // playing this very playlist. Otherwise AudioItem.empty() stands in, so no item
            // matches it.
            if (activity.audioService != null) {
                //Get the actual item
                boolean playing = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem currentItem = playing ?
                        activity.audioService.getCurrentItem() :
                        AudioItem.empty();
                int itemCount = activity.playlist.size();
                changed = false;
                // isCancelled is checked on every item, so a cancelled task stops part way through
                // and leaves any changes already made in place.
                for (int itemIndex = 0; itemIndex < itemCount && !isCancelled(); itemIndex++) {
                    //Get the current item
                    AudioItem item = activity.playlist.getItem(itemIndex);
                    // Null entries in the playlist are skipped.
                    if (item != null) {
                        String key = item.getUri();
                        boolean sameItem = item.isSame(currentItem);
                        // Item with cache - demand its cache state
                        if (activity.cacheService.isTracked(key)) {
                            CacheItem cacheData =
                                    activity.cacheService.getItem(key);
                            // Caching is switched off when the setting is disabled or the track is
                            // no longer active.
                            if (cacheData.isDownloaded()) {
                                boolean cacheRequested =
                                        cacheSelectedItem && Audio143098.isTrackActive(activity, key);
                                // Turn caching off when it is no longer requested
                                if (!cacheRequested) {
                                    activity.cacheService.setDownloaded(key, false);
                                    changed = true;
                                }
                            }
                            CacheState state = cacheData.getState();
                            // A QUEUED stream starts caching only if its download has not finished
                            // yet. Starting it does not set changed, so the list is not refreshed
                            // for it.
                            if (cachePlaylist &&
                                    state == CacheState.QUEUED) {
                                if (item.isCacheable()) {
                                    if (!item.getType().isLiveStream()) {
                                        activity.cacheService.download(item.getUri(), false, false);
                                    }
                                }
                            } else
                                // A playing or streaming item that is no longer the current one is stopped
                                if (state == CacheState.PLAYING ||
                                        state == CacheState.STREAMING) {
                                    // A PLAYING or STREAMING item is set to STOPPED once it is no
                                    // longer the current item of the playing playlist.
                                    if (!playing || !sameItem) {
                                        activity.cacheService.setStatus(key, CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                        }
                        // The current item takes its state from the player
                        if (playing && sameItem) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.cacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else {
                                if (activity.audioService.isPaused()) {
                                    activity.cacheService.setStatus(key, CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else {
                // No player service - only check the caching
                int itemCount = activity.playlist.size();
                changed = false;
                // This loop matches the enabled-cache check above but touches no play states,
                // because without the service nothing is known about playback.
                for (int itemIndex = 0; itemIndex < itemCount && !isCancelled(); itemIndex++) {
                    // Get the current item
                    AudioItem item = activity.playlist.getItem(itemIndex);
                    if (item != null) {
                        String key = item.getUri();
                        // Item with cache - demand its cache state
                        if (activity.cacheService.isTracked(key)) {
                            CacheItem cacheData =
                                    activity.cacheService.getItem(key);
                            if (cacheData.isDownloaded()) {
                                boolean cacheRequested =
                                        cacheSelectedItem &&
                                                Audio143098.isTrackActive(activity, key);
                                // Turn caching off when it is no longer requested
                                if (!cacheRequested) {
                                    activity.cacheService.setDownloaded(key, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The Boolean is handed to onPostExecute.
        return new Boolean(changed);
    }

    /**
     * Handler for the task cancel
     * {@link AsyncTask#onCancelled()}
     */
    @Override
    protected final void onCancelled() {

    }

    @Override
    protected final void onPostExecute(Object unused) {
        Boolean changed = (Boolean) unused;
        // A cancelled task never refreshes the list. The adapter is assumed to be a BaseAdapter,
        // and any other type would throw ClassCastException.
        if (!isCancelled()) {
            // State changed - refresh the list view
            if (changed.booleanValue()) {
                ListAdapter adapter = activity.getListAdapter();
                if (adapter != null) {
                    ((BaseAdapter) adapter)
                            .notifyDataSetChanged();
                }
            }
        }
    }
}
