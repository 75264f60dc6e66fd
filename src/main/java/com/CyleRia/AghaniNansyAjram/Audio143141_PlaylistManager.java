/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome by broadcast. A load reads a file through PlaylistFileStore and rejects
 * it if it is older than a maximum age; a successful load becomes the static current playlist. An
 * expand builds a new playlist from the current one plus string-array resources through
 * PlaylistExpander, replaces the current playlist, and can chain a save. Each step records a
 * PlaylistStatus both in a volatile field and in SharedPreferences, so static helpers such as
 * readStatus can poll progress from other components. A cancel Intent is acted on in
 * onStartCommand on the main thread, which flags the service and cancels the active store or
 * expander; the worker checks for this after loading and before and after expanding.
 */
package com.CyleRia.AghaniNansyAjram;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Action and broadcast strings embed this class's own id, while the extra keys do not, so the same
 * extra keys are used by both managers in this package.
 */
public class Audio143141_PlaylistManager extends IntentService
{
	// An Intent service handles Intents passed to it in a queue, one at a time. This class contains
	// the logic for managing playlist operations (load, expand and save). A cancel request is
	// handled in onStartCommand so that it takes effect while another Intent is being handled.
		
	// Instance vars
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * These hold the store and expander of the request in progress. They are written on the worker
	 * thread and read by onStartCommand and onDestroy on the main thread, hence volatile.
	 */
	private volatile PlaylistFileStore store;
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a cancel request. Nothing in this class resets it, so it stays true until this
	 * service instance is destroyed.
	 */
	private volatile boolean cancelled;

	/**
	 * Static, so the playlist outlives this service instance and is shared through the accessors.
	 * Load and expand replace it; save and expand read it.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
		
	/**
	 * Returns null on cancel, failure, staleness or a missing file. Except on cancel, the reason
	 * is left in the status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMs)
	{		
		Playlist loadedPlaylist = null;

		store = new PlaylistFileStore();
		
		if (store != null)
		{
			try
			{
				long now = System.currentTimeMillis();
								
				store.load(this, filename);
				// On this path a cancelled load leaves the status at LOADING, and a failed one sets
				// ERROR_LOADING.
				if (store.isCancelled() || store.isFailed())
				{
					if (store.isFailed())
						setStatus(PlaylistStatus.ERROR_LOADING);
					return loadedPlaylist;
				}
				
				// now is read before store.load, so time spent loading is not counted. With the
				// default limit of 86,400,000 ms, a file saved 90,000,000 ms before now is stale,
				// and one saved 3,600,000 ms before now is fresh.
				long ageAtLoad = now - store.timestamp;
				// A maxAgeMs of zero or below turns the check off. A negative age, meaning the
				// saved timestamp is later than now, also counts as stale.
				if (maxAgeMs > 0 && (ageAtLoad < 0 || ageAtLoad > maxAgeMs))
				{
					setStatus(PlaylistStatus.STALE);
					
					return null;
				}
				
				// Reached only after a successful load that passed the age check. FRESH is set
				// only if getPlaylist returns without throwing.
				loadedPlaylist = store.getPlaylist(this);
								
				setStatus(PlaylistStatus.FRESH);
			}
			catch (FileNotFoundException e)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return loadedPlaylist;
	}
	
	/**
	 * Returns the status last persisted by setStatus, so any component with a Context can poll it
	 * while the worker is busy. Returns UNKNOWN if nothing was ever written.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = contextWrapper.getSharedPreferences(getLoaderPrefsKey(), 0);
		if (prefs != null)
		{
			if (prefs.contains(STATUS_PREF_KEY))
				status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF_KEY, PlaylistStatus.UNKNOWN.name()));			
		}
		
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
		
	/**
	 * On success, broadcasts PLAYLIST_SAVED with the filename. A null playlist, a null or empty
	 * filename, or an IOException all end as ERROR_SAVING with an error broadcast carrying the
	 * filename.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename)
	{
		if (playlistToSave != null && filename != null && !"".equals(filename))
		{
			// While the status is SAVING, onDestroy leaves this store running.
			setStatus(PlaylistStatus.SAVING);

			store = new PlaylistFileStore(playlistToSave);
			if (store == null)
				return;
		
			try
			{
				store.save(this, filename);
				
				setStatus(PlaylistStatus.SAVED);

				Intent intent = new Intent();
				intent.setAction(ACTION_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(intent);
				
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		
		broadcastError(filename, null);
	}
	
	/**
	 * Updates the in-memory status first, because broadcasts and onDestroy read it, and then
	 * persists it for readStatus.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		
		SharedPreferences pref = getSharedPreferences(getLoaderPrefsKey(), 0);
		if (pref != null)
		{
			SharedPreferences.Editor ed = pref.edit();
			if (ed != null)
			{
				ed.putString(STATUS_PREF_KEY, newStatus.name());
				// commit writes synchronously, so a receiver that calls readStatus after the
				// following broadcast sees this value.
				ed.commit();
			}
		}
	}
	
	/**
	 * The status extra is taken from the status field, which is why every caller sets the status
	 * before calling this. Filename and playlist ID are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction(ACTION_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(errorIntent);
	}
	
	/**
	 * Each of these three checks reads the persisted status rather than the field, so it works
	 * from outside the service.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	// Constructor
	
	public Audio143141_PlaylistManager()
	{
		super(Audio143141_PlaylistManager.class.getSimpleName());
	}
	
	// Service overrides
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
	}

	/**
	 * Cancels a pending or running load store unless a save is in progress, and cancels an active
	 * expander in every case.
	 */
	@Override
	public void onDestroy()
	{
		// A save in progress is left to finish
		if (status != PlaylistStatus.SAVING)
		{
			if (store != null && (store.isPending() || store.isRunning()))
				store.state = TaskState.CANCELLED;
		}
			
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		
		super.onDestroy();
	}
	
