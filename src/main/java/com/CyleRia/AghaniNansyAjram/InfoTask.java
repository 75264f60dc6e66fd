/*
 * Makes one background pass that brings Audio143878's playlist cache entries in line with the
 * settings, the cache files and the bound audio service. With a service it also starts queued
 * downloads, resets stale playing states and records the playing item's live state; without one,
 * only downloaded marks are checked. Any write makes the result true, and onPostExecute then
 * redraws the list.
 */
package com.CyleRia.AghaniNansyAjram;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles the cache marks and playback states of Audio143878's tracks with its playlist off the
 * UI thread; returns Boolean true when any cache entry changed.
 */
final class InfoTask extends AsyncTask<Object, Object, Object> {
	/**
	 * Set by the caller before execute and read on the worker thread.
	 */
	Audio143878 player;
	
	@Override
	protected final Object doInBackground(Object... params) {
		Boolean changed = false;
		
		if ((player.playlist != null) && (player.audioCacheService != null)) {
			final boolean cleanOnExit = Settings.isKeepCacheEnabled();
			final boolean cacheOnPlay = Settings.isAutoDownloadEnabled();
			
			if (player.audioService != null) {
				// The playlist counts as playing only if the service holds the same playlist;
				// otherwise the empty item matches no track, so no track keeps a playing state.
				final boolean loadedPlaying = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
				AudioItem playingItem = loadedPlaying ? player.audioService.getCurrentItem() : AudioItem.empty();
				
				for (int i = 0, c = player.playlist.size(); ((i < c) && !isCancelled()); i++) {
					final AudioItem loopItem =  player.playlist.getItem(i);
					if (loopItem != null) {
						final String url = loopItem.getUri();
						final boolean isPlayingItem = loopItem.isSame(playingItem);
						
						if (player.audioCacheService.isTracked(url)) {
							final CacheItem cacheItem = player.audioCacheService.getItem(url);
							
							// A downloaded mark stays only when the keep setting is on and
							// isCached finds the url; with the setting off, every mark is cleared
							// whatever the files hold.
							if (cacheItem.isDownloaded()) {
								boolean itemInPlaylist = false;
								
								if (cleanOnExit) {
									itemInPlaylist = player.isCached(url);
								}
								
								if (!itemInPlaylist) {
									player.audioCacheService.setDownloaded(url, false);
									changed = true;
								}
							}
							
							final CacheState cs = cacheItem.getState();
							
							// Queued items get a download only when auto download is on, the item
							// is cacheable and it is not a live stream; starting one does not set
							// changed.
							if (cacheOnPlay && (cs == CacheState.QUEUED)) {
								if (loopItem.isCacheable() && !loopItem.getType().isLiveStream()) {
									player.audioCacheService.download(loopItem.getUri(), false, false);
								}
							}
							else if ((cs == CacheState.PLAYING) || (cs == CacheState.STREAMING)) {
								// Stale PLAYING or STREAMING states on any item other than the one
								// playing are reset to STOPPED.
								if (!loadedPlaying || !isPlayingItem) {
									player.audioCacheService.setStatus(url, CacheState.STOPPED);
									changed = true;
								}
							}
						}
						
						// Runs even for URLs not yet in the cache, so the playing item gets its
						// live state recorded.
						if (loadedPlaying && isPlayingItem) {
							if (player.audioService.isPlaying()) {
								if (player.audioService.isStreaming()) {
									player.audioCacheService.setStatus(url, CacheState.STREAMING);
									changed = true;
								}
								else {
									player.audioCacheService.setStatus(url, CacheState.PLAYING);
									changed = true;
								}
							}
							else if (player.audioService.isPaused()) {
								player.audioCacheService.setStatus(url, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// Without a bound audio service only the marks are reconciled; playback states are
				// left as they are.
				for (int i = 0, c = player.playlist.size(); ((i < c) && !isCancelled()); i++) {
					final AudioItem loopItem = player.playlist.getItem(i);
					if (loopItem == null) {
						continue;
					}
					
					final String url = loopItem.getUri();
					if (!player.audioCacheService.isTracked(url)) {
						continue;
					}
					
					final CacheItem cacheItem = player.audioCacheService.getItem(url);
					if (cacheItem.isDownloaded()) {
						boolean itemInPlaylist = false;
						
						if (cleanOnExit) {
							itemInPlaylist = player.isCached(url);
						}
						
						if (!itemInPlaylist) {
							player.audioCacheService.setDownloaded(url, false);
							changed = true;
						}
					}
				}
			}
		}
		
		// Boxed so that onPostExecute can cast the Object result back to Boolean.
		Boolean result = new Boolean(changed);
		return result;
	}
	
	@Override
	protected final void onPostExecute(Object re) {
		Boolean result = (Boolean) re;
		
		// Unboxing needs a non-null result, which doInBackground always returns.
		if (!isCancelled() && result) {
			BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
			
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected final void onCancelled() {
	}
}
