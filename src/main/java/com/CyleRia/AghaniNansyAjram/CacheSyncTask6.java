/*
 * Background pass over Audio143870's playlist that brings the cache service's records in line with
 * playback. A tracked, downloaded item is unmarked unless keep-cache is on and the player's
 * isCached returns true for it. A queued item is sent for download when auto-download is on and
 * the item is cacheable and not a live stream. Leftover PLAYING or STREAMING states become
 * STOPPED, and the current item gets STREAMING, PLAYING or PAUSED. The player field must be set
 * before execute, and onPostExecute refreshes the list only if a change happened.
 */
package com.CyleRia.AghaniNansyAjram;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask6 extends AsyncTask<Object, Object, Object> {
	Audio143870 player;
	
	@Override
	protected final Object doInBackground(Object... params) {
		Boolean changed = false;
		
		if ((player.playlist != null) && (player.audioCacheService != null)) {
			final boolean cleanOnExit = Settings.isKeepCacheEnabled();
			final boolean cacheOnPlay = Settings.isAutoDownloadEnabled();
			
			if (player.audioService != null) {
				final boolean loadedPlaying = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
				// If the service plays a different playlist, an empty item stands in, so isSame
				// matches no entry here.
				AudioItem playingItem = loadedPlaying ? player.audioService.getCurrentItem() : AudioItem.empty();
				
				// The cancel flag is checked before each item, letting a cancelled run end early.
				for (int i = 0, c = player.playlist.size(); ((i < c) && !isCancelled()); i++) {
					final AudioItem loopItem =  player.playlist.getItem(i);
					if (loopItem != null) {
						final String url = loopItem.getUri();
						final boolean isPlayingItem = loopItem.isSame(playingItem);
						
						if (player.audioCacheService.isTracked(url)) {
							final CacheItem cacheItem = player.audioCacheService.getItem(url);
							
							if (cacheItem.isDownloaded()) {
								boolean itemInPlaylist = false;
								
								// When keep-cache is off, itemInPlaylist stays false, so all
								// downloaded items lose their flag.
								if (cleanOnExit) {
									itemInPlaylist = player.isCached(url);
								}
								
								if (!itemInPlaylist) {
									player.audioCacheService.setDownloaded(url, false);
									changed = true;
								}
							}
							
							// The state comes from the CacheItem fetched above, after any change
							// to its downloaded flag.
							final CacheState cs = cacheItem.getState();
							
							if (cacheOnPlay && (cs == CacheState.QUEUED)) {
								if (loopItem.isCacheable() && !loopItem.getType().isLiveStream()) {
									player.audioCacheService.download(loopItem.getUri(), false, false);
								}
							}
							else if ((cs == CacheState.PLAYING) || (cs == CacheState.STREAMING)) {
								// Only the item playing from this very playlist may keep PLAYING
								// or STREAMING; all others are stopped.
								if (!loadedPlaying || !isPlayingItem) {
									player.audioCacheService.setStatus(url, CacheState.STOPPED);
									changed = true;
								}
							}
						}
						
						// This status is set whether or not the URL was already tracked.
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
				// Without an audio service, only the downloaded flags are reconciled.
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
		
		Boolean result = new Boolean(changed);
		return result;
	}
	
	@Override
	protected final void onPostExecute(Object re) {
		Boolean result = (Boolean) re;
		
		// The list is refreshed only when the run finished uncancelled and reported a change.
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
