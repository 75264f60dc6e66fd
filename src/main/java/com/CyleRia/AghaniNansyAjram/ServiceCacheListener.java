/*
 * Links the cache to AudioCacheService: each state change the cache reports for a URL is passed on
 * unchanged to the service, which broadcasts it.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Passes the state changes of the cache AudioCacheService starts with on as its broadcasts.
 */
final class ServiceCacheListener implements CacheListener
{
    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service1)
    {
        service = service1;
    }

    @Override
    public final void onStatusChange(String url, CacheState newStatus)
    {
        // The URL and new state are passed as they are; this listener keeps no state of its own.
        service.broadcastStatusChange(url, newStatus);
    }
}
