/*
 * Background pass over the activity's playlist that brings each tracked item's cache record in
 * line with the player service and Audio143137.isCached. doInBackground reads the activity's
 * playlist, cacheService and audioService fields and returns whether any record was changed.
 * onPostExecute then redraws the list on the UI thread, but only if the task was not cancelled and
 * something changed. Without an audio service, only the downloaded flags are checked.
 */
package com.CyleRia.AghaniNansyAjram;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Background task that syncs the cache states of the playlist tracks.
final class CacheRefreshTask5 extends AsyncTask {

	Audio143137 activity;

	// Operation executed on background thread.
	@Override
	protected final Object doInBackground (Object[] params) {
		boolean alterations = false;

		// Without both a playlist and a cache service the task changes nothing and returns false.
		if ( (activity.playlist != null) && (activity.cacheService != null) ) {

			boolean keepCachedTracks = Settings.isKeepCacheEnabled();
			boolean queue = Settings.isAutoDownloadEnabled();

			if (activity.audioService != null) {

				// Play state applies only when the service holds this same playlist; otherwise
				// currentTrack is an empty item and no track counts as playing.
				boolean isCurrentTask = activity.playlist.isSamePlaylist (activity.audioService.getPlaylist() );
				AudioItem currentTrack = isCurrentTask ? activity.audioService.getCurrentItem() : AudioItem.empty();

				int trackCount = activity.playlist.size();
				for (int k = 0; k < trackCount; k++) {
					// Cancellation is checked per track, so a cancelled run stops partway and
					// keeps the changes already made.
					if (isCancelled() ) {
						break;
					}
					AudioItem track = activity.playlist.getItem (k);
					if (track == null) {
						continue;
					}
					String hash = track.getUri();
					boolean isPlaying = track.isSame (currentTrack);

					if (activity.cacheService.isTracked (hash) ) {

						CacheItem cacheItem = activity.cacheService.getItem (hash);
						if ( cacheItem.isDownloaded() ) {
							// A downloaded record stays only if keep-cache is on and isCached
							// accepts the hash; otherwise it is marked not downloaded.
							if (keepCachedTracks && Audio143137.isCached (activity, hash) ) {
								;
							} else {
								activity.cacheService.setDownloaded (hash, false);
								alterations = true;
							}
						}

						CacheState status = cacheItem.getState();
						// With auto-download on, a QUEUED track is sent to download unless it is
						// not cacheable or is a live stream.
						if (queue && (status == CacheState.QUEUED) ) {

							if ( track.isCacheable() && !track.getType().isLiveStream() ) {
								activity.cacheService.download (track.getUri(), false, false);
							}

						} else if ( (status == CacheState.PLAYING) || (status == CacheState.STREAMING) ) {

							// A PLAYING or STREAMING record is reset to STOPPED unless it is the
							// service's current item, whose state is set again just below.
							if ( !isCurrentTask || !isPlaying) {
								activity.cacheService.setStatus (hash, CacheState.STOPPED);
								alterations = true;
							}
						}
					}

					// The current item gets STREAMING or PLAYING while the service plays and
					// PAUSED while it is paused; each set counts as a change even if the value was
					// already the same.
					if (isCurrentTask && isPlaying) {
						if (activity.audioService.isPlaying() ) {
							if (activity.audioService.isStreaming() ) {
								activity.cacheService.setStatus (hash, CacheState.STREAMING);
								alterations = true;
							} else {
								activity.cacheService.setStatus (hash, CacheState.PLAYING);
								alterations = true;
							}
						} else if (activity.audioService.isPaused() ) {
							activity.cacheService.setStatus (hash, CacheState.PAUSED);
							alterations = true;
						}
					}
				}

			} else {

				int trackCount = activity.playlist.size();
				for (int k = 0; k < trackCount; k++) {
					if (isCancelled() ) {
						break;
					}
					AudioItem track = activity.playlist.getItem (k);
					if (track == null) {
						continue;
					}
					String hash = track.getUri();

					if (activity.cacheService.isTracked (hash) ) {
						CacheItem cacheItem = activity.cacheService.getItem (hash);
						if ( cacheItem.isDownloaded() ) {
							if (keepCachedTracks && Audio143137.isCached (activity, hash) ) {
								;
							} else {
								activity.cacheService.setDownloaded (hash, false);
								alterations = true;
							}
						}
					}
				}
			}

		} else {
			if (activity.playlist != null) {
				AudioCacheService k = activity.cacheService;
			}
		}
		return new Boolean (alterations);
	}

	// Task operation cancelled.
	@Override
	protected final void onCancelled() {
		;
	}

	// Operation executed on UI thread after background task returns.
	@Override
	protected final void onPostExecute (Object alterations) {
		if ( !isCancelled() ) {
			// True means at least one record changed, so the adapter is told to redraw the cache
			// states.
			if ( ((Boolean) alterations) .booleanValue() ) {
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
