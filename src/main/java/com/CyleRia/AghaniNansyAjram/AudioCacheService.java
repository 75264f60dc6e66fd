/*
 * Runs as an Android service that owns the audio cache map and drives three helper services:
 * AudioCacheSaver and AudioCacheLoader write and read the map to a named file, and FileDownloader
 * fetches single audio URLs into it. Commands arrive as intents in onStartCommand; results come
 * back as broadcasts caught by the three receivers registered in onCreate, which write this
 * class's package-private fields and re-announce outcomes through the broadcast methods. The
 * saving and loading field pairs mark the save and load in flight, and pendingLoad holds a load
 * waiting for a save to end.
 */
package com.CyleRia.AghaniNansyAjram;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements PendingTask itself so bound clients can query and update cache items through the
 * service without holding the map, which the loader receiver may replace at any time.
 */
public class AudioCacheService extends Service implements PendingTask
{
    final private Handler handler;

    /**
     * cacheFile names the file the current map came from and is saved back to; it stays empty
     * until the first LOADED broadcast, which is how switchCache tells a first load from a switch.
     */
    String cacheFile = "", pendingLoad = "";

    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;

    /**
     * Typed as PendingTask but must hold an AudioCacheMap, because startSave casts it into an
     * intent extra and the loader receiver replaces it with one.
     */
    PendingTask cache = new AudioCacheMap();

    CacheListener listener;

    /**
     * Set by startSave, cleared by the saver receiver or onDestroy; savingFile is also the guard
     * that stops a second save of the same file.
     */
    String savingFile;
    boolean saving;

    /**
     * Set by startLoad, cleared by the loader receiver or onDestroy; a loader broadcast is
     * honoured only when its FILENAME equals loadingFile.
     */
    String loadingFile;
    boolean loading;

    /**
     * The extra prefix matches the literal keys the three receivers read, so service and helper
     * intents share the same extra names.
     */
    final public static String action = "com.CyleRia.AghaniNansyAjram.AudioCache.action.",
	t_extra = "com.CyleRia.AghaniNansyAjram.extra.",
	t_broadcast = "com.CyleRia.AghaniNansyAjram.AudioCache.broadcast.";

    /**
     * Handles AudioCacheService Action Commands.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
	String intentAction = intent.getAction();

	if (intentAction.equals(action + "START")) {
	    // nothing to do
	}
	else if (intentAction.equals(action + "SAVE_CACHE")) {
	    String filename = intent.getStringExtra(t_extra + "FILENAME");

	    // A missing or empty FILENAME falls back to the default cache file name, for saving and
	    // loading alike.
	    if (filename == null || filename.length() == 0)
		filename = "com.CyleRia.AghaniNansyAjram_cache.dat";

	    startSave(filename);
	}
	else if (intentAction.equals(action + "LOAD_CACHE")) {
	    String filename = intent.getStringExtra(t_extra + "FILENAME");

	    if (filename == null || filename.length() == 0)
		filename = "com.CyleRia.AghaniNansyAjram_cache.dat";

	    // Loads directly without first saving the current map; switchCache is the path that saves
	    // before loading.
	    startLoad(filename);
	}
	else if (intentAction.equals(action + "SET_ITEM")) {
	    // nothing to do
	}
	else if (intentAction.equals(action + "DOWNLOAD")) {
	    String uri = intent.getStringExtra(t_extra + "FROM_URI");

	    boolean overwrite = intent.getBooleanExtra(t_extra + "OVERWRITE", false);
	    boolean autoplay = intent.getBooleanExtra(t_extra + "AUTOPLAY", false);

	    // The result reaches callers only through the ALREADY_IN_CACHE, DOWNLOADING, DOWNLOADED or
	    // ERROR broadcasts.
	    download(uri, overwrite, autoplay);
	}
	else if (intentAction.equals(action + "DELETE")) {
	    String uri = intent.getStringExtra(t_extra + "FROM_URI");

	    deleteCachedFile(uri);
	}
	// With START_NOT_STICKY a killed service is not restarted unless start intents are pending, so
	// this method is not called with a null intent.
	return START_NOT_STICKY;
    }

    /**
     * Binder that hands a bound client this AudioCacheService.
     */
    public static class AudioCacheServiceBinder extends ServiceBinder
    {
        AudioCacheServiceBinder(AudioCacheService service)
        {
            super(service);
        }