	/**
	 * Called on the single worker thread, one Intent at a time, and dispatches on the action. Null
	 * Intents and unknown actions do nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{			
			final String action = intent.getAction();
						
			if (ACTION_LOAD.equals(action))
			{
				// LOADING is persisted before the filename is checked, so a missing or empty
				// filename moves straight on to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without this extra, the age limit is MAX_AGE_MILLISECS, which is 86,400,000 ms.
				long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS);
				
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(filename, null);
					
					return;
				}
				
				Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMs);
				// Checked after loading, so a cancel that arrives mid-load overrides any result
				// and is reported as CANCELLED_LOADING. Otherwise a null result is sent as
				// PLAYLIST_NOT_LOADED.
				if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()))
				{	
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					
					broadcastError(filename, null);
				}
				else if (loadedPlaylist != null)
				{
					// Broadcast loaded intent
					if (loadedPlaylist != null)
					{
						final Intent loadedIntent = new Intent();
						loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The static current playlist changes only on a successful load that was
						// not cancelled.
						currentPlaylist = loadedPlaylist;
						// Set filename as an extra to the loaded intent
						loadedIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(loadedIntent);
					}
				}
				else
				{
					Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries STALE, NOT_FOUND or ERROR_LOADING as set by loadPlaylist.
					notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
					notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(notLoadedIntent);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{	
				setStatus(PlaylistStatus.EXPANDING);

				// Get current playlist
				final Playlist originalPlaylist = getCurrentPlaylist();
				if (originalPlaylist != null)
				{
					// Captured before expansion so that error broadcasts name the playlist that
					// was to be expanded.
					String oldPlaylistId = originalPlaylist.getId();
					
					// Get extras
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					// Each of the four track arrays comes from a resource ID passed as an extra;
					// an absent extra reads as 0.
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A save is chained only when the extra requests it and filename is not the
					// empty string.
					final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
									
					// Expand playlist
					Playlist newPlaylist = null;
					
					// A cancel that arrived before expansion starts skips the resource reads
					// entirely.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylist.getId());
						return;
					}
					else if (originalPlaylist != null)
					{
						// Get resources
						Resources res = this.getResources();
						if (res != null)
						{
							// Set up a new playlist expander
							expander = new PlaylistExpander(originalPlaylist.getId(), originalPlaylist.getFolder());
							// The expander starts from the original's ID and folder, copies its
							// activity name and its load, playlist and repeat modes, then appends
							// tracks from the four parallel arrays.
							if (expander != null)
							{
								// Load arrays
								String[] playlistFiles = res.getStringArray(filesResId);
								String[] playlistTitles = res.getStringArray(titlesResId);
								String[] playlistDescrs = res.getStringArray(descriptionsResId);
								String[] playlistTrackTypes = res.getStringArray(trackTypesResId);
	
								// Expand playlist
								newPlaylist = expander.setActivityName(originalPlaylist.getActivityName())
									.setLoadMode(originalPlaylist.getLoadMode())
									.setPlaylistMode(originalPlaylist.getPlaylistMode())
									.setRepeatMode(originalPlaylist.getRepeatMode())
									.addTracks(playlistFiles, playlistTitles, playlistDescrs, playlistTrackTypes)
									.build();
							}
						}
					}
					
					// Cancellation takes precedence over a built playlist. A null result without
					// cancellation becomes ERROR_EXPANDING.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						broadcastError(null, oldPlaylistId);
					}
					else if (newPlaylist != null)
					{
						// After the expanded broadcast, a chained save moves the status on through
						// SAVING to SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						
						if (newPlaylist != null)
						{
							final Intent loadedIntent = new Intent();
							loadedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The current playlist is replaced before the broadcast, so receivers
							// calling getCurrentPlaylist get the expanded one.
							currentPlaylist = newPlaylist;
							// Set playlist ID as an extra to the expanded intent
							loadedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
							sendBroadcast(loadedIntent);
						}
						
						// Save playlist after expanding (if requested).
						if (saveAfterExpanding)
							savePlaylist(newPlaylist, filename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						broadcastError(null, oldPlaylistId);
					}
				}
				else
				{					
					// With no current playlist there is nothing to expand, so the error carries
					// neither a filename nor an ID.
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// Set before the inputs are checked, so an invalid save passes through SAVING on
				// its way to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				// Saves whichever playlist is current at the moment this Intent is handled, which
				// may differ from when it was sent.
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action))
			{	
				// Cancelling is handled in onStartCommand
				return;
			}		
		}
	}
		
	/**
	 * Runs on the main thread for each start request before the Intent is queued, so a cancel
	 * takes effect at once even while the worker is busy.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{			
			final String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				
				if (store != null)
					store.state = TaskState.CANCELLED;
				
				if (expander != null)
					expander.cancel();
				
				// Asks the system to stop the service, after which onDestroy repeats the
				// cancellation checks.
				stopSelf();
			}						
		}
		
		// The cancel Intent is still passed on and queued; onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	// Fields
	
	// Intent action strings
	
	public static final String ACTION_LOAD = "com.CyleRia.AghaniNansyAjram.Audio143141.PlaylistManager.action.LOAD";	
	/**
	 * Only the LOAD, SAVE, EXPAND and CANCEL actions are handled by onHandleIntent.
	 */
	public static final String ACTION_SAVE = "com.CyleRia.AghaniNansyAjram.Audio143141.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "com.CyleRia.AghaniNansyAjram.Audio143141.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.CyleRia.AghaniNansyAjram.Audio143141.PlaylistManager.action.CANCEL";
	
