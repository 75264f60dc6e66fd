/*
 * Handles playlist requests in a queued background service. LOAD reads a playlist file and keeps
 * it only if its age is within a limit, EXPAND builds a new playlist from the current one and
 * track lists in string-array resources, and SAVE writes the current playlist out. Work runs one
 * request at a time on the worker thread, while CANCEL is intercepted on the main thread in
 * onStartCommand so it can reach a running task. Results are shared through a static playlist
 * field and announced by broadcasts, and each step persists its status in shared preferences for
 * the static query helpers.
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

public class Audio143097_PlaylistManager extends IntentService
{
	/**
	 * Static, so it survives across service instances; LOAD and EXPAND set it on success, EXPAND
	 * builds from it and SAVE writes it.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile since the worker thread assigns these tasks and the main thread reads and cancels
	 * them in onStartCommand and onDestroy.
	 */
	private volatile PlaylistFileStore fileStore;
	private volatile PlaylistExpander expander;
	/**
	 * Once set by CANCEL it stays set, so every later LOAD or EXPAND this instance handles reports
	 * cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirror of the last persisted status, used for the STATUS extra in broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Preferences file where the status is stored under "STATUS".
	 */
	static final public String prefsName = "com.CyleRia.AghaniNansyAjram.Audio143097.PlaylistManager";

	static final public String ACTION_LOAD = "com.CyleRia.AghaniNansyAjram.Audio143097.PlaylistManager.action.LOAD";
	static final public String ACTION_EXPAND = "com.CyleRia.AghaniNansyAjram.Audio143097.PlaylistManager.action.EXPAND";
	static final public String ACTION_SAVE = "com.CyleRia.AghaniNansyAjram.Audio143097.PlaylistManager.action.SAVE";
	/**
	 * Handled in onStartCommand immediately, not in queue order.
	 */
	static final public String ACTION_CANCEL = "com.CyleRia.AghaniNansyAjram.Audio143097.PlaylistManager.action.CANCEL";
	
	/**
	 * Broadcasts use CATEGORY_DEFAULT; LOADED and SAVED carry the filename, EXPANDED the playlist
	 * id, and NOT_LOADED and ERROR the status name.
	 */
	static final public String BROADCAST_PLAYLIST_LOADED = "com.CyleRia.AghaniNansyAjram.Audio143097.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final public String BROADCAST_PLAYLIST_NOT_LOADED = "com.CyleRia.AghaniNansyAjram.Audio143097.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final public String BROADCAST_PLAYLIST_EXPANDED = "com.CyleRia.AghaniNansyAjram.Audio143097.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final public String BROADCAST_PLAYLIST_SAVED = "com.CyleRia.AghaniNansyAjram.Audio143097.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final public String BROADCAST_ERROR = "com.CyleRia.AghaniNansyAjram.Audio143097.PlaylistManager.broadcast.ERROR";
	
	static final public String PLAYLIST_EXTRA_FILENAME = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME";
	static final public String PLAYLIST_EXTRA_FILES_RES_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID";
	static final public String PLAYLIST_EXTRA_TITLES_RES_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID";
	static final public String PLAYLIST_EXTRA_DESCRIPTIONS_RES_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final public String PLAYLIST_EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final public String PLAYLIST_EXTRA_PLAYLIST_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Milliseconds as a long; absent means 86400000, one day, and a value of zero or less disables
	 * the age check.
	 */
	static final public String PLAYLIST_EXTRA_MAX_AGE_MILLISECS = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Read only when the FILENAME extra is not "".
	 */
	static final public String PLAYLIST_EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final public String PLAYLIST_EXTRA_STATUS = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS";

	public Audio143097_PlaylistManager()
	{
		// Names the worker thread on which onHandleIntent runs.
		super("Audio143097_PlaylistManager");
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * Yields a playlist only for a file that loads and is within the age limit; otherwise null,
	 * with STALE, NOT_FOUND or ERROR_LOADING stored, or no status at all when the load was only
	 * cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
		
		fileStore = new PlaylistFileStore();

		if (fileStore != null)
		{
			try
			{
				// Taking the time before the load keeps read time out of the computed age.
				long now = System.currentTimeMillis();

				fileStore.load(this, filename);
				
				// Age is judged only for a load that was neither cancelled nor failed; of the
				// rest, any failed load, cancelled or not, is stored as ERROR_LOADING, and one
				// that was only cancelled stores nothing here.
				if (!fileStore.isCancelled() && !fileStore.isFailed())
				{
					// Example: a file saved 2 hours ago has age 7,200,000 ms, under the default
					// 86,400,000, so it is fresh; a negative age from a future timestamp counts as
					// stale.
					long fileAge = now - fileStore.timestamp;
					if ((maxAgeMillis > 0) && ((fileAge < 0) || (fileAge > maxAgeMillis)))
						updateStatus(PlaylistStatus.STALE);
					else
					{
						playlist = fileStore.getPlaylist(this);
						
						updateStatus(PlaylistStatus.FRESH);
					}
				}
				else if (fileStore.isFailed())
					updateStatus(PlaylistStatus.ERROR_LOADING);
			}
			catch (FileNotFoundException e)
			{
				// Caught ahead of IOException so a missing file gets its own status.
				updateStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	/**
	 * Reads what updateStatus persisted, so it works from any component; UNKNOWN when absent, and
	 * a stored name matching no PlaylistStatus constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		
		if ((prefs != null) && prefs.contains("STATUS"))
		  status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}
	
	/**
	 * Installs a playlist directly, for later EXPAND or SAVE requests.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * Null playlist, null or "" filename, or an IOException from save all end in ERROR_SAVING plus
	 * an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if ((playlist != null) && (filename != null) && !"".equals(filename))
		{
			// With SAVING stored, onDestroy leaves the file store alone and isSavingOrExpanding
			// reports true.
			updateStatus(PlaylistStatus.SAVING);
			
			fileStore = new PlaylistFileStore(playlist);
			
			if (fileStore == null)
				return;

			try
			{
				fileStore.save(this, filename);

				updateStatus(PlaylistStatus.SAVED);
				
				Intent intent = new Intent();
				intent.setAction(BROADCAST_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(PLAYLIST_EXTRA_FILENAME, filename);
				sendBroadcast(intent);
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		updateStatus(PlaylistStatus.ERROR_SAVING);
		
		broadcastError(filename, null);
	}
	
	/**
	 * commit is synchronous, so the new status is visible to readStatus as soon as this returns.
	 */
	private void updateStatus(PlaylistStatus s)
	{
		status = s;
		
		SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null)
			{
				ed.putString("STATUS", status.name());
				ed.commit();
			}
		}
	}

	/**
	 * Receivers learn which step failed from the STATUS extra; filename and id are included only
	 * when non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PLAYLIST_EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(PLAYLIST_EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(PLAYLIST_EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(intent);
	}

	/**
	 * Query the persisted status rather than the field, so callers need no service reference.
	 */
	static boolean isExpanding(ContextWrapper cw)
	{
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper cw)
	{
		PlaylistStatus status = readStatus(cw);
		return ((status == PlaylistStatus.LOADING)
		             || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper cw)
	{
		PlaylistStatus status = readStatus(cw);
		return ((status == PlaylistStatus.SAVING)
		             || (status == PlaylistStatus.EXPANDING));
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * Lets a save finish but cancels a pending or running load and a pending or running expansion.
	 */
	@Override
	public void onDestroy()
	{
		if (status != PlaylistStatus.SAVING)
		{
			if ((fileStore != null)
			     && (fileStore.isPending() || fileStore.isRunning()))
			  fileStore.state = TaskState.CANCELLED;
		}
		if ((expander != null)
		     && ((expander.isPending() || expander.isRunning())))
		  expander.cancel();
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		boolean saveAfterExpanding = false;
		
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action))
			{
				// Stored before the filename check so the whole request reports as loading.
				updateStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(PLAYLIST_EXTRA_FILENAME);
				long maxAgeMillis = intent.getLongExtra(PLAYLIST_EXTRA_MAX_AGE_MILLISECS, 86400000L);
				
				if ((filename == null) || "".equals(filename))
				{
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist playlist;
					
					playlist = loadPlaylist(filename, maxAgeMillis);
					
					// A cancel overrides success: the loaded playlist is discarded if the flag or
					// either task shows cancelled.
					if (cancelled || ((fileStore != null) && (fileStore.isCancelled())) 
					     || ((expander != null) && (expander.isCancelled())))
					{
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
		          if (playlist != null)
		          {
		          	Intent notify = new Intent();
		            notify.setAction(BROADCAST_PLAYLIST_LOADED);
		            notify.addCategory(Intent.CATEGORY_DEFAULT);
		            // Set before broadcasting so receivers can read it via getCurrentPlaylist.
		            currentPlaylist = playlist;
		            notify.putExtra(PLAYLIST_EXTRA_FILENAME, filename);
		            sendBroadcast(notify);
		          }
		        }
					else
					{
	        	Intent notify = new Intent();
            notify.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            notify.addCategory(Intent.CATEGORY_DEFAULT);
            // Explains the failure: normally STALE, NOT_FOUND or ERROR_LOADING, or FRESH if the
            // file read but gave no playlist.
            notify.putExtra(PLAYLIST_EXTRA_STATUS, status.name());
            notify.putExtra(PLAYLIST_EXTRA_FILENAME, filename);
            sendBroadcast(notify);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				updateStatus(PlaylistStatus.EXPANDING);
				
				// The template; if none is shared, ERROR_EXPANDING is stored and an error goes out
				// with no filename or id.
				Playlist current = currentPlaylist;
				
				if (current != null)
				{
					// Kept before building so error broadcasts can name the template.
					String playlistId = current.getId();
					
					// Each id names a string-array resource handed to addTracks; an absent extra
					// yields 0.
					int filesResId = intent.getIntExtra(PLAYLIST_EXTRA_FILES_RES_ID, 0);
					int titleResId = intent.getIntExtra(PLAYLIST_EXTRA_TITLES_RES_ID, 0);
					int descResId = intent.getIntExtra(PLAYLIST_EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypeResId = intent.getIntExtra(PLAYLIST_EXTRA_TRACK_TYPES_RES_ID, 0);
					
					String filename = intent.getStringExtra(PLAYLIST_EXTRA_FILENAME);
					if (!"".equals(filename))
						saveAfterExpanding = intent.getBooleanExtra(PLAYLIST_EXTRA_SAVE_AFTER_EXPANDING, false);

					Playlist playlist = null;

					// An earlier CANCEL ends the request before an expander exists.
					if (cancelled)
					{
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.getId());
						return;
					}
					else if (current != null)
					{
						Resources resources = getResources();
						if (resources != null)
						{
							expander = new PlaylistExpander(current.getId(), current.getFolder());
							
							if (expander != null)
							{
								String[] audioFilenames = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titleResId);
								String[] descriptions = resources.getStringArray(descResId);
								String[] trackTypes = resources.getStringArray(trackTypeResId);
			
								// The template's owner, load mode, playlist mode and repeat mode
								// are kept, and the tracks come from the resource arrays.
								playlist = expander.setActivityName(current.getActivityName())
								     .setLoadMode(current.getLoadMode())
								     .setPlaylistMode(current.getPlaylistMode())
								     .setRepeatMode(current.getRepeatMode())
								     .addTracks(audioFilenames, titles, descriptions, trackTypes)
								     .build();
							}
						}
					}
					
					// Checked after build so a cancel that came in during expansion discards the
					// new playlist.
					if ((expander != null) && (expander.isCancelled()))
					{
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null)
					{
						updateStatus(PlaylistStatus.EXPANDED);
						
	          if (playlist != null)
	          {
	            Intent notify = new Intent();
	            notify.setAction(BROADCAST_PLAYLIST_EXPANDED);
	            notify.addCategory(Intent.CATEGORY_DEFAULT);
	            // Becomes the shared playlist before the broadcast is sent.
	            currentPlaylist = playlist;
	            notify.putExtra(PLAYLIST_EXTRA_PLAYLIST_ID, playlist.getId());
	            sendBroadcast(notify);
	          }
	          
	          // Happens after the EXPANDED broadcast and moves status to SAVING, then SAVED or
	          // ERROR_SAVING.
	          if (saveAfterExpanding)
	          	savePlaylist(playlist, filename);
					}
					else
					{
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				updateStatus(PlaylistStatus.SAVING);
				
				Playlist playlist;

			  // Saves the shared playlist as it is now, whichever request or setter placed it
			  // there; null gives ERROR_SAVING.
			  playlist = currentPlaylist;

			  String filename = intent.getStringExtra(PLAYLIST_EXTRA_FILENAME);
				
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				/* handled in onStartCommand */
			}
		}
	}

	/**
	 * Runs on the main thread before an intent is queued, which lets CANCEL reach running work;
	 * super still queues the intent, and onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;
			if (fileStore != null)
				fileStore.state = TaskState.CANCELLED;
			if (expander != null)
				expander.cancel();
			// Stopping leads to onDestroy, which cancels tasks still pending or running.
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
