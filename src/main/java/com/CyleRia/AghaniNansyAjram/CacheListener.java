/*
 * A single callback that takes the URL and the state it now has.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Told by the cache whenever the state of one of its URLs is set.
 */
public interface CacheListener
{
    void onStatusChange(String url, CacheState newStatus);
}
