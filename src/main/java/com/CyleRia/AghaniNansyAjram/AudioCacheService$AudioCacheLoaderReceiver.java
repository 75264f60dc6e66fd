/*
 * Listens for the cache loader's LOADED, CANCELLED and ERROR broadcasts and applies them to the
 * owning AudioCacheService by writing its fields directly. Each broadcast's FILENAME extra must
 * equal service.loadingFile, so only the load the service itself started is acted on and stale
 * results are dropped. A successful load swaps in the AudioCacheMap carried by the intent, makes
 * that file the current cacheFile and re-announces the result under the service's own broadcast
 * action. Every outcome then clears loading and loadingFile so startLoad can run again.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service1) {
        super();
        service = service1;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String intentAction = intent.getAction();
        if ("com.CyleRia.AghaniNansyAjram.AudioCacheLoader.broadcast.LOADED".equals(intentAction))
        {
            String filename = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFile))
            {
                service.cacheFile = filename;
                service.cache = (AudioCacheMap)intent.getParcelableExtra("com.CyleRia.AghaniNansyAjram.extra.AUDIO_CACHE");
                // A load that switchCache queued is now satisfied, so the saver receiver must not
                // start it again when its save finishes.
                if (filename.equals(service.pendingLoad))
                    service.pendingLoad = "";
                service.cache.setListener(new LoaderCacheListener(this));
                service.broadcastLoaded(filename);
                service.loading = false;
                service.loadingFile = "";
            }
        } else
        if ("com.CyleRia.AghaniNansyAjram.AudioCacheLoader.broadcast.CANCELLED".equals(intentAction))
        {
            String filename = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFile))
            {
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFile = "";
            }
        } else
        if ("com.CyleRia.AghaniNansyAjram.AudioCacheLoader.broadcast.ERROR".equals(intentAction))
        {
            String filename = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFile))
            {
                service.broadcastError();
                service.loading = false;
                service.loadingFile = "";
            }
        }
    }
}
