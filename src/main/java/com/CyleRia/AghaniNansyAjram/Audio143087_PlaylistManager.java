/*
 * Handles playlist jobs on a single worker thread. LOAD reads a named file through
 * PlaylistFileStore and keeps it only when it is recent enough; EXPAND builds a new playlist from
 * four string-array resources with PlaylistExpander, using the shared playlist as a template; SAVE
 * writes the shared playlist to a file. Each step stores a PlaylistStatus through setStatus, and
 * the error and not-loaded broadcasts carry that stored value back out. A successful load or
 * expansion replaces the static playlist before its broadcast is sent, so receivers read the new
 * one through getPlaylist. A CANCEL intent is acted on in onStartCommand on the main thread, which
 * flags the instance and cancels the current store and expander.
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

/**
 * IntentService that loads, expands and saves the current playlist on its worker thread, one
 * intent at a time. It reports each outcome through the broadcasts below and keeps its status in
 * shared preferences so other components can query it.
 */
public class Audio143087_PlaylistManager extends IntentService
{
	// Actions supported by this service.
	public static final String ACTION_LOAD						=	"com.CyleRia.AghaniNansyAjram.Audio143087.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND					=	"com.CyleRia.AghaniNansyAjram.Audio143087.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE						=	"com.CyleRia.AghaniNansyAjram.Audio143087.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL					=	"com.CyleRia.AghaniNansyAjram.Audio143087.PlaylistManager.action.CANCEL";

	// Broadcasts sent by this service.
	public static final String BROADCAST_LOADED					=	"com.CyleRia.AghaniNansyAjram.Audio143087.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_NOT_LOADED				=	"com.CyleRia.AghaniNansyAjram.Audio143087.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_SAVED					=	"com.CyleRia.AghaniNansyAjram.Audio143087.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_EXPANDED				=	"com.CyleRia.AghaniNansyAjram.Audio143087.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR					=	"com.CyleRia.AghaniNansyAjram.Audio143087.PlaylistManager.broadcast.ERROR";

	// Extras used by this service.
	public static final String EXTRA_FILENAME					=	"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS			=	"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID				=	"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS						=	"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILES_RES_ID				=	"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID				=	"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID		=	"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID			=	"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING		=	"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	// Internal preferences
	public static final String	SHARED_PREFS_NAME				=	"com.CyleRia.AghaniNansyAjram.Audio143087.PlaylistManager";
	/**
	 * Key under which setStatus writes the status name and getStatus reads it back; the stored
	 * value is the enum constant's name, for example EXPANDING.
	 */
	public static final String	SHARED_PREFS_STATUS				=	"STATUS";
	// The current playlist
	private static Playlist currentPlaylist = null;
	// Playlist file store.
	private volatile PlaylistFileStore fileStore = null;
	// Playlist expander.
	private volatile PlaylistExpander expander = null;
	// Current status of service.
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	// Flag to indicate intent cancellation.
	private volatile boolean cancelled = false;

	public Audio143087_PlaylistManager()
	{
		// The name is given to the worker thread that runs onHandleIntent.
		super("Audio143087_PlaylistManager");		
	}

	/**
	 * The playlist is static, so every instance shares it and it stays set after the service is
	 * destroyed, for as long as the process lives.
	 */
	static Playlist getPlaylist()
	{
		return(currentPlaylist);
	}
	
