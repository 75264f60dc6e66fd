/*
 * Handles playlist work on the worker thread of an IntentService, one queued intent at a time. A
 * LOAD action reads a playlist file and accepts it when its timestamp is within a maximum age,
 * EXPAND fills out the current playlist with tracks from four string-array resources, and SAVE
 * writes the current playlist out. Every outcome is written as a status to a private preference
 * file and announced by a broadcast, and the static queries read that stored status back. The
 * static currentPlaylist carries data between jobs, so LOAD or setCurrentPlaylist has to come
 * before EXPAND or SAVE. A CANCEL start command sets flags on the main thread that the worker
 * checks between steps.
 */
package com.CyleRia.AghaniNansyAjram;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio143089_PlaylistManager extends IntentService {
	/**
	 * IntentService names its worker thread with this string.
	 */
	public Audio143089_PlaylistManager () { super("Audio143089_PlaylistManager"); }

	// Static accessors
	static Playlist getCurrentPlaylist()                               { return(currentPlaylist); }

	// Private member variables
	private volatile PlaylistStatus    status      = PlaylistStatus.UNKNOWN;
	/**
	 * Volatile because the main thread cancels it in onStartCommand and onDestroy while the worker
	 * may be using it.
	 */
	private volatile PlaylistFileStore store       = null;
	private volatile PlaylistExpander  expander    = null;
	/**
	 * Only onStartCommand sets it, and nothing resets it within this instance.
	 */
	private volatile boolean           cancelled   = false;
	 		 /**
	 		  * Static template and result holder shared by all intents and by other classes in the
	 		  * package.
	 		  */
	 		 private static Playlist   currentPlaylist;
	
	// Private methods
	private Playlist loadPlaylist (String filename, long maxAgeMillis) {
		// Returned as null unless the file loads, is not cancelled or failed, and passes the age
		// test.
		Playlist playlist = null;

		// Each load gets its own store, which becomes the one a cancel acts on.
		store = new PlaylistFileStore();
		if (store != null) {
			try {
				long now = System.currentTimeMillis();

				store.load(this, filename);
				if (!store.isCancelled() && !store.isFailed()) {
					// The time is taken before load(). A negative age, meaning timestamp is in the
					// future, counts as stale.
					long age = now - store.timestamp;

					// Example: maxAgeMillis 3600000 and a file written 1800000 ms before now gives
					// age 1800000, so the playlist is read and the status is FRESH; maxAgeMillis 0
					// accepts any age.
					if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else { setStatus(PlaylistStatus.STALE); }
				}
				else if (store.isFailed()) { setStatus(PlaylistStatus.ERROR_LOADING); }
			}
			catch (FileNotFoundException ex) { setStatus(PlaylistStatus.NOT_FOUND); }
			catch (IOException           ex) { ex.printStackTrace(); setStatus(PlaylistStatus.ERROR_LOADING); }
		}

		return (playlist);
	}
	
	/**
	 * Static so callers outside the service can learn its state from preferences; without a stored
	 * STATUS key it reports UNKNOWN.
	 */
	static PlaylistStatus getStoredStatus (ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
			"com.CyleRia.AghaniNansyAjram.Audio143089.PlaylistManager",
			MODE_PRIVATE
		);

		if (prefs != null && prefs.contains("STATUS")) {
			// An unrecognised stored name makes valueOf throw IllegalArgumentException.
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return (status);
	}	
	
	/**
	 * Supplies a playlist directly, as the template for EXPAND or the input for SAVE.
	 */
	static void setCurrentPlaylist (Playlist currentPlaylist)
	 	{ Audio143089_PlaylistManager.currentPlaylist = currentPlaylist; }	

	/**
	 * Either broadcasts PLAYLIST_SAVED with the filename or stores ERROR_SAVING and broadcasts
	 * ERROR.
	 */
	private void savePlaylist (Playlist playlist, String filename) {
		boolean savedSuccessfully = false;

		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			store = new PlaylistFileStore(playlist);
			if (store != null) {
				try {
					store.save(this, filename);
					savedSuccessfully = true;
					// Stored before the broadcast goes out, so a receiver that queries the status
					// sees SAVED.
					setStatus(PlaylistStatus.SAVED);

					{ // Broadcast PLAYLIST_SAVED
						Intent intent = new Intent();

						intent.setAction(
							"com.CyleRia.AghaniNansyAjram.Audio143089.PlaylistManager.broadcast."
							+ "PLAYLIST_SAVED"
						);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.putExtra(
							"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME",
							filename
						);
						sendBroadcast(intent);
					}					
				}
				catch (IOException ex) { ex.printStackTrace(); }
			}
		}

		// Covers a null playlist, a null or empty filename and an IOException from save(); the
		// filename in the ERROR broadcast is left out when null.
		if (!savedSuccessfully) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Updates both the field and the stored copy, so the worker and the static queries agree.
	 */
	private void setStatus (PlaylistStatus status) {
		this.status = status;

		SharedPreferences prefs = getSharedPreferences(
			"com.CyleRia.AghaniNansyAjram.Audio143089.PlaylistManager", MODE_PRIVATE
		);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit blocks until the write is done, so the stored status is current before
				// any broadcast that follows.
				editor.commit();
			}
		}
	}
	
	/**
	 * The STATUS extra comes from the field, so callers set the status first.
	 */
	private void broadcastError (String filename, String playlistId) {
		Intent intent = new Intent();

		intent.setAction(
			"com.CyleRia.AghaniNansyAjram.Audio143089.PlaylistManager.broadcast.ERROR"
		);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(
			"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS", status.name()
		);
		if (filename != null) {
			intent.putExtra(
				"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", filename
			);
		}
		if (playlistId != null) {
			intent.putExtra(
				"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.PLAYLIST_ID", playlistId
			);
		}

		sendBroadcast(intent);
	}
	
	// Static status queries
	static boolean isExpanding (ContextWrapper context)
		{ return(getStoredStatus(context) == PlaylistStatus.EXPANDING); }

	/**
	 * Reads preferences, so the answer survives the service stopping.
	 */
	static boolean isLoadingOrExpanding (ContextWrapper context) {
		PlaylistStatus status = getStoredStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding (ContextWrapper context) {
		PlaylistStatus status = getStoredStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}	

	// Android lifecycle methods
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// While status is SAVING the store is left untouched; otherwise a running or pending store
		// is marked CANCELLED.
		if (status != PlaylistStatus.SAVING && store != null
			&& (store.isRunning() || store.isPending()))
		{ store.state = TaskState.CANCELLED; }

		// Cancels an expansion still running or waiting when the service is destroyed.
		if (expander != null && (expander.isRunning() || expander.isPending()))
			{ expander.cancel(); }

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent (Intent intent) {
		if (intent == null) return;

		String action = intent.getAction();

		/* Check if an attempt is being made to (re)load the playlist */
		if ("com.CyleRia.AghaniNansyAjram.Audio143089.PlaylistManager.action.LOAD".equals(action)) {
			// Stored at once so isLoadingOrExpanding is true while the file is read.
			setStatus(PlaylistStatus.LOADING);
			String filename =
				intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME");
			// Defaults to 86400000 ms, one day.
			long maxAgeMillis = intent.getLongExtra(
				"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS",
				86400000L
			);

			if (filename != null && !"".equals(filename)) {
				/* Check if a playlist file is already stored ... */
				Playlist storedPlaylist = loadPlaylist(filename, maxAgeMillis);

				// Any cancel flag wins over a loaded playlist, which is then not made current.
				if (cancelled || (store != null && store.isCancelled())
					|| (expander != null && expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				/* If so, and if it's new enough ... */
				else if (storedPlaylist != null) {
					/* ... then maintain copy of this */
					if (storedPlaylist != null) {
						{ // Broadcast PLAYLIST_LOADED
							Intent loadedIntent = new Intent();

							loadedIntent.setAction(
								"com.CyleRia.AghaniNansyAjram.Audio143089.PlaylistManager.broadcast."
								+ "PLAYLIST_LOADED"
							);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// Made current before broadcasting, so receivers can read it straight
							// away.
							Audio143089_PlaylistManager.currentPlaylist = storedPlaylist;
							loadedIntent.putExtra(
								"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME",
								filename
							);

							sendBroadcast(loadedIntent);
						}
					}
				}
				/* Otherwise, assume there's no suitable (saved) playlist ... */
				else {
					{ // Broadcast PLAYLIST_NOT_LOADED
						Intent notLoadedIntent = new Intent();

						notLoadedIntent.setAction(
							"com.CyleRia.AghaniNansyAjram.Audio143089.PlaylistManager.broadcast."
							+ "PLAYLIST_NOT_LOADED"
						);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// This carries STALE, NOT_FOUND or ERROR_LOADING.
						notLoadedIntent.putExtra(
							"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS",
							status.name()
						);
						notLoadedIntent.putExtra(
							"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME",
							filename
						);

						sendBroadcast(notLoadedIntent);
					}
				}
			}
			/* If the filename is empty, that's a serious error */
			else {
				// Null or empty filename: nothing is read.
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
		}
		/* Otherwise, check if an attempt is being made to expand the playlist */
		else if ("com.CyleRia.AghaniNansyAjram.Audio143089.PlaylistManager.action.EXPAND".equals(action))
		{
			// Stored before the template check, so even a missing template passes through
			// EXPANDING.
			setStatus(PlaylistStatus.EXPANDING);

			// Used as the template whose id, folder and modes seed the expander.
			Playlist localPlaylist = getCurrentPlaylist();
			if (localPlaylist != null) {
				String playlistId = localPlaylist.getId();
				int filesResId =
					intent.getIntExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResId =
					intent.getIntExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsResId =
					intent.getIntExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesResId =
					intent.getIntExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				String filename =
					intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME");
				// An empty filename disables saving; a null one still reads the extra, and saving
				// then fails with ERROR_SAVING.
				boolean saveAfterExpanding = ("".equals(filename)) ? false :
					intent.getBooleanExtra(
						"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
						false
					);

				Playlist playlist = null;
				// A cancel received before this check ends the job with no resource reads.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, localPlaylist.getId());
					return;
				}
				/* If the "template" playlist instance exists ... */
				else if (localPlaylist != null) {
					Resources res = getResources();

					if (res != null) {
						// seed the expander with the template's id and folder
						expander = new PlaylistExpander(localPlaylist.getId(), localPlaylist.getFolder());
						if (expander != null) {
							// Each id must name a string-array resource; a missing extra gives 0,
							// and getStringArray throws Resources.NotFoundException for it.
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);

							// Expand the "template" playlist with all tracks listed in the
							// array resource(s)
							playlist =
								expander
									.setActivityName(localPlaylist.getActivityName())
									.setLoadMode(localPlaylist.getLoadMode())
									.setPlaylistMode(localPlaylist.getPlaylistMode())
									.setRepeatMode(localPlaylist.getRepeatMode())
									.addTracks(files, titles, descriptions, trackTypes)
									.build()
							;
						}
					}
				}

				// Checked before the built playlist, so a cancel during build reports
				// CANCELLED_EXPANDING.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);

					if (playlist != null) {
					   { // Broadcast PLAYLIST_EXPANDED
						Intent expandedIntent = new Intent();

						expandedIntent.setAction(
						"com.CyleRia.AghaniNansyAjram.Audio143089.PlaylistManager.broadcast."
						+ "PLAYLIST_EXPANDED"
						);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// The result replaces the template, so a later SAVE writes the expanded
						// playlist.
						Audio143089_PlaylistManager.currentPlaylist = playlist;
						expandedIntent.putExtra(
						"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.PLAYLIST_ID", playlist.getId()
						);

						sendBroadcast(expandedIntent);
				   		}
					}

					// Save runs only after the EXPANDED broadcast and only when saveAfterExpanding
					// is true.
					if (saveAfterExpanding)
						{ savePlaylist(playlist, filename); }
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			/* Without a "template" playlist there's nothing to expand */
			else {
				// No template: the ERROR broadcast carries no filename or playlist id.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		}
		/* Otherwise, check if an attempt is being made to store a playlist file ... */
		else if ("com.CyleRia.AghaniNansyAjram.Audio143089.PlaylistManager.action.SAVE".equals(action)) {
			// Stored here as well, since savePlaylist sets SAVING itself only for valid input.
			setStatus(PlaylistStatus.SAVING);

			Playlist playlist =
				getCurrentPlaylist();
			String  filename =
				intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME");

			// Writes whatever playlist is current when this intent is handled.
			savePlaylist(playlist, filename);
		}
		/* Otherwise, maybe the Intent is to cancel any loading and/or expansion? */
		else if ("com.CyleRia.AghaniNansyAjram.Audio143089.PlaylistManager.action.CANCEL".equals(action))
			{}
	}
	
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		// Runs on the main thread as soon as the intent arrives, so a CANCEL can reach a job
		// already running on the worker; the intent is still queued through super.
		if (intent != null &&
			"com.CyleRia.AghaniNansyAjram.Audio143089.PlaylistManager.action.CANCEL".equals(intent.getAction()))
		{
			// The worker's LOAD and EXPAND handlers read this volatile flag between steps.
			cancelled = true;

			if (store != null)
				{ store.state = TaskState.CANCELLED; }
			if (expander != null)
				{ expander.cancel(); }

			stopSelf();           // Cause onDestroy() to be called
		}

		return (super.onStartCommand(intent, flags, startId));
	}
}
