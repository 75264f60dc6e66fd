/*
 * Makes one background pass over Audio143090's currentPlaylist and compares each item's entry in
 * audioCacheService with the settings, the cache files and what audioService is playing. It clears
 * stale downloaded flags, starts queued downloads when auto download is on, resets stale playing
 * states to STOPPED and writes the current item's live state. Every flag or state write makes the
 * result true, and onPostExecute then has the list adapter redraw.
 */
package com.CyleRia.AghaniNansyAjram;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache state of each item of Audio143090's playlist in line with the player and the
 * cached files, off the UI thread; the list is redrawn when something changed.
 */
final class InfoLoadTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Set by the caller before execute; doInBackground reads it with no null check.
     */
    Audio143090 audio;

    @Override
    protected final Boolean doInBackground(Void... params) {
        boolean changed = false;

        if (audio.currentPlaylist != null && audio.audioCacheService != null) {
            boolean keepCache = Settings.isKeepCacheEnabled();
            boolean autoDownload = Settings.isAutoDownloadEnabled();
            // Items are marked as playing only while the service holds this playlist; otherwise
            // the empty item matches none of them.
            boolean isCurrentPlaylist = audio.isPlayingThisPlaylist();
            AudioItem currentItem = isCurrentPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
            int count = audio.currentPlaylist.size();

            // A cancel is checked before each item, so a cancelled pass stops partway and keeps
            // the writes it has already made.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = audio.currentPlaylist.getItem(i);
                if (item != null) {
                    String key = item.getUri();
                    boolean isCurrentItem = item.isSame(currentItem);

                    if (audio.audioCacheService.isTracked(key)) {
                        CacheItem cacheItem = audio.audioCacheService.getItem(key);
                        // A downloaded flag is cleared when the cache is not kept or its file is gone.
                        if (cacheItem.isDownloaded() && (!keepCache || !Audio143090.isCached(audio, key))) {
                            audio.audioCacheService.setDownloaded(key, false);
                            changed = true;
                        }

                        CacheState state = cacheItem.getState();
                        // A queued item gets a download only when it is cacheable and not a live
                        // stream; starting one leaves changed false.
                        if (autoDownload && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getType().isLiveStream()) {
                                audio.audioCacheService.download(key, false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && !isCurrentItem) {
                            audio.audioCacheService.setStatus(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }

                    if (isCurrentPlaylist && isCurrentItem) {
                        // The current item's state is written even when it is not tracked yet, and
                        // playing is checked before paused; if neither holds, its state is left
                        // alone.
                        if (audio.audioService.isPlaying()) {
                            audio.audioCacheService.setStatus(key,
                                    audio.audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                            changed = true;
                        } else if (audio.audioService.isPaused()) {
                            audio.audioCacheService.setStatus(key, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        }

        return changed;
    }

    @Override
    protected final void onPostExecute(Boolean changed) {
        // A cancelled task's result is ignored, so the list is not redrawn from a partial pass.
        if (!isCancelled() && changed) {
            // The cast to BaseAdapter is needed to call notifyDataSetChanged; a null adapter is
            // skipped.
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
