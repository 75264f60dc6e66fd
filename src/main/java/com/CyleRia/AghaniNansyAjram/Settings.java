/*
 * The two cache switches are constants, so cache behaviour changes only by editing their return
 * values, while the storage check queries Environment on every call.
 */
package com.CyleRia.AghaniNansyAjram;

import android.os.Environment;

/**
 * The switches the cache tasks read before each pass, and the storage check of AudioCacheService.
 */
final class Settings
{
    /**
     * Whether a downloaded file keeps its downloaded mark while its screen's check for it passes
     * (otherwise every pass clears the mark).
     */
    static boolean isKeepCacheEnabled()
    {
        // Always true, so a pass never clears a mark whose check still passes.
        return true;
    }

    /**
     * Whether a pass starts the download of items left QUEUED. Off: a queued download has already
     * been handed to FileDownloader, and asking again would fetch it twice.
     */
    static boolean isAutoDownloadEnabled()
    {
        // Always false, so items left QUEUED are never started by a pass.
        return false;
    }

    /**
     * Whether the storage that holds the cache folder is mounted for writing.
     */
    static boolean isStorageAvailable()
    {
        // Only MEDIA_MOUNTED counts; read-only mounts and removed storage both report false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
