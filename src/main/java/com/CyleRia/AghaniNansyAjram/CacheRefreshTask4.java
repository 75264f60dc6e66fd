package com.CyleRia.AghaniNansyAjram;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that refreshes the cache state.
 */
final class CacheRefreshTask4 extends AsyncTask<Object, Void, Object>
{
  /**
   * Current Audio143105 activity parent.
   */
  Audio143105 activity;

  /**
   * Initialize new CacheRefreshTask4.
   */
	CacheRefreshTask4()
  {
  }

	/**
	 * Go through the playlist items, removing stale cache entries and updating
	 * the cache state of the item being played.
	 *
	 * @param params unused
	 * @return whether any cache entry changed
	 */
  @Override
	protected final Object doInBackground(final Object[] params)
  {
		// Runs off the UI thread; the result is a Boolean that onPostExecute reads to decide
		// whether the list must be redrawn.
		AudioCacheService cacheSvc;
		String cacheId;
		Playlist current;
		AudioItem currentItem;
		boolean isCurrentItem;
		CacheItem item;
		CacheState itemState;
		AudioItem listItem;
		int i;
		int n;
		boolean playing;
		boolean purge;
		boolean queue;
		boolean updateNeeded = false;

		// Nothing to refresh without both a playlist and a cache service.
		if (activity.playlist == null || activity.audioCacheService == null)
		{
			// In this branch the assignment has no effect and nothing is changed, so the result
			// stays false.
			if (activity.playlist != null)
			{
				cacheSvc = activity.audioCacheService;
			}
		}
		else
		{
      // purge decides whether stale entries not on the free list are kept; queue enables dropping
      // queued remote items.
      purge = Settings.isKeepCacheEnabled();
			queue = Settings.isAutoDownloadEnabled();
      if (activity.audioService != null)
      {
				current = activity.audioService.getPlaylist();
				// The service's current item only matters if the service is playing this same
				// playlist; otherwise an empty item is used, so no entry counts as current.
				playing = activity.playlist.isSamePlaylist(current);
				currentItem = (playing ?
											 activity.audioService.getCurrentItem() : AudioItem.empty());
				n = activity.playlist.size();
				// Checks for cancellation every pass so a cancelled task stops part way through
				// the list.
				for (i = 0; i < n && !isCancelled(); ++i)
				{
					listItem = activity.playlist.getItem(i);
					if (listItem != null)
					{
						cacheId = listItem.getUri();
						isCurrentItem = (listItem.isSame(currentItem));
						cacheSvc = activity.audioCacheService;
						if (cacheSvc.isTracked(cacheId))
						{
							item = cacheSvc.getItem(cacheId);
							// Remove stale entries unless the free list keeps them.
							if (item.isDownloaded() &&
									!(purge && activity.isNotOnFreeList(cacheId)))
							{
								cacheSvc.setDownloaded(cacheId, false);
								updateNeeded = true;
							}
              // The state is read from the entry fetched before any removal above, so it may
              // describe a removed entry.
              itemState = item.getState();
              if (queue && itemState == CacheState.QUEUED)
              {
                // Local sources are never purged from the queue; only remote items that can be
                // queued are.
                if (listItem.isCacheable() && !listItem.getType().isLiveStream())
                {
                  cacheSvc.download(listItem.getUri(), false, false);
                }
              }
              // Cancel playback status on items that are not current.
              else if (itemState == CacheState.PLAYING ||
												itemState == CacheState.STREAMING)
							{
								// A playing or streaming mark is reset to STOPPED unless this is
								// the service's current item.
								if (!playing || !isCurrentItem)
                {
                  cacheSvc.setStatus(cacheId, CacheState.STOPPED);
                  updateNeeded = true;
                }
							}
						}
						// Mark the playback state of the current item.
						if (playing && isCurrentItem)
            {
	          	// Streaming takes priority over PLAYING, and PAUSED is set only when not playing;
	          	// otherwise the state is left as it is.
	          	if (activity.audioService.isPlaying())
	          	{
                if (activity.audioService.isStreaming())
                {
                  cacheSvc.setStatus(cacheId, CacheState.STREAMING);
                  updateNeeded = true;
                }
                else
                {
                  cacheSvc.setStatus(cacheId, CacheState.PLAYING);
                  updateNeeded = true;
                }
	          	}
	          	else if (activity.audioService.isPaused())
	          	{
	          		cacheSvc.setStatus(cacheId, CacheState.PAUSED);
	          		updateNeeded = true;
	          	}
            }
					}
				}
      }
      else
      {
			  // Merely delete cache items that should be removed.
        n = activity.playlist.size();
        for (i = 0; i < n && !isCancelled(); ++i)
				{
					listItem = activity.playlist.getItem(i);
					if (listItem != null)
					{
						cacheId = listItem.getUri();
						cacheSvc = activity.audioCacheService;
						if (cacheSvc.isTracked(cacheId))
						{
							item = cacheSvc.getItem(cacheId);
							if (item.isDownloaded() &&
									!(purge && activity.isNotOnFreeList(cacheId)))
							{
								cacheSvc.setDownloaded(cacheId, false);
								updateNeeded = true;
							}
						}
					}
				}
      }
		}
    // Boxed because the task's result type is Object.
    return new Boolean(updateNeeded);
  }

  @Override
  protected final void onCancelled()
  {
    return;
  }

  /**
   * A cancelled task skips the redraw, since its partial result may be outdated.
   */
  @Override
  protected final void onPostExecute(final Object result)
  {
		BaseAdapter adapter;
		// Unboxing would throw if result were null, but doInBackground never returns null.
		boolean update = (Boolean) result;

		// Refresh display with the new status icon as applicable.
    if (!isCancelled() && update &&
				(adapter = (BaseAdapter) activity.getListAdapter()) != null)
    {
      adapter.notifyDataSetChanged();
    }
  }
}