        @Override
        public AudioCacheService getService()
        {
            return (AudioCacheService) super.getService();
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
	return new AudioCacheServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
	// Returning true makes the system call onRebind rather than onBind when a client binds again
	// after all had unbound.
	return true;
    }

    public AudioCacheService()
    {
	handler = new Handler();
    }

    @Override
    public void onCreate()
    {
	// The shared EMPTY map is treated like null, so the service always starts with a fresh map of
	// its own.
	if (cache == null || cache == AudioCacheMap.EMPTY)
	    cache = new AudioCacheMap();

	// The loader receiver later replaces this listener when it swaps in a loaded map.
	cache.setListener(new ServiceCacheListener(this));

	// Each receiver is registered once per instance, and onDestroy unregisters it and nulls the
	// field, keeping the calls paired.
	if (downloaderReceiver == null) {
	    IntentFilter downloaderIntentFilter = new IntentFilter("com.CyleRia.AghaniNansyAjram.FileDownloader.broadcast.DOWNLOADED");
	    downloaderIntentFilter.addAction("com.CyleRia.AghaniNansyAjram.FileDownloader.broadcast.DOWNLOADING");
	    downloaderIntentFilter.addAction("com.CyleRia.AghaniNansyAjram.FileDownloader.broadcast.CANCELLED");
	    downloaderIntentFilter.addAction("com.CyleRia.AghaniNansyAjram.FileDownloader.broadcast.ERROR");
	    downloaderIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

	    downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);

	    if (downloaderReceiver != null)
		registerReceiver(downloaderReceiver, downloaderIntentFilter);
	}

	if (saverReceiver == null) {
	    IntentFilter saverIntentFilter = new IntentFilter("com.CyleRia.AghaniNansyAjram.AudioCacheSaver.broadcast.SAVED");
	    saverIntentFilter.addAction("com.CyleRia.AghaniNansyAjram.AudioCacheSaver.broadcast.CANCELLED");
	    saverIntentFilter.addAction("com.CyleRia.AghaniNansyAjram.AudioCacheSaver.broadcast.ERROR");
	    saverIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

	    saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);

	    if (saverReceiver != null) {
		registerReceiver(saverReceiver, saverIntentFilter);
		saving = false;
		savingFile = "";
	    }
	}

	if (loaderReceiver == null) {
	    IntentFilter loaderIntentFilter = new IntentFilter("com.CyleRia.AghaniNansyAjram.AudioCacheLoader.broadcast.LOADED");
	    loaderIntentFilter.addAction("com.CyleRia.AghaniNansyAjram.AudioCacheLoader.broadcast.CANCELLED");
	    loaderIntentFilter.addAction("com.CyleRia.AghaniNansyAjram.AudioCacheLoader.broadcast.ERROR");
	    loaderIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

	    loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);

