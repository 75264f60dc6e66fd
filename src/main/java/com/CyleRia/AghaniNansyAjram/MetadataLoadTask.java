/*
 * The activity field must be set before execute. A missing audioService is allowed: it turns off
 * only the download and playing-state steps, and isCurrentTask stays false, so no track is marked
 * current.
 */
package com.CyleRia.AghaniNansyAjram;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Background task that syncs the cache states of Audio143139's tracks with the cache and the player.
final class MetadataLoadTask extends AsyncTask {

	/**
	 * Set by the caller before execute and read on the worker thread.
	 */
	Audio143139 activity;

	// Operation executed on background thread.
	@Override
	protected final Object doInBackground (Object[] params) {
		// Set by every cached-flag or state write below; onPostExecute redraws the list only when
		// this is true.
		boolean alterations = false;

		// Returns FALSE rather than null, so the cast and unboxing in onPostExecute never see
		// null.
		if ( (activity.playlist == null) || (activity.audioCacheService == null) ) {
			return Boolean.FALSE;
		}

		boolean keepCachedTracks = Settings.isKeepCacheEnabled();
		boolean queue = Settings.isAutoDownloadEnabled();
		AudioService service = activity.audioService;
		// The null check comes first, so getPlaylist is never called without a service.
		boolean isCurrentTask = (service != null) && activity.playlist.isSamePlaylist (service.getPlaylist() );
		// When this is not the current playlist, the empty item stands in and matches no track, so
		// isPlaying is false for every track.
		AudioItem currentTrack = isCurrentTask ? service.getCurrentItem() : AudioItem.empty();

		int trackCount = activity.playlist.size();
		for (int k = 0; k < trackCount && !isCancelled(); k++) {
			AudioItem track = activity.playlist.getItem (k);
			if (track == null) {
				continue;
			}
			String hash = track.getUri();
			boolean isPlaying = track.isSame (currentTrack);

			if (activity.audioCacheService.isTracked (hash) ) {
				CacheItem cacheItem = activity.audioCacheService.getItem (hash);
				// A cached flag is cleared unless the keep setting is on and the cache file still
				// exists.
				if (cacheItem.isDownloaded() && !(keepCachedTracks && activity.isCached (hash) ) ) {
					activity.audioCacheService.setDownloaded (hash, false);
					alterations = true;
				}

				// With no player service, only the cached flags are checked.
				CacheState status = cacheItem.getState();
				if (service == null) {
					// This empty branch exists only to skip the two branches below when there is
					// no service.
					;
				} else if (queue && (status == CacheState.QUEUED) ) {
					// A queued track gets a download only if it is cacheable and not a live
					// stream; starting it leaves alterations false.
					if ( track.isCacheable() && !track.getType().isLiveStream() ) {
						activity.audioCacheService.download (track.getUri(), false, false);
					}
				} else if ( ( (status == CacheState.PLAYING) || (status == CacheState.STREAMING) ) && !isPlaying) {
					// A track left marked playing or streaming that the service is not now playing
					// is reset to stopped.
					activity.audioCacheService.setStatus (hash, CacheState.STOPPED);
					alterations = true;
				}
			}

			// The current track ends in STREAMING, PLAYING or PAUSED.
			if (isCurrentTask && isPlaying) {
				// service is non-null here, because isCurrentTask is true only when there is a
				// service.
				if (service.isPlaying() ) {
					activity.audioCacheService.setStatus (hash, service.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
					alterations = true;
				} else if (service.isPaused() ) {
					activity.audioCacheService.setStatus (hash, CacheState.PAUSED);
					alterations = true;
				}
			}
		}
		return Boolean.valueOf (alterations);
	}

	// Operation executed on UI thread after background task returns.
	@Override
	protected final void onPostExecute (Object alterations) {
		// A cancelled task never touches the adapter, even if it changed cache entries.
		if ( !isCancelled() && ((Boolean) alterations).booleanValue() ) {
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
