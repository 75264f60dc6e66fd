/*
 * Reconciles the cache service's per-track records with the playlist on a background thread, then
 * refreshes the list when anything changed. For each tracked item it clears the downloaded mark
 * unless keep-cache is on and the item is protected. When an audio service is present, it also
 * queues downloads, stops stale playing states and mirrors the current track's live state. The
 * activity field must be set before execute. The task returns a Boolean that onPostExecute uses to
 * decide on notifyDataSetChanged.
 */
package com.CyleRia.AghaniNansyAjram;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {

    Audio143088 activity;

    @Override
	protected final Object doInBackground(Object[] params) {
        boolean updated = false;

        final boolean keepCache = Settings.isKeepCacheEnabled();
        final boolean autoDownload = Settings.isAutoDownloadEnabled();

        final boolean weArePlaying;
        AudioItem currentItem;
        AudioItem listItem;
        String itemId;
        boolean onCurrentItem;

        if (activity.playlist != null && activity.cacheService != null) {
	        if (activity.audioService != null) {
	        	// The service counts as playing our list only when isSamePlaylist matches.
	        	// Otherwise currentItem is the empty item, and isSame against it decides
	        	// onCurrentItem for every row.
	        	weArePlaying = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
	        	currentItem = (weArePlaying ? activity.audioService.getCurrentItem() : AudioItem.empty());

	        	// Checking isCancelled in the loop condition stops a cancelled task between items.
	        	for (int i = 0, count = activity.playlist.size(); i < count && !isCancelled(); i++) {
	        		listItem = activity.playlist.getItem(i);

	        		if (listItem != null) {
		                itemId = listItem.getUri();
		                onCurrentItem = listItem.isSame(currentItem);

		                if (activity.cacheService.isTracked(itemId)) {
		                	final CacheItem cacheItem = activity.cacheService.getItem(itemId);

		                	// Delete downloaded items unless the cache is kept and the item is protected.
		                    if (cacheItem.isDownloaded() && (!keepCache || !Audio143088.isProtected(activity, itemId))) {
		                    	activity.cacheService.setDownloaded(itemId, false);
		                        updated = true;
		                    }

		                	final CacheState curState = cacheItem.getState();

		                	// With auto-download on, a QUEUED item starts downloading only if it
		                	// is cacheable and not a live stream. A PLAYING or STREAMING item that
		                	// is not the service's current track is reset to STOPPED.
		                	if (autoDownload && curState == CacheState.QUEUED) {
			                    if (listItem.isCacheable()) {
			                        if (!listItem.getType().isLiveStream()) {
			                            activity.cacheService.download(listItem.getUri(), false, false);
			                        }
			                    }
		                	} else if ((curState == CacheState.PLAYING || curState == CacheState.STREAMING) && (!weArePlaying || !onCurrentItem)) {
		                        activity.cacheService.setStatus(itemId, CacheState.STOPPED);
		                        updated = true;
		                    }
		                }

		                // The current track's state follows the service. Playing becomes STREAMING
		                // or PLAYING by isStreaming, and paused becomes PAUSED; any other service
		                // state leaves the record unchanged.
		                if (weArePlaying && onCurrentItem) {
		                    if (activity.audioService.isPlaying()) {
		                        if (activity.audioService.isStreaming()) {
		                        	activity.cacheService.setStatus(itemId, CacheState.STREAMING);
		                            updated = true;
		                        } else {
		                        	activity.cacheService.setStatus(itemId, CacheState.PLAYING);
		                            updated = true;
		                        }
		                    } else if (activity.audioService.isPaused()) {
		                    	activity.cacheService.setStatus(itemId, CacheState.PAUSED);
		                        updated = true;
		                    }
		                }
	        		}
	            }
	        } else {
	        	// No audio service: only clean up downloaded items.
	        	weArePlaying = false;

	        	for (int i = 0, count = activity.playlist.size(); i < count && !isCancelled(); i++) {
	        		listItem = activity.playlist.getItem(i);

	        		if (listItem != null) {
		                itemId = listItem.getUri();

		                if (activity.cacheService.isTracked(itemId)) {
		                	final CacheItem cacheItem = activity.cacheService.getItem(itemId);

		                	// Delete downloaded items unless the cache is kept and the item is protected.
		                    if (cacheItem.isDownloaded() && (!keepCache || !Audio143088.isProtected(activity, itemId))) {
		                    	activity.cacheService.setDownloaded(itemId, false);
		                        updated = true;
		                    }
		                }
	        		}
	            }
	        }
        } else {
        	weArePlaying = false;
        }

        return new Boolean(updated);
	}

    @Override
	protected final void onCancelled() {
        // Ignore.
    }

    @Override
	protected final void onPostExecute(Object result) {	
    	// Update the view.
    	if (!isCancelled() && ((Boolean) result).booleanValue()) {
        	final BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
        	
        	if (listAdapter != null) {
        		listAdapter.notifyDataSetChanged();
        	}
    	}
	}
    
}
