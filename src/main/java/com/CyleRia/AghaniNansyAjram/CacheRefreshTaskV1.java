/*
 * Reconciles the cache service's per-track records with the activity's playlist and playback state
 * on a background thread, then redraws the list on the UI thread when a record changed.
 * doInBackground reads the activity's playlist, cacheService and audioService fields directly;
 * with no playlist or no cache service it changes nothing and returns false. Tracked items lose
 * their downloaded flag when keep-cache is off or the file is no longer cached, QUEUED items may
 * be restarted, and play states are rewritten against the service's current item. onPostExecute
 * unboxes the Boolean and notifies the adapter only when it is true and the task was not
 * cancelled.
 */
package com.CyleRia.AghaniNansyAjram;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheRefreshTaskV1 extends AsyncTask {
    /**
     * Owning activity; it must be assigned before execute, since doInBackground dereferences it
     * without a null check.
     */
    Audio143095 activity;

    @Override
    protected final Object doInBackground(Object params[]) {
        boolean changed = false;
        if (activity.playlist != null && activity.cacheService != null) {
            boolean cacheEnabled = Settings.isKeepCacheEnabled();
            boolean queueEnabled = Settings.isAutoDownloadEnabled();
            if (activity.audioService != null) {
                // Play states are applied only when the service is playing this same playlist;
                // otherwise currentItem is AudioItem.empty() and the isCurrentPlaylist test alone
                // sends any PLAYING or STREAMING entry to STOPPED.
                boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem currentItem;
                int i;
                if (isCurrentPlaylist)
                    currentItem = activity.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                // The size is read once; cancel() ends the loop early and the result keeps
                // whatever changed was set to by then.
                i = activity.playlist.size();
                int j = 0;
                changed = false;
                while (j < i && !isCancelled()) {
                    AudioItem track = activity.playlist.getItem(j);
                    // Null playlist entries are skipped without any call to the cache service.
                    if (track != null) {
                        String s = track.getUri();
                        boolean isCurrentItem = track.isSame(currentItem);
                        if (activity.cacheService.isTracked(s)) {
                            CacheItem cacheItem = activity.cacheService.getItem(s);
                            // Demotes a downloaded entry when keep-cache is off or isCached
                            // reports the URI missing; with keep-cache off, isCached is never
                            // called. Example: downloaded, cacheEnabled true, isCached false gives
                            // setDownloaded(false) and changed true.
                            if (cacheItem.isDownloaded() && !(cacheEnabled && Audio143095.isCached(activity, s))) {
                                activity.cacheService.setDownloaded(s, false);
                                changed = true;
                            }
                            // The state is read from the entry fetched before setDownloaded, so it
                            // reflects the value before this pass.
                            CacheState state = cacheItem.getState();
                            // Auto-download restarts a QUEUED entry only for a cacheable, non-live
                            // track, and starting it does not set changed, so it alone causes no
                            // redraw.
                            if (queueEnabled && state == CacheState.QUEUED) {
                                if (track.isCacheable() && !track.getType().isLiveStream())
                                    activity.cacheService.download(track.getUri(), false, false);
                            } else
                            if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                // Resets a stale PLAYING or STREAMING marker on any track that is
                                // not the service's current item.
                                activity.cacheService.setStatus(s, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // For the current item the live service state overrides anything written
                        // above: streaming is chosen over playing, paused is checked only when not
                        // playing, and when neither holds the entry is left as is.
                        if (isCurrentPlaylist && isCurrentItem)
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(s, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    activity.cacheService.setStatus(s, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(s, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                    j++;
                }
            } else {
                // With no playback service bound, only the downloaded flags are reconciled; play
                // states stay untouched.
                int k = activity.playlist.size();
                int l = 0;
                changed = false;
                while (l < k && !isCancelled()) {
                    AudioItem track = activity.playlist.getItem(l);
                    if (track != null) {
                        String s1 = track.getUri();
                        if (activity.cacheService.isTracked(s1)) {
                            CacheItem cacheItem = activity.cacheService.getItem(s1);
                            if (cacheItem.isDownloaded() && !(cacheEnabled && Audio143095.isCached(activity, s1))) {
                                activity.cacheService.setDownloaded(s1, false);
                                changed = true;
                            }
                        }
                    }
                    l++;
                }
            }
        } else
        if (activity.playlist != null) {
            AudioCacheService service = activity.cacheService;
        }
        // Boxed because this raw AsyncTask returns Object; onPostExecute casts it back.
        Boolean result = new Boolean(changed);
        return result;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean)obj;
        // No redraw when cancelled or when nothing changed.
        if (!isCancelled() && result.booleanValue()) {

            ListAdapter laF = activity.getListAdapter();
            BaseAdapter base;
            // The cast requires the list adapter to be a BaseAdapter or null; any other
            // ListAdapter throws ClassCastException here.
            base = (BaseAdapter)laF;
            if (base != null)
                base.notifyDataSetChanged();
        }
    }
}
