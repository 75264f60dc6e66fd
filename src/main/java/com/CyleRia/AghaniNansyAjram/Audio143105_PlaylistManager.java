/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * reporting each outcome as a broadcast and recording progress as a status name in a private
 * SharedPreferences file. The static currentPlaylist is the shared hand-off: a successful LOAD
 * sets it, EXPAND reads it and replaces it with the expanded playlist, and SAVE writes it out.
 * EXPAND and SAVE therefore need a playlist set earlier by LOAD or setCurrentPlaylist. CANCEL is
 * acted on in onStartCommand on the main thread, which flags the instance and cancels any file
 * store or expander in use, while other components poll progress through readStatus and the static
 * status helpers.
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
 *	This service can do the following 4 things:
 *	- expand a selected playlist
 * <li> - load a playlist from a file.
 * <li> - save a playlist to a file.
 * <li> - cancel the entire operation
 */
public class Audio143105_PlaylistManager extends IntentService {
	/**
	 * Preference file shared by saveStatus and readStatus; the stored status outlives the service
	 * instance, so callers can read it after the work ends.
	 */
	public static final String PREFERENCES_FILE = "com.CyleRia.AghaniNansyAjram.Audio143105.PlaylistManager";
	/**
	 * Actions handled by onHandleIntent, except CANCEL, which onStartCommand acts on before the
	 * intent is queued.
	 */
	public static final String LOAD = "com.CyleRia.AghaniNansyAjram.Audio143105.PlaylistManager.action.LOAD";
	public static final String EXPAND = "com.CyleRia.AghaniNansyAjram.Audio143105.PlaylistManager.action.EXPAND";
	public static final String SAVE = "com.CyleRia.AghaniNansyAjram.Audio143105.PlaylistManager.action.SAVE";
	public static final String CANCEL = "com.CyleRia.AghaniNansyAjram.Audio143105.PlaylistManager.action.CANCEL";
	/**
	 * Result broadcasts, each sent with CATEGORY_DEFAULT; MANAGER_ERROR carries STATUS and, when
	 * known, FILENAME or PLAYLIST_ID.
	 */
	public static final String PLAYLIST_LOADED = "com.CyleRia.AghaniNansyAjram.Audio143105.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED = "com.CyleRia.AghaniNansyAjram.Audio143105.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_EXPANDED = "com.CyleRia.AghaniNansyAjram.Audio143105.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String PLAYLIST_SAVED = "com.CyleRia.AghaniNansyAjram.Audio143105.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String MANAGER_ERROR = "com.CyleRia.AghaniNansyAjram.Audio143105.PlaylistManager.broadcast.ERROR";
	
	/**
	 * STATUS is both an extra key on broadcasts and the key under which the status name is stored
	 * in preferences.
	 */
	public static final String STATUS = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS";
	public static final String PLAYLIST_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.PLAYLIST_ID";	
	public static final String FILENAME = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME";
	/**
	 * The four resource-id extras name string arrays read by EXPAND; a missing one defaults to 0.
	 */
	public static final String FILES_RES_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID";	
	public static final String TITLES_RES_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID";	
	public static final String DESCRIPTIONS_RES_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID";	
	public static final String TRACK_TYPES_RES_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID";	
	/**
	 * Boolean extra; the expanded playlist is saved to FILENAME only when this is true and
	 * FILENAME is not the empty string.
	 */
	public static final String SAVE_AFTER_EXPANDING = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING";	
	