	    if (loaderReceiver != null) {
		registerReceiver(loaderReceiver, loaderIntentFilter);
		loading = false;
		loadingFile = "";
	    }
	}
    }

    /**
     * Saves the AudioCacheMap to an internal file.
     */
    @Override
    public void onDestroy()
    {
	if (downloaderReceiver != null) {
	    // disable BroadcastReceiver
	    unregisterReceiver(downloaderReceiver);
	    downloaderReceiver = null;
	}

	if (saverReceiver != null) {
	    // disable BroadcastReceiver
	    unregisterReceiver(saverReceiver);
	    saverReceiver = null;
	    saving = false;
	    savingFile = "";
	}

	if (loaderReceiver != null) {
	    // disable BroadcastReceiver
	    unregisterReceiver(loaderReceiver);
	    loaderReceiver = null;
	    loading = false;
	    loadingFile = "";
	}

	// Saves the map back to its file. This runs after savingFile was reset above, so startSave's
	// duplicate guard cannot block it, and before cache is nulled, since startSave needs the map;
	// with no file ever loaded nothing is saved.
	startSave(cacheFile);

	if (cache != null)
	    cache.setListener((CacheListener)null);

	cache = null;
    }

    @Override
    public final void setListener(CacheListener l) {
	listener = l;
    }

    /**
     * Used by both the loader and the saver receivers, so one CANCELLED broadcast covers either
     * operation.
     */
    final void broadcastCancelled(String filename)
    {
	Intent intent = new Intent();

	intent.setAction(t_broadcast + "CANCELLED");
	intent.addCategory(Intent.CATEGORY_DEFAULT);

	intent.putExtra(t_extra + "FILENAME", filename);

	sendBroadcast(intent);
    }

    /**
     * Shares the ERROR action with broadcastError and broadcastErrorMessage; receivers tell them
     * apart by the FILE and ERROR_MESSAGE extras.
     */
    final void broadcastFileError(String filename)
    {
	Intent intent = new Intent();

	intent.setAction(t_broadcast + "ERROR");
	intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(t_extra + "FILE", filename);

	sendBroadcast(intent);
    }

    final void broadcastSaved(String filename)
    {
	Intent intent = new Intent();

	intent.setAction(t_broadcast + "SAVED");
	intent.addCategory(Intent.CATEGORY_DEFAULT);

	intent.putExtra(t_extra + "FILENAME", filename);

	sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename)
    {
	Intent intent = new Intent();

	intent.setAction(t_broadcast + "LOADED");
	intent.addCategory(Intent.CATEGORY_DEFAULT);

	intent.putExtra(t_extra + "FILENAME", filename);

	sendBroadcast(intent);
    }

    final void broadcastError()
    {
	Intent intent = new Intent();

	intent.setAction(t_broadcast + "ERROR");
	intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(t_extra + "FILE", "");

	sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String file, String error)
    {
        Intent intent = new Intent();

        intent.setAction(t_broadcast + "ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(t_extra + "ERROR_MESSAGE", error);
        intent.putExtra(t_extra + "FILE", file);

        sendBroadcast(intent);
    }

    final void broadcastStatusChange(String file, CacheState newStatus)
    {
	Intent intent = new Intent();

	intent.setAction(t_broadcast + "STATUS_CHANGE");
	intent.addCategory(Intent.CATEGORY_DEFAULT);

	// The status travels as its enum name, which receivers can turn back with CacheState.valueOf.
	intent.putExtra(t_extra + "STATUS", newStatus.name());
	intent.putExtra(t_extra + "FILE", file);

	sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String toPath)
    {
	Intent intent = new Intent();

	intent.setAction(t_broadcast + "DELETED");
	intent.addCategory(Intent.CATEGORY_DEFAULT);

	intent.putExtra(t_extra + "FROM_URI", fromUri);
	intent.putExtra(t_extra + "TO_PATH", toPath);

	sendBroadcast(intent);
    }

    final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay)
    {
	Intent intent = new Intent();

	intent.setAction(t_broadcast + "DOWNLOADED");
	intent.addCategory(Intent.CATEGORY_DEFAULT);

	intent.putExtra(t_extra + "FROM_URI", fromUri);
	intent.putExtra(t_extra + "TO_PATH", toPath);
	intent.putExtra(t_extra + "AUTOPLAY", autoplay);

	sendBroadcast(intent);
    }

    final void broadcastDownloading(String fromUri, String toPath)
    {
	Intent intent = new Intent();

	intent.setAction(t_broadcast + "DOWNLOADING");
	intent.addCategory(Intent.CATEGORY_DEFAULT);

	intent.putExtra(t_extra + "FROM_URI", fromUri);
	intent.putExtra(t_extra + "TO_PATH", toPath);

	sendBroadcast(intent);
    }

    /**
     * Saves the current AudioCacheMap to the given file.
     */
    private void startSave(String fileName)
    {
        // Skips an empty name, a missing map, and a save of the file already being saved; a save
        // to another file still starts, and savingFile then tracks only the newest.
        if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(savingFile))
        {
            Intent saverActionIntent = new Intent(this, AudioCacheSaver.class);

            saverActionIntent.putExtra(t_extra + "AUDIO_CACHE", (AudioCacheMap)cache);
            saverActionIntent.putExtra(t_extra + "FILENAME", fileName);

            saving = true;
            savingFile = fileName;

            startService(saverActionIntent);
        }
    }

    final void startLoad(String fileName)
    {
        // Same guard as startSave, against loadingFile. The loader gets only the name; the map
        // comes back in the LOADED broadcast.
        if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(loadingFile))
        {
            Intent loaderActionIntent = new Intent(this, AudioCacheLoader.class);

            loaderActionIntent.putExtra(t_extra + "FILENAME", fileName);

            loading = true;
            loadingFile = fileName;

            startService(loaderActionIntent);

            // A direct load of the queued file satisfies the queue entry, so the saver receiver
            // will not start it again.
            if (fileName.equals(pendingLoad))
                pendingLoad = "";
        }
    }

    /**
     * Before anything is loaded it loads at once; when another file is current it queues the new
     * name and saves the current map first, the saver receiver then starting the load; asking for
     * the current file drops any queued switch. Example: with cacheFile a.dat,
     * switchCache("b.dat") saves a.dat, then loads b.dat.
     */
    public final void switchCache(String fileName)
    {
        if (fileName != null && fileName.length() > 0) // if filename is valid
        {
            if (cacheFile == null || cacheFile.length() == 0) { // if in the state before we've loaded anything
                // FIRST: Load new cache
                startLoad(fileName);
            }
            else if (!fileName.equals(cacheFile)) { // if we've loaded something before, and it was different from the new cache

                // FIRST: Keep current cache saved
                pendingLoad = fileName;
                startSave(cacheFile);
            }
            else { // if we've loaded something before, and it was the same as the new cache
                pendingLoad = "";
            }
        }
    }

    @Override
    public final boolean isCached(String url) {
	// Each PendingTask method forwards to the map; after onDestroy nulls it, getters return false,
	// NONE, an empty item or an empty string and setters do nothing.
	return cache != null ? cache.isCached(url) : false;
    }

    @Override
    public final CacheState getStatus(String url) {
	return cache != null ? cache.getStatus(url) : CacheState.NONE;
    }

    @Override
    public final CacheItem getItem(String url) {
	return cache != null ? cache.getItem(url) : CacheItem.empty();
    }

    @Override
    public final boolean isTracked(String url) {
	return cache != null ? cache.isTracked(url) : false;
    }

    @Override
    public final String getFilePath(String url) {
	return cache != null ? cache.getFilePath(url) : "";
    }

    @Override
    public final String getPath() {
	return cache != null ? cache.getPath() : "";
    }

    @Override
    public final String getLocalName(String url) {
	return cache != null ? cache.getLocalName(url) : "";
    }

    @Override
    public final void setProgress(String url, int newValue) {
	if (cache != null)
	    cache.setProgress(url, newValue);
    }

    @Override
    public final void setItemState(String url, int newValue, CacheState newStatus) {
	if (cache != null)
	    cache.setItemState(url, newValue, newStatus);
    }

    @Override
    public final void setStatus(String url, CacheState newStatus) {
	if (cache != null)
	    cache.setStatus(url, newStatus);
    }

    @Override
    public final void setPath(String url, String path) {
	if (cache != null)
	    cache.setPath(url, path);
    }

    @Override
    public final void setDownloaded(String url, boolean downloaded) {
	if (cache != null)
	    cache.setDownloaded(url, downloaded);
    }

    @Override
    public final String generatePath(String urlString) {
	return cache != null ? cache.generatePath(urlString) : "";
    }

    /**
     * Only an item whose status is DOWNLOADING gets a CANCEL intent sent to FileDownloader; queued
     * or finished items are left alone.
     */
    public final void cancelDownload(String url)
    {
	if (cache != null && url != null && url.length() > 0) {
	    CacheState itemState = cache.getStatus(url);

	    // Download is underway, so cancel it
	    if (itemState != CacheState.QUEUED && itemState == CacheState.DOWNLOADING) {
		Intent cancelIntent = new Intent("com.CyleRia.AghaniNansyAjram.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
		cancelIntent.putExtra(t_extra + "FROM_URI", url);
		startService(cancelIntent);
	    }
	}
    }

    /**
     * Returns true when the file was already present or a download was started, false for no map,
     * an empty URI or no storage.
     */
    public final boolean download(String uri, final boolean overwrite, final boolean autoplay)
    {
	if (cache == null
	    || uri == null
	    || uri.length() == 0)
	    return false;

	// Without overwrite a cached entry is reused only if its file is still on disk; otherwise
	// control falls through and the URI is downloaded again.
	if (!overwrite && cache.isCached(uri)) // no overwrite && file is in cache
	{
	    String filePath = cache.getFilePath(uri);
	    File file = new File(filePath);

	    if (file.exists()) // if file actually existed on storage
	    {
		cache.setStatus(uri, CacheState.READY);

		Intent downloadedIntent = new Intent();

		// ALREADY_IN_CACHE carries the same FROM_URI, TO_PATH and AUTOPLAY extras as DOWNLOADED,
		// so a player can start from either.
		downloadedIntent.setAction(AudioCacheService.t_broadcast + "ALREADY_IN_CACHE");
		downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

		downloadedIntent.putExtra(AudioCacheService.t_extra + "FROM_URI", uri);
		downloadedIntent.putExtra(AudioCacheService.t_extra + "TO_PATH", filePath);
		downloadedIntent.putExtra(AudioCacheService.t_extra + "AUTOPLAY", autoplay);

		sendBroadcast(downloadedIntent);

		return true;
	    }
	}

	if (Settings.isStorageAvailable()) {
	    cache.setStatus(uri, CacheState.QUEUED);

	    // The cache directory exists before the path is generated and stored, so TO_PATH, read
	    // back through getFilePath after setPath, points into it.
	    new File(cache.getPath()).mkdirs();
	    String path = cache.generatePath(uri);
	    cache.setPath(uri, path);

	    Intent downloadIntent = new Intent(this, FileDownloader.class); // create the FileDownloader intent

	    downloadIntent.putExtra(t_extra + "FROM_URI", uri);
	    downloadIntent.putExtra(t_extra + "TO_PATH", cache.getFilePath(uri));
	    downloadIntent.putExtra(t_extra + "ACCEPT_HEADER", "audio/*");
	    downloadIntent.putExtra(t_extra + "AUTOPLAY", autoplay);
	    downloadIntent.putExtra(t_extra + "OVERWRITE", false);

	    // mime types to reject
	    ArrayList<String> mimeTypes = new ArrayList<String>();
	    mimeTypes.add("text/html");
	    downloadIntent.putStringArrayListExtra(t_extra + "UNACCEPTABLE_MIME_TYPES", mimeTypes);

	    startService(downloadIntent);

	    return true;
	}

	return false;
    }

    public final boolean deleteCachedFile(String uri)
    {
	if (cache == null
		|| uri == null
		|| uri.length() == 0
		|| !Settings.isStorageAvailable()
		|| !cache.isCached(uri)) // if the file is in cache
	    return false;

	String filePath = cache.getFilePath(uri);

	// A cached entry with no stored path has nothing on disk to remove and counts as success.
	if (filePath == null || filePath.length() == 0)
	    return true;

	File file = new File(filePath);

	if (file.exists()) { // if the file actually exists, schedule it for deletion
	    // For an existing file the entry is not changed here; FileDeleteTask deletes it and
	    // DeleteCompletionHandler is given the URI and path.
	    FileDeleteTask fileDeleteTask = new FileDeleteTask(new DeleteCompletionHandler(this, uri, filePath));
	    fileDeleteTask.execute(new String[] { filePath });
	}
	else { // otherwise just mark it as no longer downloaded
	    // With the file already gone, the entry stays tracked but is marked not downloaded and
	    // READY at once.
	    cache.setDownloaded(uri, false);
	    cache.setStatus(uri, CacheState.READY);
	}
	return true;
    }
}
