package com.CyleRia.AghaniNansyAjram;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask5 extends AsyncTask {
    Audio143148 activity;

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean)obj;
        // The cast assumes doInBackground always returns a Boolean, which it does on every path.
        if (!this.isCancelled() && result.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        if (this.activity.playlist != null && this.activity.audioCacheService != null) {
            boolean keepCache = Settings.isKeepCache();
            boolean downloadQueued = Settings.isDownloadQueued();
            if (this.activity.audioService != null) {
                boolean isCurrentPlaylist = this.activity.playlist.containsPlaylist(this.activity.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist?this.activity.audioService.getCurrentItem():AudioItem.createEmpty();
                int count = this.activity.playlist.size();
                changed = false;
                int index = 0;

                // The cancel check runs once per item, so a cancelled task stops within one item
                // and returns whatever it has changed so far.
                while (index < count && !this.isCancelled()) {
                    AudioItem item = this.activity.playlist.getItem(index);
                    if (item != null) {
                        String key = item.getKey();
                        boolean isCurrent = item.isSameTrack(currentItem);
                        if (this.activity.audioCacheService.isTracked(key)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(key);
                            // A downloaded entry is cleared unless keep-cache is on and the track
                            // is still in use. With keep-cache off, every downloaded entry is
                            // cleared.
                            if (cacheItem.isDownloaded() && (!keepCache || !Audio143148.isTrackInUse(this.activity, key))) {
                                this.activity.audioCacheService.setDownloaded(key, false);
                                changed = true;
                            }

                            // The state is read from the CacheItem fetched before setDownloaded,
                            // so it may not show that call's effect.
                            TrackStatus status = cacheItem.getState();
                            // Queued tracks are only downloaded when they need it and aren't
                            // local. This branch never sets changed, because starting a download
                            // doesn't change the shown state here.
                            if (downloadQueued && status == TrackStatus.QUEUED) {
                                if (item.needsDownload() && !item.getSource().isLocal()) {
                                    this.activity.audioCacheService.download(item.getKey(), false, false);
                                }
                            } else if ((status == TrackStatus.PLAYING || status == TrackStatus.STREAMING) && (!isCurrentPlaylist || !isCurrent)) {
                                this.activity.audioCacheService.setStatus(key, TrackStatus.STOPPED);
                                changed = true;
                            }
                        }

                        // The current track's status is set from the live player. This runs even
                        // for keys that aren't tracked, and a stopped player leaves the status as
                        // it is.
                        if (isCurrentPlaylist && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(key, TrackStatus.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(key, TrackStatus.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(key, TrackStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    ++index;
                }
            } else {
                // Without a player service, only the downloaded flags are reconciled and no status
                // is touched.
                int count = this.activity.playlist.size();
                changed = false;
                int index = 0;

                while (index < count && !this.isCancelled()) {
                    AudioItem item = this.activity.playlist.getItem(index);
                    if (item != null) {
                        String key = item.getKey();
                        if (this.activity.audioCacheService.isTracked(key) && this.activity.audioCacheService.getItem(key).isDownloaded() && (!keepCache || !Audio143148.isTrackInUse(this.activity, key))) {
                            this.activity.audioCacheService.setDownloaded(key, false);
                            changed = true;
                        }
                    }
                    ++index;
                }
            }
        } else {
            // Without a playlist or a cache service, nothing is read and false is returned.
            if (this.activity.playlist != null) {
                AudioCacheService cacheService = this.activity.audioCacheService;
            }

            changed = false;
        }

        return new Boolean(changed);
    }
}