	/**
	 * Returns the playlist only if the file loaded, was not cancelled or failed, and is fresh
	 * enough. In every other case it returns null and the reason is left in status.
	 */
	private Playlist loadPlaylist(String filename, long max_age_millisecs)
	{
		Playlist loaded_playlist = null;
		
		// A new store for each load, kept in the field so that a cancel arriving mid-read can mark
		// it.
		fileStore = new PlaylistFileStore();
		
		if (fileStore != null)
		{
			// Taken before the load, so the time spent reading the file does not count toward its
			// age.
			long now = System.currentTimeMillis();
			
			try
			{
				// Open specified file.
				fileStore.load(this, filename);

				// Check that the file store was neither cancelled nor failed.
				if (!fileStore.isCancelled() && !fileStore.isFailed()) 
				{
					// A negative age means the file timestamp is later than now, and the next
					// check treats that as stale.
					long age = now - fileStore.timestamp;
					
					// Check that the file is not too old.
					if ((max_age_millisecs > 0) && ((age < 0) || (age > max_age_millisecs)))
						setStatus(PlaylistStatus.STALE);
					else
					{
						// A max age of 0 or less turns the age check off: with a limit of
						// 86,400,000 ms a file 90,000,000 ms old is STALE, while with a limit of 0
						// the same file is read and marked FRESH.
						loaded_playlist = fileStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else
					setStatus(PlaylistStatus.ERROR_LOADING);
				
			}
			catch(FileNotFoundException e)
			{
				// A missing file gets its own status and no stack trace, so a caller can tell it
				// apart from a read error.
				setStatus(PlaylistStatus.NOT_FOUND);
			} 
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
			
		} // fileStore != null
		
		return(loaded_playlist);
	}
	
	/**
	 * Reads the status stored by setStatus, so callers can learn the service state without binding
	 * to it. UNKNOWN is returned if nothing has been stored yet. PlaylistStatus.valueOf throws if
	 * the stored name is not a constant of the enum.
	 */
	static PlaylistStatus getStatus(ContextWrapper cw)
	{
		// This local shadows the instance field, so the static method only ever sees what was
		// persisted, never a running service's in-memory value.
		PlaylistStatus	status = PlaylistStatus.UNKNOWN;
		
		// Opened through the caller's context, so any component of the app can query the status
		// whether or not the service is running.
		SharedPreferences sp = cw.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (sp != null)
			if (sp.contains(SHARED_PREFS_STATUS))
				status = PlaylistStatus.valueOf(sp.getString(SHARED_PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
		
		return(status);
	}
	
	static void setPlaylist(Playlist new_playlist)
	{
		// EXPAND reads this playlist as its template, so a caller must set it before sending an
		// EXPAND intent; a successful LOAD or EXPAND overwrites it.
		currentPlaylist = new_playlist;
	}
	
	/**
	 * A null playlist, or a null or empty filename, is reported as ERROR_SAVING without touching
	 * any file. The filename is still passed on to the error broadcast, even when it is null.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if ((playlist == null) || (filename == null) || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			// When reached from EXPAND the status moves from EXPANDED to SAVING here; from SAVE it
			// is simply set to SAVING a second time.
			setStatus(PlaylistStatus.SAVING);
			
			// The store wraps the playlist to write; keeping it in the field lets onStartCommand
			// mark it cancelled, while onDestroy skips it because the status is SAVING.
			fileStore = new PlaylistFileStore(playlist);
			if (fileStore != null)
			{
				try
				{
					fileStore.save(this, filename);
					// SAVED is stored only if save returned without throwing; any IOException ends
					// in ERROR_SAVING instead.
					setStatus(PlaylistStatus.SAVED);

					Intent mgr_intent = new Intent();
					mgr_intent.setAction(BROADCAST_SAVED);
					mgr_intent.addCategory(Intent.CATEGORY_DEFAULT);
					mgr_intent.putExtra(EXTRA_FILENAME, filename);
					// The success broadcast carries only the filename and no status extra.
					sendBroadcast(mgr_intent);
					
				} catch (IOException e) {
					e.printStackTrace();

					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Updates the in-memory status and persists it. commit writes synchronously, so
	 * getStatus sees the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus new_status)
	{
		status = new_status;

		SharedPreferences sp = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (sp != null)
		{
			SharedPreferences.Editor sp_e = sp.edit();
			if (sp_e != null)
			{
				sp_e.putString(SHARED_PREFS_STATUS, new_status.name());
				sp_e.commit();
			}
		}
	}
	
	/**
	 * The broadcast carries the current status field, so callers must call setStatus before this
	 * method.
	 */
	private void broadcastError(String filename, String playlist_id)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers tell which operation failed from this name, for example CANCELLED_LOADING,
		// ERROR_SAVING or ERROR_EXPANDING.
		intent.putExtra(EXTRA_STATUS, status.name());
		// Load and save errors pass a filename and expansion errors a playlist id, so a receiver
		// cannot count on either extra being present.
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlist_id != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
		sendBroadcast(intent);
	}
	
	/**
	 * Based only on the stored status, so it stays true until a later setStatus call replaces
	 * EXPANDING.
	 */
	static boolean isExpanding(ContextWrapper cw)
	{
		boolean is_expanding = false;
		
		PlaylistStatus status = getStatus(cw);
		if (status == PlaylistStatus.EXPANDING)
			is_expanding = true;
				
		return(is_expanding);
	}

	/**
	 * Tells whether the service is loading or expanding, so that a screen waits for its broadcast
	 * instead of starting another load.
	 */
	static boolean isRunning(ContextWrapper cw)
	{
		boolean	loading_or_expanding = false;

		PlaylistStatus status = getStatus(cw);
		if ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING))
			loading_or_expanding = true;
		
		return(loading_or_expanding);
	}

	/**
	 * Tells whether the service is saving or expanding, so that a screen does not save over it.
	 */
	static boolean isBusy(ContextWrapper cw)
	{
		boolean	saving_or_expanding = false;

		PlaylistStatus status = getStatus(cw);
		if ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING))
			saving_or_expanding = true;
		
