/*
 * Runs the same background reconciliation as CacheRefreshTaskV1, but for Audio143097, its
 * audioCacheService field and Audio143097.isItemProtected. With a playlist and a bound cache
 * service, each tracked item may lose its downloaded flag, be requeued for download, or have its
 * play state reset or set from the playback service. The returned Boolean says whether any record
 * changed, and onPostExecute then calls notifyDataSetChanged unless the task was cancelled.
 */
package com.CyleRia.AghaniNansyAjram;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheRefreshTaskV2 extends AsyncTask {
    /**
     * Owning activity; it must be set before execute, because every access below dereferences it
     * directly.
     */
    Audio143097 activity;

    @Override
    protected final Object doInBackground(Object params[]) {
        boolean changed = false;
        if (activity.playlist != null && activity.audioCacheService != null) {
            boolean cacheEnabled = Settings.isKeepCacheEnabled();
            boolean queueEnabled = Settings.isAutoDownloadEnabled();
            if (activity.audioService != null) {
                // Only when the service plays this same playlist is its current item used;
                // otherwise AudioItem.empty() stands in and every PLAYING or STREAMING entry met
                // here is set to STOPPED by the !isCurrentPlaylist test.
                boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem currentItem;
                int i;
                if (isCurrentPlaylist)
                    currentItem = activity.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                // Size is fixed at the start; a cancel() request stops the loop between items and
                // leaves changed as accumulated.
                i = activity.playlist.size();
                int j = 0;
                changed = false;
                while (j < i && !isCancelled()) {
                    AudioItem track = activity.playlist.getItem(j);
                    // A null entry is skipped with no cache calls.
                    if (track != null) {
                        String s = track.getUri();
                        boolean isCurrentItem = track.isSame(currentItem);
                        if (activity.audioCacheService.isTracked(s)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(s);
                            // Clears the downloaded flag when keep-cache is off or isItemProtected
                            // returns false; short-circuiting means isItemProtected is not called
                            // when keep-cache is off. Example: downloaded, cacheEnabled false
                            // gives setDownloaded(false) and changed true.
                            if (cacheItem.isDownloaded() && !(cacheEnabled && Audio143097.isItemProtected(activity, s))) {
                                activity.audioCacheService.setDownloaded(s, false);
                                changed = true;
                            }
                            // The state is read from the entry before setDownloaded.
                            CacheState state = cacheItem.getState();
                            // A QUEUED entry is restarted only for a cacheable, non-live track;
                            // the download call leaves changed untouched, so it alone triggers no
                            // redraw.
                            if (queueEnabled && state == CacheState.QUEUED) {
                                if (track.isCacheable() && !track.getType().isLiveStream())
                                    activity.audioCacheService.download(track.getUri(), false, false);
                            } else
                            if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                // A leftover PLAYING or STREAMING state on any track other than
                                // the service's current one becomes STOPPED.
                                activity.audioCacheService.setStatus(s, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's entry takes the service's live state, written after
                        // the checks above: STREAMING before PLAYING, PAUSED only when not
                        // playing, and nothing when the service is neither playing nor paused.
                        if (isCurrentPlaylist && isCurrentItem)
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(s, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.audioCacheService.setStatus(s, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(s, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                    j++;
                }
            } else {
                // Without a playback service the pass only reconciles downloaded flags.
                int k = activity.playlist.size();
                int l = 0;
                changed = false;
                while (l < k && !isCancelled()) {
                    AudioItem track = activity.playlist.getItem(l);
                    if (track != null) {
                        String s1 = track.getUri();
                        if (activity.audioCacheService.isTracked(s1)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(s1);
                            if (cacheItem.isDownloaded() && !(cacheEnabled && Audio143097.isItemProtected(activity, s1))) {
                                activity.audioCacheService.setDownloaded(s1, false);
                                changed = true;
                            }
                        }
                    }
                    l++;
                }
            }
        } else
        if (activity.playlist != null) {
            AudioCacheService service = activity.audioCacheService;
        }
        // Boxed for the raw AsyncTask's Object result; onPostExecute casts it back.
        Boolean result = new Boolean(changed);
        return result;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean)obj;
        // A cancelled task or an unchanged pass skips the redraw.
        if (!isCancelled() && result.booleanValue()) {
            ListAdapter laF = activity.getListAdapter();
            BaseAdapter base;
            // Requires a BaseAdapter or null; another ListAdapter type throws ClassCastException.
            base = (BaseAdapter)laF;
            if (base != null)
                base.notifyDataSetChanged();
        }
    }
}