	/**
	 * Long extra in milliseconds; LOAD uses 86400000 (one day) when it is absent, and zero or less
	 * turns the age check off.
	 */
	public static final String MAX_AGE = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Static, so it outlives each service instance and is seen by every caller of
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	/** filePath names the file to load.
	 * maxAge is the maximum allowed age of the stored playlist in milliseconds;
	 * zero or less disables the age check.
	 * If the age is greater than maxAge (or negative) the playlist won't be loaded. 
	 */
	private Playlist loadPlaylist(String filePath, long maxAge) {
		// Stays null unless the load is neither cancelled nor failed and the age check passes; the
		// saved status records which case happened.
		Playlist p = null;
        // Kept in the field, not a local, so onStartCommand and onDestroy can cancel a load in
        // progress.
        fileStore = new PlaylistFileStore();
        if (fileStore != null) {
			try {
					// Age is measured from just before reading. Example: timestamp 1000, now 5000,
					// maxAge 3000 gives age 4000 > 3000, so STALE and null; a timestamp later than
					// now gives a negative age, also STALE.
					long now = System.currentTimeMillis();
					fileStore.load(this, filePath);
					// When the store reports cancelled but not failed, no status is saved here, so
					// it stays LOADING and onHandleIntent reports the cancellation.
					if (!fileStore.isCancelled() && !fileStore.isFailed()) {
						long age = now - fileStore.timestamp;
						if ((maxAge > 0)
								&& ((age < 0) || (age > maxAge))) { 
							saveStatus(PlaylistStatus.STALE);
						} 
						else {  // the age is acceptable.
							p = fileStore.getPlaylist(this);
				        	saveStatus(PlaylistStatus.FRESH);
						}
					}
					else if (fileStore.isFailed()) {
						saveStatus(PlaylistStatus.ERROR_LOADING);
					}
				
			} catch (FileNotFoundException e) {
				// FileNotFoundException must be caught before IOException, its superclass, or the
				// later catch would be unreachable and not compile; a missing file maps to
				// NOT_FOUND, other read errors to ERROR_LOADING.
				saveStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				saveStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return p;
	}
	
	/**
	 * Reads the persisted status rather than the instance field, so any component can call it;
	 * returns UNKNOWN when nothing is stored, and Enum.valueOf throws IllegalArgumentException if
	 * the stored string is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		if (sp != null) {
			if (sp.contains(STATUS)) {
				status = PlaylistStatus.valueOf(sp.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}
	
	/**
	 * Writes p to filePath and broadcasts PLAYLIST_SAVED with FILENAME; a null playlist, a null or
	 * empty path, or an IOException instead leaves ERROR_SAVING and sends MANAGER_ERROR.
	 */
	private void savePlaylist(Playlist p, String filePath) {
		if ((p != null) && (filePath != null) && (!"".equals(filePath))) {
			// SAVING is set before writing because onDestroy checks it and leaves a running save
			// uncancelled.
			saveStatus(PlaylistStatus.SAVING);
			fileStore = new PlaylistFileStore(p);
			if (fileStore != null) {		
				try {
					fileStore.save(this, filePath);
		        	saveStatus(PlaylistStatus.SAVED);
			        Intent intent = new Intent();
			        intent.setAction(PLAYLIST_SAVED);
			        intent.addCategory(Intent.CATEGORY_DEFAULT);
			        intent.putExtra(FILENAME, filePath);
					sendBroadcast(intent);
			        
		        	// Returning here skips the error tail below, which is reached only on bad
		        	// arguments or a failed write.
		        	return;
				} catch (IOException e1) {
					e1.printStackTrace();
				} 
			}
		}
    	saveStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(filePath, null);
	}

	/**
	 * Creates a IntentService.
	 */
	public Audio143105_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audio143105_PlaylistManager");
	}

	/**
	 * Fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread; status mirrors the last value passed to
	 * saveStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistFileStore fileStore;
	private volatile PlaylistExpander expander;	
	/**
	 * Set by a CANCEL intent and not cleared anywhere in this class, so it stays true for the rest
	 * of this instance's life.
	 */
	private volatile boolean cancelled;
	
	private void saveStatus(PlaylistStatus status) {
		// The field is set first so broadcastError, which reads the field, reports this value;
		// commit writes synchronously, so readStatus sees the value once this returns.
		this.status = status;
		SharedPreferences sp = getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString(STATUS, status.name());
				editor.commit();
			}
		}
	}

    /**
     * Sends the current status field, so callers call saveStatus first; null arguments are left
     * out of the intent.
     */
    private void broadcastError(String filePath, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(MANAGER_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STATUS, status.name());
        if (filePath != null) intent.putExtra(FILENAME, filePath);
        if (playlistId != null) intent.putExtra(PLAYLIST_ID, playlistId);
        sendBroadcast(intent);
	}
    
	/**
	 * These helpers read the persisted status, not the instance field, so they work from any
	 * component holding a ContextWrapper.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus s = readStatus(context);
		return ((s == PlaylistStatus.LOADING) || (s == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus s = readStatus(context);
		return ((s == PlaylistStatus.SAVING) || (s == PlaylistStatus.EXPANDING));
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A running save is left to finish; a pending or running load is cancelled by setting its
		// state directly.
		if (status != PlaylistStatus.SAVING) {
			if ((fileStore != null) && (fileStore.isRunning() || fileStore.isPending())) {
				fileStore.state = TaskState.CANCELLED;
			}
		}
		// The expander is cancelled whatever the status.
		if ((expander != null) && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent i) {
		if (i != null) {
			final String action = i.getAction();
			if (LOAD.equals(action)) {
				// LOADING is saved before the path is checked, so pollers see the request as
				// started.
				saveStatus(PlaylistStatus.LOADING);
				final String filePath = i.getStringExtra(FILENAME);
				long maxAge = i.getLongExtra(MAX_AGE, 86400000L); // Default = 1 day
				if ((filePath != null) && (!"".equals(filePath))) {					
					final Playlist p = loadPlaylist(filePath, maxAge);
					// The expander check also catches a cancelled expander left over from an
					// earlier EXPAND in this instance.
					if (cancelled || ((fileStore != null) && fileStore.isCancelled()) ||
							((expander != null) && expander.isCancelled())) {
		            	saveStatus(PlaylistStatus.CANCELLED_LOADING);
		            	broadcastError(filePath, null);
					}
					else if (p != null) {
						if (p != null) {
					        Intent intent = new Intent();
					        intent.setAction(PLAYLIST_LOADED);
					        intent.addCategory(Intent.CATEGORY_DEFAULT);
					        // currentPlaylist is replaced only on a successful, uncancelled load.
					        currentPlaylist = p;
					        intent.putExtra(FILENAME, filePath);
							sendBroadcast(intent);
						}
					}
					else {
				        Intent intent = new Intent();
				        intent.setAction(PLAYLIST_NOT_LOADED);
				        intent.addCategory(Intent.CATEGORY_DEFAULT);
				        // The status here is STALE, NOT_FOUND or ERROR_LOADING.
				        intent.putExtra(STATUS, status.name()); // Status as left by loadPlaylist
				        intent.putExtra(FILENAME, filePath);
				        sendBroadcast(intent);
					}
				}
				else {
		        	// Reached when FILENAME is null or empty.
		        	saveStatus(PlaylistStatus.ERROR_LOADING);
	            	broadcastError(filePath, null);
				}
			} else if (EXPAND.equals(action)) {
				saveStatus(PlaylistStatus.EXPANDING);
				// p0 is read once, so later changes to currentPlaylist do not affect this request.
				final Playlist p0 = currentPlaylist;
				Playlist p = null;
				if (p0 != null) {
					final String playlistId = p0.getId();
					final boolean saveAfterExpanding;
					// Each id must name a string-array resource; Resources.getStringArray throws
					// NotFoundException otherwise, including for the default 0, and nothing here
					// catches it.
					final int filesResId = i.getIntExtra(FILES_RES_ID, 0); // Integer id of an array of files
					final int titlesResId = i.getIntExtra(TITLES_RES_ID, 0); // Integer id of an array of titles
					final int descriptionsResId = i.getIntExtra(DESCRIPTIONS_RES_ID, 0); // Integer id of an array of descriptions
					final int trackTypesResId = i.getIntExtra(TRACK_TYPES_RES_ID, 0); // Integer id of an array of track type ids
					final String filePath = i.getStringExtra(FILENAME); // The file where this playlist will be stored.
					// "".equals(null) is false, so with SAVE_AFTER_EXPANDING true and no FILENAME
					// this still sets the flag; savePlaylist then rejects the null path with
					// ERROR_SAVING.
					if ((!"".equals(filePath)) && (i.getBooleanExtra(SAVE_AFTER_EXPANDING, false)))
						saveAfterExpanding = true;
					else
						saveAfterExpanding = false;
					// A CANCEL received before this point stops the request before any resources
					// are read.
					if (cancelled) {
		            	saveStatus(PlaylistStatus.CANCELLED_EXPANDING);
		            	broadcastError(null, p0.getId());
		            	return;
					}
					else if (p0 != null) {		
						final Resources r = getResources();			
						if (r != null) {
							// Stored in the field so CANCEL or onDestroy can cancel the build.
							expander = new PlaylistExpander(p0.getId(), p0.getFolder());
							if (expander != null) {
								final String[] fileIds = r.getStringArray(filesResId);
								final String[] titles = r.getStringArray(titlesResId);
								final String[] descriptions = r.getStringArray(descriptionsResId);
								final String[] trackTypes = r.getStringArray(trackTypesResId);
								// The expanded playlist keeps p0's activity name, load mode,
								// playlist mode and repeat mode and takes its tracks from the four
								// arrays.
								p = expander.setActivityName(p0.getActivityName())
										.setLoadMode(p0.getLoadMode())
										.setPlaylistMode(p0.getPlaylistMode())
										.setRepeatMode(p0.getRepeatMode())
										.addTracks(fileIds, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// A cancellation during the build wins over any result it returned.
					if ((expander != null) && (expander.isCancelled())) {
		            	saveStatus(PlaylistStatus.CANCELLED_EXPANDING);
		            	broadcastError(null, playlistId);
					}
					else if (p != null) {
			        	saveStatus(PlaylistStatus.EXPANDED);
						if (p != null) {
					        Intent intent = new Intent();
					        intent.setAction(PLAYLIST_EXPANDED);
					        intent.addCategory(Intent.CATEGORY_DEFAULT);
					        // The expanded playlist replaces currentPlaylist before any save, so a
					        // later SAVE writes the expanded version.
					        currentPlaylist = p;
					        intent.putExtra(PLAYLIST_ID, p.getId());
							sendBroadcast(intent);
						}
						// Runs after the PLAYLIST_EXPANDED broadcast; status then moves to SAVING
						// and on to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(p, filePath);
						}
					}
					else {
		            	saveStatus(PlaylistStatus.ERROR_EXPANDING);
		            	broadcastError(null, playlistId);
					}
				}
				else {
	            	// No current playlist, so the error carries neither FILENAME nor PLAYLIST_ID.
	            	saveStatus(PlaylistStatus.ERROR_EXPANDING);
	            	broadcastError(null, null);
				}
			} else if (SAVE.equals(action)) {
				saveStatus(PlaylistStatus.SAVING);
				// A null currentPlaylist or a missing FILENAME ends in ERROR_SAVING and
				// MANAGER_ERROR.
				savePlaylist(currentPlaylist, i.getStringExtra(FILENAME));
			} else if (CANCEL.equals(action)) {
				// Handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each start request arrives, so CANCEL takes effect while the
		// worker is still busy; super still queues the intent, and onHandleIntent ignores it.
		if ((intent != null) && (CANCEL.equals(intent.getAction()))) {
			cancelled = true;
			if (fileStore != null) {
				// The load is cancelled by writing its state field directly.
				fileStore.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf(); // Schedule this service for shut down
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