	// Intent extra keys
	
	public static final String EXTRA_FILENAME = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME";
	/**
	 * Carries a PlaylistStatus name on error and not-loaded broadcasts.
	 */
	public static final String EXTRA_STATUS = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	// Broadcast intent action strings
	
	public static final String ACTION_PLAYLIST_LOADED = "com.CyleRia.AghaniNansyAjram.Audio143141.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * Broadcast when a load yields no playlist; its status extra tells STALE, NOT_FOUND and
	 * ERROR_LOADING apart.
	 */
	public static final String ACTION_PLAYLIST_NOT_LOADED = "com.CyleRia.AghaniNansyAjram.Audio143141.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_SAVED = "com.CyleRia.AghaniNansyAjram.Audio143141.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_PLAYLIST_EXPANDED = "com.CyleRia.AghaniNansyAjram.Audio143141.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_ERROR = "com.CyleRia.AghaniNansyAjram.Audio143141.PlaylistManager.broadcast.ERROR";
	
	// Constants
	
	private static final String STATUS_PREF_KEY = "STATUS";
	
	// Max age in ms: 1 day
	public static final long MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;
	
	/**
	 * Names the SharedPreferences file that holds the status. It is specific to this class, so
	 * each manager's status is stored separately.
	 */
	private static String getLoaderPrefsKey()
	{
		return "com.CyleRia.AghaniNansyAjram.Audio143141.PlaylistManager";
	}
	
}
