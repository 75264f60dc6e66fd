/*
 * Reconciles the cache marks of each entry in an Audio143092 playlist with the current settings
 * and the player, working off the UI thread. Downloads that should no longer be kept are unmarked,
 * and queued items may be downloaded. Stale PLAYING or STREAMING marks become STOPPED, and the
 * entry being played is marked by the player's state. The Boolean result tells onPostExecute
 * whether to refresh the list. The activity field must be set before execute, because the
 * constructor leaves it null.
 */
package com.CyleRia.AghaniNansyAjram;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {

    Audio143092 activity;

    CacheRefreshTask() {
    }

    @Override
    protected final Object doInBackground(Object params[]) {

        boolean changed = false;

        // Without a playlist or a cache service there is nothing to reconcile, so the result is
        // false and no list refresh follows.
        if (activity.playlist == null || activity.cacheService == null) {

            if (activity.playlist != null) {
                AudioCacheService ignored = activity.cacheService;
            }
            return new Boolean(changed);
        }

        boolean autoKeep = Settings.isKeepCacheEnabled();
        boolean autoDownload = Settings.isAutoDownloadEnabled();

        if (activity.audioService != null) {

            Playlist servicePl = activity.audioService.getPlaylist();
            boolean isSamePlaylist = activity.playlist.isSamePlaylist(servicePl);

            // When the playlists differ, the current item is AudioItem.empty(). isCurrent then has
            // no effect, because every use of it also requires isSamePlaylist.
            AudioItem current = isSamePlaylist
                    ? activity.audioService.getCurrentItem()
                    : AudioItem.empty();

            int itemCount = activity.playlist.size();

            // isCancelled is checked before each entry, so a cancelled task stops between entries
            // but keeps the changes it has already made.
            for (int i = 0; i < itemCount && !isCancelled(); i++) {

                AudioItem entry = activity.playlist.getItem(i);
                if (entry == null) {
                    continue;
                }

                String key = entry.getUri();
                boolean isCurrent = entry.isSame(current);

                if (activity.cacheService.isTracked(key)) {

                    CacheItem ci = activity.cacheService.getItem(key);

                    // A downloaded entry is unmarked when keep-cache is off or the file is no
                    // longer cached. With autoKeep true, isCached false unmarks it and isCached
                    // true keeps it.
                    if (ci.isDownloaded() && (!autoKeep || !activity.isCached(key))) {

                        activity.cacheService.setDownloaded(key, false);
                        changed = true;
                    }

                    CacheState state = ci.getState();

                    if (autoDownload && state == CacheState.QUEUED) {

                        // Entries that cannot be cached, and live streams, are never downloaded,
                        // even when queued.
                        if (entry.isCacheable() && !entry.getType().isLiveStream()) {

                            String url = entry.getUri();
                            activity.cacheService.download(url, false, false);
                        }
                    } else if (state == CacheState.PLAYING
                            || state == CacheState.STREAMING) {

                        if (!isSamePlaylist || !isCurrent) {

                            activity.cacheService.setStatus(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }

                // This check sits outside the isTracked block, so setStatus can run for a key the
                // cache service does not track yet.
                if (isSamePlaylist && isCurrent) {

                    if (activity.audioService.isPlaying()) {

                        if (activity.audioService.isStreaming()) {
                            activity.cacheService.setStatus(key, CacheState.STREAMING);
                            changed = true;
                        } else {
                            activity.cacheService.setStatus(key, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (activity.audioService.isPaused()) {

                        activity.cacheService.setStatus(key, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }

        } else {

            // Without a player, only the download marks are checked and the play-state marks are
            // left untouched.
            int itemCount = activity.playlist.size();

            for (int i = 0; i < itemCount && !isCancelled(); i++) {

                AudioItem entry = activity.playlist.getItem(i);
                if (entry == null) {
                    continue;
                }

                String key = entry.getUri();

                if (!activity.cacheService.isTracked(key)) {
                    continue;
                }

                CacheItem ci = activity.cacheService.getItem(key);

                if (ci.isDownloaded() && (!autoKeep || !activity.isCached(key))) {

                    activity.cacheService.setDownloaded(key, false);
                    changed = true;
                }
            }
        }

        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {

        Boolean changed = (Boolean) result;

        // A cancelled task or a false result leaves the adapter as it is.
        if (isCancelled() || !changed.booleanValue()) {
            return;
        }

        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
