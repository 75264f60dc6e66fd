/*
 * Each status change the cache reports goes on unchanged through the receiver's service to
 * broadcastStatusChange.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Passes the state changes of a cache loaded from file on as broadcasts of AudioCacheService.
 */
final class LoaderCacheListener implements CacheListener
{
    /**
     * Held so that the service can be reached on every callback.
     */
    final AudioCacheService$AudioCacheLoaderReceiver receiver;

    LoaderCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver1)
    {
        receiver = receiver1;
    }

    @Override
    public final void onStatusChange(String url, CacheState newStatus)
    {
        receiver.service.broadcastStatusChange(url, newStatus);
    }
}
