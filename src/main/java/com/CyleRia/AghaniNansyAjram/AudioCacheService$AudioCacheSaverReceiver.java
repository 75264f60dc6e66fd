/*
 * Reacts to the cache saver's SAVED, CANCELLED and ERROR broadcasts for the file the owning
 * AudioCacheService is saving, matched against service.savingFile. Every outcome relays a service
 * broadcast, clears saving and savingFile, and then starts any load waiting in pendingLoad, which
 * is how switchCache's save-then-load sequence continues. For example, switching from a.dat to
 * b.dat sets pendingLoad to b.dat and saves a.dat; SAVED for a.dat then calls startLoad("b.dat").
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service1) {
        super();
        service = service1;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String intentAction = intent.getAction();
        if ("com.CyleRia.AghaniNansyAjram.AudioCacheSaver.broadcast.SAVED".equals(intentAction))
        {
            String filename = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFile))
            {
                service.broadcastSaved(filename);
                // The save markers are cleared before the queued load starts, so the service is
                // idle on the save side while the loader runs.
                service.saving = false;
                service.savingFile = "";
                if (service.pendingLoad != null && service.pendingLoad.length() > 0)
                {
                    service.startLoad(service.pendingLoad);
                    service.pendingLoad = "";
                }
            }
        } else
        if ("com.CyleRia.AghaniNansyAjram.AudioCacheSaver.broadcast.CANCELLED".equals(intentAction))
        {
            String filename = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFile))
            {
                service.broadcastCancelled(filename);
                service.saving = false;
                service.savingFile = "";
                // A cancelled save still goes on to the queued load, so a switch of cache files is
                // not held up by a save that did not complete.
                if (service.pendingLoad != null && service.pendingLoad.length() > 0)
                {
                    service.startLoad(service.pendingLoad);
                    service.pendingLoad = "";
                }
            }
        } else
        if ("com.CyleRia.AghaniNansyAjram.AudioCacheSaver.broadcast.ERROR".equals(intentAction))
        {
            String filename = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFile))
            {
                // Same for a failed save: the error is relayed, then the queued load proceeds.
                service.broadcastError();
                service.saving = false;
                service.savingFile = "";
                if (service.pendingLoad != null && service.pendingLoad.length() > 0)
                {
                    service.startLoad(service.pendingLoad);
                    service.pendingLoad = "";
                }
            }
        }
    }
}
