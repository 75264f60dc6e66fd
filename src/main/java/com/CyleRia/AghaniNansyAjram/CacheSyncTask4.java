/*
 * Brings the cache entry of each playlist item in line with the settings and the audio service on
 * a background thread, then refreshes the list on the UI thread if anything changed.
 * doInBackground reads the playlist and both services from the shared Audio143147 fields and
 * writes flags and states through the cache service. It returns whether any write happened, and
 * onPostExecute uses that result to refresh the list.
 */
package com.CyleRia.AghaniNansyAjram;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Asynchronous task that brings the cache states of the playlist items up to date. */
final class CacheSyncTask4 extends AsyncTask {
	/**
	 * Must be assigned before the task executes, since every step reads through it.
	 */
	Audio143147 audio;

	@Override
	protected final Object doInBackground(Object... unused) {
		boolean notifyDataSetChanged;

		if (audio.playlist != null && audio.cacheService != null) {
			boolean onlyCachedIfInPlaylist = Settings.isKeepCacheEnabled();
			boolean removePlayedItem = Settings.isAutoDownloadEnabled();

			if (audio.audioService != null) {
				// When the service plays another playlist, currentTrack is AudioItem.empty(), and
				// every later use of equalToCurrent is paired with playlistMatches, so no item
				// counts as current.
				boolean playlistMatches = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
				AudioItem currentTrack = playlistMatches ? audio.audioService.getCurrentItem() : AudioItem.empty();

				int size = audio.playlist.size();
				notifyDataSetChanged = false;
				// isCancelled is checked before each item, so a cancel ends the pass early and
				// keeps the changes already made.
				for (int i = 0; i < size && !isCancelled(); i++) {
					AudioItem item = audio.playlist.getItem(i);
					if (item != null) {
						String otherTrackId = item.getUri();
						boolean equalToCurrent = item.isSame(currentTrack);

						if (audio.cacheService.isTracked(otherTrackId)) {
							CacheItem otherCacheItem = audio.cacheService.getItem(otherTrackId);
							// Drop the cached flag unless the setting and the check both keep it
							if (otherCacheItem.isDownloaded() && !(onlyCachedIfInPlaylist && audio.onlyCachedIfInPlaylist(otherTrackId))) {
								audio.cacheService.setDownloaded(otherTrackId, false);
								notifyDataSetChanged = true;
							}

							CacheState otherState = otherCacheItem.getState();
							// QUEUED items are downloaded only when the auto-download setting is
							// on and the item is cacheable and not a live stream.
							if (removePlayedItem && otherState == CacheState.QUEUED) {
								if (item.isCacheable() && !item.getType().isLiveStream()) {
									audio.cacheService.download(item.getUri(), false, false);
								}
							} else if ((otherState == CacheState.PLAYING || otherState == CacheState.STREAMING) && (!playlistMatches || !equalToCurrent)) {
								// Only the current track may be shown as playing
								audio.cacheService.setStatus(otherTrackId, CacheState.STOPPED);
								notifyDataSetChanged = true;
							}
						}

						// Runs after the STOPPED reset, which the current track skips, and reports
						// a change on every pass while the player plays or is paused, even if the
						// state was already set.
						if (playlistMatches && equalToCurrent) {
							// Reflect the player's state on the current track
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									audio.cacheService.setStatus(otherTrackId, CacheState.STREAMING);
									notifyDataSetChanged = true;
								} else {
									audio.cacheService.setStatus(otherTrackId, CacheState.PLAYING);
									notifyDataSetChanged = true;
								}
							} else if (audio.audioService.isPaused()) {
								audio.cacheService.setStatus(otherTrackId, CacheState.PAUSED);
								notifyDataSetChanged = true;
							}
						}
					}
				}
			} else {
				// Without an audio service, only the downloaded flags are cleared; playing,
				// streaming and queued states are left alone.
				int size = audio.playlist.size();
				notifyDataSetChanged = false;
				for (int i = 0; i < size && !isCancelled(); i++) {
					AudioItem item = audio.playlist.getItem(i);
					if (item != null) {
						String otherTrackId = item.getUri();
						if (audio.cacheService.isTracked(otherTrackId) && audio.cacheService.getItem(otherTrackId).isDownloaded() && !(onlyCachedIfInPlaylist && audio.onlyCachedIfInPlaylist(otherTrackId))) {
							audio.cacheService.setDownloaded(otherTrackId, false);
							notifyDataSetChanged = true;
						}
					}
				}
			}
		} else {
			if (audio.playlist != null) {
				AudioCacheService service = audio.cacheService;
			}
			notifyDataSetChanged = false;
		}
		
		return new Boolean(notifyDataSetChanged);
	}

	@Override
	protected final void onCancelled() {

	}

	@Override
	protected final void onPostExecute(Object notifyDataSetChanged) {
		// The list is refreshed at most once per run, and only when some item changed and the task
		// was not cancelled.
		if (!isCancelled() && ((Boolean) notifyDataSetChanged).booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}   
		}  
	}
}