		return(saving_or_expanding);
	}
	
	/**
	 * Adds nothing to the IntentService setup; super.onCreate starts the worker thread that
	 * onHandleIntent runs on.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * The file store is not cancelled while SAVING, so that a save in progress is not abandoned
	 * partway through the write.
	 */
	@Override
	public void onDestroy()
	{
		// Cancel any file IO in progress.
		if ((status != PlaylistStatus.SAVING) && (fileStore != null) && (fileStore.isPending() || fileStore.isRunning()))
			fileStore.state = TaskState.CANCELLED;
		
		// Cancel playlist expansion in progress, if any.
		if ((expander != null) && (expander.isPending() || expander.isRunning()))
			expander.cancel();

		// The cancel flags are set before super.onDestroy stops the worker's looper.
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent playlist_intent)
	{
		// IntentService hands intents to this method one at a time on its worker thread, so LOAD,
		// EXPAND and SAVE jobs of one instance never overlap.
		if (playlist_intent != null)
		{
			final String action = playlist_intent.getAction();

			if (ACTION_LOAD.equals(action))
			{
				// LOADING is stored first, so isRunning reports true for the whole load.
				setStatus(PlaylistStatus.LOADING);

				String filename = playlist_intent.getStringExtra(EXTRA_FILENAME);
				// The default is 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day and still
				// fits in an int before it is widened to long.
				long max_age_millisecs = playlist_intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000); // default to 1 day.

				// Check that filename was specified.
				if ((filename != null) && !"".equals(filename))
				{
					// Cancellation is checked only after the load returns, so a cancel that
					// arrives during the load still discards its result.
					Playlist loaded_playlist = loadPlaylist(filename, max_age_millisecs);

					// Check that task hasn't already been cancelled.
					if (cancelled || ((fileStore != null) && fileStore.isCancelled()) || ((expander != null) && expander.isCancelled()))
					{
						// The expander is checked as well, so an expansion cancelled during an
						// earlier EXPAND intent also marks this load as cancelled.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						// The status stays FRESH as loadPlaylist left it; unlike EXPAND, this
						// branch stores no separate success status.
						if (loaded_playlist != null)
						{
							// Send a broadcast to inform other components of a new playlist.
							if (loaded_playlist != null)
							{
								Intent mgr_intent = new Intent();
								mgr_intent.setAction(BROADCAST_LOADED);
								mgr_intent.addCategory(Intent.CATEGORY_DEFAULT);
								// The playlist is stored before the broadcast is sent, so
								// receivers that call getPlaylist get the new one.
								setPlaylist(loaded_playlist);
								mgr_intent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(mgr_intent);
							}
						}
						else
						{
							// A missing, stale or unreadable file is reported here rather than
							// through BROADCAST_ERROR, so error receivers never see those cases.
							Intent mgr_intent = new Intent();
							mgr_intent.setAction(BROADCAST_NOT_LOADED);
							mgr_intent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status here tells receivers why nothing was loaded, for example
							// STALE, NOT_FOUND or ERROR_LOADING.
							mgr_intent.putExtra(EXTRA_STATUS, status.name());
							mgr_intent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(mgr_intent);
						}
					}

				}
				else
				{
					// A null or empty filename counts as a load error; with a null name the error
					// broadcast carries no filename extra.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				// Stored before any check, so isRunning and isBusy report true even on the
				// early-exit paths until those store their own status.
				setStatus(PlaylistStatus.EXPANDING);

				// With no template there is nothing to expand, and the final else branch reports
				// ERROR_EXPANDING with neither a filename nor an id.
				Playlist current_playlist = getPlaylist();
				if (current_playlist != null)
				{
					// The id is captured before expansion so that the error broadcasts below can
					// still name the playlist.
					String current_playlist_id = current_playlist.getId(); // remember playlist id, will need it in event of error.
					// All four ids must be sent: a missing one defaults to 0, and getStringArray
					// throws Resources.NotFoundException for id 0.
					int files_res_id = playlist_intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titles_res_id = playlist_intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptions_res_id = playlist_intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trk_types_res_id = playlist_intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					// The same extra that names a file for LOAD and SAVE names the save target
					// here.
					String save_filename = playlist_intent.getStringExtra(EXTRA_FILENAME);
					// Saving happens only if the flag is set and the filename is not empty. A null
					// filename still passes this test, and savePlaylist then reports ERROR_SAVING.
					boolean save_after_expanding = (("".equals(save_filename) || !playlist_intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) ? false : true);
					
					Playlist expanded_playlist = null;

					// Check that task hasn't already been cancelled.
					if (cancelled)
					{
						// The only early return in onHandleIntent; no expander is created and the
						// shared playlist is left as it was.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current_playlist.getId());
						return;
					}
					else
					{
						if (current_playlist != null)
						{
							Resources res = getResources();
							if (res != null)
							{
								// Stored in the field before the build starts, so a cancel from
								// onStartCommand can stop it midway.
								expander = new PlaylistExpander(current_playlist.getId(), current_playlist.getFolder()); // remember playlist id and folder.
								if (expander != null)
								{
									String files[] = res.getStringArray(files_res_id);
									String titles[] = res.getStringArray(titles_res_id);
									String descriptions[] = res.getStringArray(descriptions_res_id);
									String trk_types[] = res.getStringArray(trk_types_res_id);

									// The template's owner, load mode, playlist mode and repeat
									// mode are kept, and the tracks come from the resource arrays.
									expanded_playlist = expander
										.setActivityName(current_playlist.getActivityName())
										.setLoadMode(current_playlist.getLoadMode())
										.setPlaylistMode(current_playlist.getPlaylistMode())
										.setRepeatMode(current_playlist.getRepeatMode())
										.addTracks(files, titles, descriptions, trk_types)
										.build()
										;
								}
							}
						}
					}

					// Check if the expansion was cancelled.
					if ((expander != null) && expander.isCancelled())
					{ 
						// A cancelled build reports CANCELLED_EXPANDING even when build returned a
						// playlist; that playlist is dropped and the shared one stays the
						// template.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current_playlist_id);
					}
					else
					{
						if (expanded_playlist != null)
						{
							// EXPANDED is stored before the broadcast; a following save then moves
							// the status on to SAVING and then SAVED or ERROR_SAVING.
							setStatus(PlaylistStatus.EXPANDED);
							
							if (expanded_playlist != null)
							{
								Intent mgr_intent = new Intent();
								mgr_intent.setAction(BROADCAST_EXPANDED);
								mgr_intent.addCategory(Intent.CATEGORY_DEFAULT);
								// The playlist is stored before the broadcast, as in the load
								// branch.
								setPlaylist(expanded_playlist);
								// Receivers get only the new playlist's id and fetch the playlist
								// itself through getPlaylist.
								mgr_intent.putExtra(EXTRA_PLAYLIST_ID, expanded_playlist.getId());
								sendBroadcast(mgr_intent);
							}

							// Save the playlist?
							if (save_after_expanding)
								savePlaylist(expanded_playlist, save_filename);
						}
						else
						{
							// A null Resources, a null expander or a null build result all end
							// here, reported with the id captured before expansion.
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, current_playlist_id);
						}
					}
				} 
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} 
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever the static playlist holds when this intent reaches the worker,
				// not what it held when the intent was sent.
				savePlaylist(Audio143087_PlaylistManager.getPlaylist(), playlist_intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action))
			{
			}
		}  // playlist_intent != null
	} // onHandleIntent
	
	/**
	 * This runs on the main thread while onHandleIntent may be busy on the worker, so a cancel
	 * intent takes effect immediately instead of waiting in the queue. Once set, cancelled stays
	 * true for the life of this instance.
	 */
	@Override
	public int onStartCommand(Intent playlist_intent, int flags, int startId) 
	{
		// Check if an intent was given to use to cancel pending actions.
		if ((playlist_intent != null) && ACTION_CANCEL.equals(playlist_intent.getAction()))
		{
			// Flag cancellation for intents that are still being handled.
			cancelled = true;
			
			// Cancel any file IO in progress.
			if (fileStore != null)
				fileStore.state = TaskState.CANCELLED;
			
			// Cancel any expansion in operation.
			if (expander != null)
				expander.cancel();
			
			// Stop the service.
			stopSelf();
		}
		
		// The cancel intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(playlist_intent, flags, startId);
	}

}
