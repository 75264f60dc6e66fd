/*
 * Built with the service, the URL and the deleted file's path, and run by FileDeleteTask after the
 * deletion.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Runs after the cached file of a URL has been deleted: marks the URL as no longer downloaded and
 * tells AudioCacheService's listeners.
 */
final class DeleteCompletionHandler implements Runnable
{
    final AudioCacheService service;
    final String uri;
    final String filePath;

    DeleteCompletionHandler(AudioCacheService service1, String uri1, String filePath1)
    {
        service = service1;
        uri = uri1;
        filePath = filePath1;
    }

    @Override
    public final void run()
    {
        // The mark and state change before the broadcast, so the entry is already updated when
        // listeners hear of the deletion.
        service.setDownloaded(uri, false);
        service.setStatus(uri, CacheState.READY);
        service.broadcastDeleted(uri, filePath);
    }
}
