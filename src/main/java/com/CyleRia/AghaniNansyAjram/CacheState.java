/*
 * States travel by name, so renaming a constant changes the text that receivers get.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * State of a track in the audio cache, sent by name in the cache service's broadcasts.
 */
public enum CacheState {
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    READY,
    STREAMING,
    PLAYING,
    PAUSED,
    STOPPED,
    ERROR,
    CANCELLED
}
