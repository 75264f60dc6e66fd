/*
 * Carries out playlist jobs on the IntentService worker thread. LOAD reads a saved playlist file
 * and checks how old it is, EXPAND builds a new playlist from the current one plus tracks named in
 * string-array resources, and SAVE writes the current playlist to a file. Each step records a
 * PlaylistStatus in a field and in private shared preferences, where the static helpers read it,
 * and announces its outcome with an implicit broadcast. CANCEL is acted on from onStartCommand by
 * flags that the worker checks after each long step.
 */
package com.CyleRia.AghaniNansyAjram;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio143872_PlaylistManager
extends IntentService
{
    /**
     * Volatile because onDestroy reads it on the main thread; its name becomes the STATUS extra of
     * NOT_LOADED and ERROR broadcasts.
     */
    private volatile PlaylistStatus status;
    /**
     * Shared by every instance in the process; only a successful LOAD or EXPAND replaces it, so a
     * failed or cancelled job keeps the previous playlist.
     */
    private static Playlist currentPlaylist;
    /**
     * Holds the store created last, by loadPlaylist or savePlaylist, so the main thread can mark
     * that job cancelled.
     */
    private volatile PlaylistFileStore playlistStore;
    private volatile PlaylistExpander expander;
    /**
     * Set by CANCEL; nothing in this class clears it, so later LOAD and EXPAND jobs of this
     * instance also see it.
     */
    private volatile boolean cancelRequested;

    public Audio143872_PlaylistManager()
    {
	super("Audio143872_PlaylistManager");

	this.status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Returns UNKNOWN until setStatus has stored a value; valueOf needs a constant name, which
     * setStatus writes via name().
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper)
    {
	PlaylistStatus status = PlaylistStatus.UNKNOWN;

	SharedPreferences values =
	    wrapper.getSharedPreferences("com.CyleRia.AghaniNansyAjram.Audio143872.PlaylistManager", Context.MODE_PRIVATE);
	if (values != null &&
	    values.contains("STATUS"))
	    status = PlaylistStatus.valueOf(values.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

	return status;
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper)
    {
	PlaylistStatus status = Audio143872_PlaylistManager.readStatus(wrapper);

	return (status == PlaylistStatus.LOADING
		||
		status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper wrapper)
    {
	return (Audio143872_PlaylistManager.readStatus(wrapper) == 
		PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper)
    {
	PlaylistStatus status = Audio143872_PlaylistManager.readStatus(wrapper);

	return (status == PlaylistStatus.SAVING
		||
		status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate()
    {
	super.onCreate();
    }

    /**
     * Runs when the service stops, including after stopSelf from a CANCEL; a store or expander
     * still pending or running is marked cancelled first.
     */
    @Override
    public void onDestroy()
    {
	// A running save is not cancelled.
	if (this.status != PlaylistStatus.SAVING &&
	    this.playlistStore != null &&
	    (this.playlistStore.isPending() || this.playlistStore.isRunning()))
	{
	    this.playlistStore.state = TaskState.CANCELLED;
	}

	if (this.expander != null &&
	    (this.expander.isPending() || this.expander.isRunning()))
	    this.expander.cancel();

	super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL reaches a job already running
     * on the worker; the CANCEL intent is still queued and ignored there.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
	if (intent != null)
	{
	    String action = intent.getAction();
	    if ("com.CyleRia.AghaniNansyAjram.Audio143872.PlaylistManager.action.CANCEL".equals(action))
	    {
		this.cancelRequested = true;

		if (this.playlistStore != null)
		    this.playlistStore.state = TaskState.CANCELLED;
		if (this.expander != null)
		    this.expander.cancel();

		this.stopSelf();
	    }
	}

	return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The single worker thread handles one intent at a time, so jobs of one instance never
     * overlap; null intents and unknown actions do nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
	if (intent != null)
	{
	    Playlist pl;
	    boolean saveAfterExpanding;

	    final String action = intent.getAction();
	    if ("com.CyleRia.AghaniNansyAjram.Audio143872.PlaylistManager.action.LOAD".equals(action))//load playlist
	    {
		this.setStatus(PlaylistStatus.LOADING);

		final String filename = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME");

		// Defaults to 86,400,000 ms, one day; zero or below turns off the age check in
		// loadPlaylist.
		final long maxAgeMillisecs = intent.getLongExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000L);
		if (filename != null && !"".equals(filename))
		{
		    pl = this.loadPlaylist(filename, maxAgeMillisecs);


		    // Cancellation is checked after the load, so a CANCEL arriving mid-load yields
		    // CANCELLED_LOADING and any playlist read is dropped.
		    if (!this.cancelRequested &&
			(this.playlistStore == null || !this.playlistStore.isCancelled()) &&
			(this.expander == null || !this.expander.isCancelled()))
		    {
			if (pl != null)
			{
			    if (pl != null)
			    {
				final Intent loadedIntent = new Intent();
				loadedIntent.setAction("com.CyleRia.AghaniNansyAjram.Audio143872.PlaylistManager.broadcast.PLAYLIST_LOADED");
				loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				Audio143872_PlaylistManager.setCurrentPlaylist(pl);
				loadedIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", filename);
				this.sendBroadcast(loadedIntent);
			    }
			}
			else
			{
			    final Intent notLoadedIntent = new Intent();
			    notLoadedIntent.setAction("com.CyleRia.AghaniNansyAjram.Audio143872.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			    // Tells receivers why nothing was loaded, such as STALE, NOT_FOUND or
			    // ERROR_LOADING from loadPlaylist.
			    notLoadedIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS", this.status.name());
			    notLoadedIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME",
						     filename);
			    this.sendBroadcast(notLoadedIntent);
			}
		    }
		    else
		    {
			this.setStatus(PlaylistStatus.CANCELLED_LOADING);
			this.broadcastError(filename, null);
		    }
		}
		else
		{
		    this.setStatus(PlaylistStatus.ERROR_LOADING);
		    this.broadcastError(filename, null);
		}
	    }
	    else if ("com.CyleRia.AghaniNansyAjram.Audio143872.PlaylistManager.action.EXPAND".equals(action))//expand the current playlist with tracks from resources
	    {
		this.setStatus(PlaylistStatus.EXPANDING);

		// Works on the playlist left by an earlier LOAD or EXPAND; with none it ends as
		// ERROR_EXPANDING with no playlist id.
		pl = Audio143872_PlaylistManager.getCurrentPlaylist();
		if (pl != null)
		{
		    final String currentPlaylistId = pl.getId();

		    // A missing extra gives 0, and getStringArray throws Resources.NotFoundException for
		    // an id that does not exist, so callers supply all four ids.
		    final int filesResId =
			intent.getIntExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID", 0);
		    final int titlesResId =
			intent.getIntExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID", 0);
		    final int descriptionsResId =
			intent.getIntExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
		    final int trackTypesResId =
			intent.getIntExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

		    final String filename = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME");

		    // A null name passes the empty test; savePlaylist then reports ERROR_SAVING.
		    saveAfterExpanding =
			!"".equals(filename) &&
			intent.getBooleanExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

		    if (this.cancelRequested)
		    {
			this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			this.broadcastError(null,
					    pl.getId());
			return;
		    }
		    else if (pl != null)
		    {
			final Resources resources = this.getResources();
			if (resources != null)
			{
			    this.expander = new PlaylistExpander(pl.getId(),
								 pl.getFolder());
			    if (this.expander != null)
			    {
				final String[] filenames = resources.getStringArray(filesResId);
				final String[] titles =
				    resources.getStringArray(titlesResId);
				final String[] descriptions =
				    resources.getStringArray(descriptionsResId);
				final String[] trackTypes =
				    resources.getStringArray(trackTypesResId);

				// The template's owner, load mode, playlist mode and repeat mode are kept, and the
				// tracks come from the resource arrays.
				pl = this.expander.setActivityName(pl.getActivityName()).setLoadMode(pl.getLoadMode()).setPlaylistMode(pl.getPlaylistMode()).setRepeatMode(pl.getRepeatMode()).addTracks(filenames,
											      titles, descriptions, trackTypes).build();
			    }
			    else
				pl = null;
			}
			else
			    pl = null;
		    }

		    // A cancel during build lands here; the old playlist stays current and receivers get
		    // CANCELLED_EXPANDING with its id.
		    if (this.expander != null &&
			this.expander.isCancelled())
		    {
			this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			this.broadcastError(null,
					    currentPlaylistId);
		    }
		    else
		    {
			if (pl != null)
			{
			    this.setStatus(PlaylistStatus.EXPANDED);

			    if (pl != null)
			    {
				final Intent expandedIntent = new Intent();
				expandedIntent.setAction("com.CyleRia.AghaniNansyAjram.Audio143872.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
				expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// Set before the broadcast so a receiver calling getCurrentPlaylist already sees
				// the expanded playlist.
				Audio143872_PlaylistManager.setCurrentPlaylist(pl);
				expandedIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.PLAYLIST_ID", pl.getId());
				this.sendBroadcast(expandedIntent);
			    }

			    if (saveAfterExpanding)
				this.savePlaylist(pl, filename);
			}
			else
			{
			    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
			    this.broadcastError(null,
						currentPlaylistId);
			}
		    }  
		}
		else
		{
		    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
		    this.broadcastError(null,
					null);
		}
	    }
	    else if ("com.CyleRia.AghaniNansyAjram.Audio143872.PlaylistManager.action.SAVE".equals(action))
	    {
		this.setStatus(PlaylistStatus.SAVING);

		final String filename =
		    intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME");
		this.savePlaylist(Audio143872_PlaylistManager.getCurrentPlaylist(), filename);
	    }
	    else if ("com.CyleRia.AghaniNansyAjram.Audio143872.PlaylistManager.action.CANCEL".equals(action))
	    {
		//Actual (soft) cancellation of processing takes place in onStartCommand().
	    }
	}
    }

    /**
     * Returns the playlist only for a finished, uncancelled, unfailed load of a file that is not
     * stale. Otherwise it returns null and leaves the reason in status, or LOADING after a cancel.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
	Playlist pl = null;

	if ((this.playlistStore = new PlaylistFileStore()) != null)
	{
	    try
	    {
		final long now = System.currentTimeMillis();
		this.playlistStore.load(this,
				     filename);
		if (!this.playlistStore.isCancelled() &&
		    !this.playlistStore.isFailed())
		{
		    // With the one-day default, a timestamp 25 hours old gives 90,000,000 ms, above
		    // 86,400,000, so the result is STALE and null; a future timestamp gives a negative age
		    // and is stale too.
		    final long ageMillisecs = now - this.playlistStore.timestamp;
		    if (maxAgeMillisecs > 0 &&
			(ageMillisecs < 0 ||
			 ageMillisecs > maxAgeMillisecs))
		    {
			this.setStatus(PlaylistStatus.STALE);
		    }
		    else
		    {
			pl = this.playlistStore.getPlaylist(this);
			this.setStatus(PlaylistStatus.FRESH);
		    }
		}
		else if (this.playlistStore.isFailed())
		    this.setStatus(PlaylistStatus.ERROR_LOADING);
	    }
	    catch (FileNotFoundException fnf)
	    {
		this.setStatus(PlaylistStatus.NOT_FOUND);
	    }
	    catch (IOException ioe)
	    {
		ioe.printStackTrace();
		this.setStatus(PlaylistStatus.ERROR_LOADING);
	    }
	}

	return pl;
    }

    static Playlist getCurrentPlaylist()
    {
	return Audio143872_PlaylistManager.currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist pl)
    {
	Audio143872_PlaylistManager.currentPlaylist = pl;
    }

    /**
     * On success it broadcasts PLAYLIST_SAVED and returns. A null playlist, a null or empty name
     * or an IOException each fall through to ERROR_SAVING and an ERROR broadcast with the file
     * name.
     */
    private void savePlaylist(Playlist pl, String filename)
    {
	if (pl != null &&
	    filename != null &&
	    !"".equals(filename))
	{
	    this.setStatus(PlaylistStatus.SAVING);
	    if ((this.playlistStore = new PlaylistFileStore(pl)) == null)
		return;

	    try
	    {
		this.playlistStore.save(this,
				     filename);
		this.setStatus(PlaylistStatus.SAVED);

		final Intent savedIntent = new Intent();
		savedIntent.setAction("com.CyleRia.AghaniNansyAjram.Audio143872.PlaylistManager.broadcast.PLAYLIST_SAVED");
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", filename);
		this.sendBroadcast(savedIntent);
		return;
	    }
	    catch (IOException ioe)
	    {
		ioe.printStackTrace();
	    }
	}

	this.setStatus(PlaylistStatus.ERROR_SAVING);
	this.broadcastError(filename, null);
    }

    /**
     * commit writes synchronously, so a readStatus made right after from any component sees the
     * new value.
     */
    private void setStatus(PlaylistStatus status)
    {
	this.status = status;
	SharedPreferences values =
	    this.getSharedPreferences("com.CyleRia.AghaniNansyAjram.Audio143872.PlaylistManager", Context.MODE_PRIVATE);
	if (values != null)
	{
	    SharedPreferences.Editor valuesEditor = values.edit();
	    if (valuesEditor != null)
	    {
		valuesEditor.putString("STATUS", status.name());
		valuesEditor.commit();
	    }
	}
    }

    /**
     * Reads this.status, so callers set the failure status first; FILENAME and PLAYLIST_ID are
     * added only when non-null.
     */
    private void broadcastError(String fileName, String currentPlaylistId)
    {
	final Intent errorIntent = new Intent();
	errorIntent.setAction("com.CyleRia.AghaniNansyAjram.Audio143872.PlaylistManager.broadcast.ERROR");
	errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
	errorIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS", this.status.name());
	if (fileName != null)
	    errorIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", fileName);
	if (currentPlaylistId != null)
	    errorIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.PLAYLIST_ID", currentPlaylistId);
	this.sendBroadcast(errorIntent);
    }
}
