/*
 * Mirrors the file downloader's broadcasts into the owning service's cache map and rebroadcasts
 * them under the AudioCache action prefix. Each broadcast's FROM_URI must be non-empty and already
 * tracked by service.cache; any other URI is ignored, so downloads the cache never registered
 * leave it unchanged. DOWNLOADING and DOWNLOADED update the item's status and relay the target
 * path, DOWNLOADED also marking the item downloaded and passing AUTOPLAY through. CANCELLED only
 * records the status and sends nothing, while ERROR records the status and relays either the
 * downloader's message or a bare error.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service1) {
        super();
        service = service1;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String intentAction = intent.getAction();
        if ("com.CyleRia.AghaniNansyAjram.FileDownloader.broadcast.DOWNLOADING".equals(intentAction))
        {
            String from = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI");
            if (from != null && from.length() > 0 && service.cache.isTracked(from))
            {
                String to = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.TO_PATH");
                service.cache.setStatus(from, CacheState.DOWNLOADING);
                service.broadcastDownloading(from, to);
            }
        }
        if ("com.CyleRia.AghaniNansyAjram.FileDownloader.broadcast.DOWNLOADED".equals(intentAction))
        {
            String from = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI");
            if (from != null && from.length() > 0 && service.cache.isTracked(from))
            {
                String to = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.TO_PATH");
                // The flag and the status are both set before the relay, so a receiver of the
                // DOWNLOADED broadcast that queries the service already sees the new state.
                service.cache.setDownloaded(from, true);
                service.cache.setStatus(from, CacheState.DOWNLOADED);
                // AUTOPLAY defaults to false when the downloader's intent omits it.
                boolean autoplay = intent.getBooleanExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", false);
                service.broadcastDownloaded(from, to, autoplay);
            }
        } else
        if ("com.CyleRia.AghaniNansyAjram.FileDownloader.broadcast.CANCELLED".equals(intentAction))
        {
            String from = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI");
            if (from != null && from.length() > 0 && service.cache.isTracked(from))
                service.cache.setStatus(from, CacheState.CANCELLED);
        } else
        if ("com.CyleRia.AghaniNansyAjram.FileDownloader.broadcast.ERROR".equals(intentAction))
        {
            String from = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI");
            if (from != null && from.length() > 0 && service.cache.isTracked(from))
            {
                service.cache.setStatus(from, CacheState.ERROR);
                String errorMessage = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.ERROR_MESSAGE");
                // An empty message counts as none and falls back to broadcastError, whose FILE
                // extra is empty rather than this URI.
                if (errorMessage != null && errorMessage.length() > 0)
                    service.broadcastErrorMessage(from, errorMessage);
                else
                    service.broadcastError();
            }
        }
    }
}
