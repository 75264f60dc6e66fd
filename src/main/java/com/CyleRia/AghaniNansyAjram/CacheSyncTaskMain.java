package com.CyleRia.AghaniNansyAjram;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskMain extends AsyncTask {
    Audio143862 activity;

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean)obj;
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

                while (index < count && !this.isCancelled()) {
                    AudioItem item = this.activity.playlist.getItem(index);
                    if (item != null) {
                        String key = item.getKey();
                        boolean isCurrent = item.isSameTrack(currentItem);
                        if (this.activity.audioCacheService.isTracked(key)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(key);
                            // Downloaded entries are cleared unless keep-cache is on and the track
                            // is in use.
                            if (cacheItem.isDownloaded() && (!keepCache || !Audio143862.isTrackInUse(this.activity, key))) {
                                this.activity.audioCacheService.setDownloaded(key, false);
                                changed = true;
                            }

                            TrackStatus status = cacheItem.getState();
                            // Queued remote tracks are downloaded without setting changed.
                            if (downloadQueued && status == TrackStatus.QUEUED) {
                                if (item.needsDownload() && !item.getSource().isLocal()) {
                                    this.activity.audioCacheService.download(item.getKey(), false, false);
                                }
                            } else if ((status == TrackStatus.PLAYING || status == TrackStatus.STREAMING) && (!isCurrentPlaylist || !isCurrent)) {
                                this.activity.audioCacheService.setStatus(key, TrackStatus.STOPPED);
                                changed = true;
                            }
                        }

                        // Status comes from the live player, and a stopped player leaves it as it
                        // is.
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
                // Without a player service, only the downloaded flags are reconciled.
                int count = this.activity.playlist.size();
                changed = false;
                int index = 0;

                while (index < count && !this.isCancelled()) {
                    AudioItem item = this.activity.playlist.getItem(index);
                    if (item != null) {
                        String key = item.getKey();
                        if (this.activity.audioCacheService.isTracked(key) && this.activity.audioCacheService.getItem(key).isDownloaded() && (!keepCache || !Audio143862.isTrackInUse(this.activity, key))) {
                            this.activity.audioCacheService.setDownloaded(key, false);
                            changed = true;
                        }
                    }
                    ++index;
                }
            }
        } else {
            if (this.activity.playlist != null) {
                AudioCacheService cacheService = this.activity.audioCacheService;
            }

            changed = false;
        }

        return new Boolean(changed);
    }
}
