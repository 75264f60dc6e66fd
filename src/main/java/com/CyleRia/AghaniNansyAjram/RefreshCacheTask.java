/*
 * Walks the player's playlist on a background thread and corrects each tracked item's cache entry.
 * It drops downloaded marks that the keep-cache setting and isCached do not support, and starts
 * queued downloads when auto-download is on. It also stops stale PLAYING or STREAMING entries and
 * writes the live state of the service's current item. The boolean result tells onPostExecute
 * whether to refresh the list adapter.
 */
package com.CyleRia.AghaniNansyAjram;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// brings the cache states of the playlist items in line with the playback service
final class RefreshCacheTask extends AsyncTask {

    @Override
    protected final Object doInBackground(Object theseObjects[]) {
        // Set on each cache write and never reset, so a single write anywhere in the scan triggers
        // the adapter refresh.
        boolean flag = false;
        // With no playlist or no cache service, nothing is scanned and the result is false.
        if (player.playlist != null && player.cacheService != null) {
            boolean flag1 = Settings.isKeepCacheEnabled();
            boolean flag2 = Settings.isAutoDownloadEnabled();
            if (player.audioService != null) {
                // When the playlists differ, flag3 being false keeps every item out of the
                // current-item updates below, whatever isSame returns for the empty item.
                boolean flag3 = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
                AudioItem audioitem = flag3 ? player.audioService.getCurrentItem() : AudioItem.empty();
                int i = player.playlist.size();
                int j = 0;
                // isCancelled is checked before each item, so a cancel stops the scan between
                // items and keeps the writes made so far.
                while (j < i && !isCancelled())  {
                    AudioItem audioitem1 = player.playlist.getItem(j);
                    if (audioitem1 != null) {
                        String s = audioitem1.getUri();
                        boolean flag4 = audioitem1.isSame(audioitem);
                        if (player.cacheService.isTracked(s)) {
                            CacheItem cacheitem = player.cacheService.getItem(s);
                            if (cacheitem.isDownloaded()) {
                                boolean flag5 = false;
                                // With clear-on-stop set, a downloaded entry keeps its downloaded
                                // mark only while isCached reports it cached; with the setting
                                // off, every downloaded mark is cleared.
                                if (flag1)
                                    flag5 = player.isCached(s);
                                if (!flag5) {
                                    player.cacheService.setDownloaded(s, false);
                                    flag = true;
                                }
                            }
                            CacheState cachestate = cacheitem.getState();
                            // A QUEUED entry under auto-download is either handed to download or
                            // left as is; because of the else it never reaches the STOPPED check,
                            // and starting a download does not set flag.
                            if (flag2 && cachestate == CacheState.QUEUED) {
                                if (audioitem1.isCacheable() && !audioitem1.getType().isLiveStream())
                                    player.cacheService.download(audioitem1.getUri(), false, false);
                            } else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag4)) {
                                // Example: the service plays item 2 of this same playlist, and
                                // item 5 is still marked STREAMING; item 5 becomes STOPPED, while
                                // item 2 is left for the block below.
                                player.cacheService.setStatus(s, CacheState.STOPPED);
                                flag = true;
                            }
                        }
                        // The current item's status is rewritten from the service state on every
                        // run, so flag becomes true whenever the service is playing or paused,
                        // even if the stored status already matched.
                        if (flag3 && flag4) {
                            if (player.audioService.isPlaying()) {
                                if (player.audioService.isStreaming()) {
                                    player.cacheService.setStatus(s, CacheState.STREAMING);
                                    flag = true;
                                } else {
                                    player.cacheService.setStatus(s, CacheState.PLAYING);
                                    flag = true;
                                }
                            } else if (player.audioService.isPaused()) {
                                player.cacheService.setStatus(s, CacheState.PAUSED);
                                flag = true;
                            }
                        }
                    }
                    j++;
                }
            } else {
                // Without a playback service, no states are set; only downloaded marks are
                // checked, under the same keep-cache rule.
                int k = player.playlist.size();
                int l = 0;
                while (l < k && !isCancelled())  {
                    AudioItem audioitem2 = player.playlist.getItem(l);
                    if (audioitem2 != null) {
                        String s1 = audioitem2.getUri();
                        if (player.cacheService.isTracked(s1) && player.cacheService.getItem(s1).isDownloaded()) {
                            boolean flag6 = false;
                            if (flag1)
                                flag6 = player.isCached(s1);
                            if (!flag6) {
                                player.cacheService.setDownloaded(s1, false);
                                flag = true;
                            }
                        }
                    }
                    l++;
                }
            }
        }
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean boolean1 = (Boolean) obj;
        // A cancelled task, or a scan with no writes, leaves the adapter alone; a null adapter is
        // skipped.
        if (!isCancelled() && boolean1.booleanValue()) {
            BaseAdapter playlistadapter = (BaseAdapter) player.getListAdapter();
            if (playlistadapter != null)
                playlistadapter.notifyDataSetChanged();
        }
    }

    Audio143869 player;
}
