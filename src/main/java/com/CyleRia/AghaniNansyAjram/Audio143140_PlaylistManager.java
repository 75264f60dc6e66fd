/*
 * Serves queued LOAD, EXPAND and SAVE intents in order on the IntentService worker thread and
 * announces each result with a broadcast. LOAD accepts a stored playlist only if its timestamp is
 * within the allowed age. EXPAND uses the process-wide current playlist as a template, fills it
 * with tracks from four string-array resources, and can save the result. SAVE writes the current
 * playlist to a file. Each status change goes to a volatile field and to private SharedPreferences
 * for the static query helpers, while CANCEL acts in onStartCommand on work already running.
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

public class Audio143140_PlaylistManager extends IntentService {
	
	/**
	 * Most recent status; its name becomes the STATUS extra of error and PLAYLIST_NOT_LOADED
	 * broadcasts, and onDestroy reads it from the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set only by a CANCEL in onStartCommand on the main thread and checked by the worker, hence
	 * volatile; it stays true for the rest of this instance.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Holds the store of the current load or save, so a cancel from another thread can mark it.
	 */
	private volatile PlaylistFileStore playlistStore;

	/**
	 * Most recent expander; LOAD requests later in this instance also treat a cancelled expander
	 * as a cancel.
	 */
	private volatile PlaylistExpander expander;

	private static Playlist currentPlaylist;

	public Audio143140_PlaylistManager() {
		super("Audio143140_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

		Playlist playlist = null;

		playlistStore = new PlaylistFileStore();

		if (playlistStore != null) {
			try {
				// Read before loading, so the age is measured from the start of the request.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (playlistStore.isCancelled() == false &&
						playlistStore.isFailed() == false) {
					long age = now - playlistStore.timestamp;
					// Zero or less disables the age test. Otherwise 0 <= age <= max must hold:
					// with max 86400000 ms, a file 3600000 ms old is FRESH and returned, one
					// 90000000 ms old is STALE and gives null, and a future timestamp gives a
					// negative age and is STALE.
					if (maxAgeMillisecs <= 0l || 
							(age >= 0 && age <= maxAgeMillisecs)) {
						playlist = playlistStore.getPlaylist(this);		
						setStatus(PlaylistStatus.FRESH);			
					} else {
						setStatus(PlaylistStatus.STALE);			
					}
				} else if (playlistStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {			
				// A missing file gives NOT_FOUND, not ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * The query helpers read the persisted status, so they work from any context without a
	 * reference to this service.
	 */
	static boolean isExpanding(ContextWrapper c) {

		boolean isExpanding = false;
		PlaylistStatus status = readStatus(c);
		if (status == PlaylistStatus.EXPANDING) {
			isExpanding = true;
		}
		return isExpanding;
	}

	static boolean isLoadingOrExpanding(ContextWrapper c) {

		boolean isLoadingOrExpanding = false;
		PlaylistStatus status = readStatus(c);
		if (status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING) {
			isLoadingOrExpanding = true;
		}
		return isLoadingOrExpanding;
	}

	static boolean isSavingOrExpanding(ContextWrapper c) {

		boolean isSavingOrExpanding = false;
		PlaylistStatus status = readStatus(c);
		if (status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING) {
			isSavingOrExpanding = true;
		}
		return isSavingOrExpanding;
	}

	/**
	 * UNKNOWN when the STATUS key was never written; otherwise the stored enum name is parsed back
	 * with valueOf.
	 */
	static PlaylistStatus readStatus(ContextWrapper c) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = null;
		sp = c.getSharedPreferences("com.CyleRia.AghaniNansyAjram.Audio143140.PlaylistManager", 
				Context.MODE_PRIVATE);
		if (sp != null &&
				sp.contains("STATUS")) {
			String statusStr = sp.getString("STATUS", 
					PlaylistStatus.UNKNOWN.name());				
			status = PlaylistStatus.valueOf(statusStr);
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audio143140_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Only a non-null playlist with a non-empty filename whose save completes without an
	 * IOException counts as success; all other paths set ERROR_SAVING and broadcast an error
	 * carrying the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		boolean success = false;

		if (playlist != null &&
				filename != null &&
				!"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistFileStore(playlist);
			if (playlistStore != null) {
				try {
					playlistStore.save(this, filename);
					success = true;
					// Stored before broadcasting, so receivers that call readStatus see SAVED.
					setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = 
							new Intent();
					broadcastIntent.setAction("com.CyleRia.AghaniNansyAjram.Audio143140.PlaylistManager.broadcast.PLAYLIST_SAVED");		
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", 
							filename);
					sendBroadcast(broadcastIntent);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (success == false) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * commit is synchronous, so the new value is visible to readStatus when this returns;
	 * broadcasts that read the status field must come after it.
	 */
	private void setStatus(PlaylistStatus status) {

		this.status = status;
		SharedPreferences sp = null;
		sp = getSharedPreferences("com.CyleRia.AghaniNansyAjram.Audio143140.PlaylistManager", 
				Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("STATUS", 
						status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Optional extras are added only when non-null, so either can be missing for receivers.
	 */
	private void broadcastError(String filename, String playlistId) {

		Intent broadcastIntent = 
				new Intent();
		broadcastIntent.setAction("com.CyleRia.AghaniNansyAjram.Audio143140.PlaylistManager.broadcast.ERROR");		
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	@Override
	public void onCreate() {

		super.onCreate();
	}

	@Override
	public void onDestroy() {

		// A running save is allowed to complete; a pending or running load is marked cancelled.
		if (status != PlaylistStatus.SAVING &&
				playlistStore != null &&
				(playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = TaskState.CANCELLED;
		}
		if (expander != null &&
				(expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			String action = intent.getAction();
			if ("com.CyleRia.AghaniNansyAjram.Audio143140.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME");
				// Default max age of 86400000 ms equals one day.
				long maxAgeMillisecs = intent.getLongExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);				
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Any of the cancel flag, a cancelled store or a cancelled expander makes this
					// CANCELLED_LOADING, even if a playlist came back.
					if (!cancelled && 
							(playlistStore == null ||
							playlistStore.isCancelled() == false) &&
							(expander == null ||
							expander.isCancelled() == false)) {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = 
										new Intent();
								broadcastIntent.setAction("com.CyleRia.AghaniNansyAjram.Audio143140.PlaylistManager.broadcast.PLAYLIST_LOADED");		
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before sending, so receivers calling getCurrentPlaylist see
								// the new playlist.
								currentPlaylist = playlist;
								broadcastIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							Intent broadcastIntent = 
									new Intent();
							broadcastIntent.setAction("com.CyleRia.AghaniNansyAjram.Audio143140.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");		
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the reason loadPlaylist recorded, such as STALE, NOT_FOUND
							// or ERROR_LOADING.
							broadcastIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.CyleRia.AghaniNansyAjram.Audio143140.PlaylistManager.action.EXPAND".equals(action)) {
				// Needs a template in currentPlaylist; if there is none, the result is
				// ERROR_EXPANDING with no playlist id in the error broadcast.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				Playlist prevPlaylist = currentPlaylist;
				String playlistId = null;
				if (prevPlaylist != null) {
					playlistId = prevPlaylist.getId();
					// Each id defaults to 0, which is not a valid resource id; getStringArray
					// throws Resources.NotFoundException for an id it cannot find, so all four
					// must be passed.
					int filesResId = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID",0);				
					int itemTitlesResId = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID",0);				 
					int itemDescriptionsResId = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID",0);				
					int trackTypesResId = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID",0);				
					String filename = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME");
					boolean save = false;
					// A null filename also passes here, and savePlaylist then records
					// ERROR_SAVING.
					if (!"".equals(filename)) {
						save = intent.getBooleanExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, prevPlaylist.getId());
						return;
					} else {
						if (prevPlaylist != null) {
							Resources res = getResources();
							if (res != null) {
								expander = 
										new PlaylistExpander(prevPlaylist.getId(),
												prevPlaylist.getFolder());
								if (expander != null) {
									String[] files = res.getStringArray(filesResId);
									String[] itemTitles = res.getStringArray(itemTitlesResId);
									String[] itemDescriptions = res.getStringArray(itemDescriptionsResId);	
									String[] trackTypes = res.getStringArray(trackTypesResId);
									// The template's owner, load mode, playlist mode and repeat
									// mode are kept, and the tracks come from the resource arrays.
									playlist = expander.setActivityName(prevPlaylist.getActivityName()).setLoadMode(prevPlaylist.getLoadMode()).setPlaylistMode(prevPlaylist.getPlaylistMode()).setRepeatMode(prevPlaylist.getRepeatMode()).addTracks(files,itemTitles,itemDescriptions,trackTypes).build();						
								}
							}
						}
					}

					// Cancellation during build overrides any playlist that build produced.
					if (expander != null &&
							expander.isCancelled() == true) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);	
							if (playlist != null) {
								Intent broadcastIntent = 
										new Intent();
								broadcastIntent.setAction("com.CyleRia.AghaniNansyAjram.Audio143140.PlaylistManager.broadcast.PLAYLIST_EXPANDED");		
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								broadcastIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.PLAYLIST_ID",
										playlist.getId());
								sendBroadcast(broadcastIntent);
							}
							// Runs after the EXPANDED broadcast; the status then becomes SAVING
							// and finally SAVED or ERROR_SAVING.
							if (save) {
								savePlaylist(playlist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if ("com.CyleRia.AghaniNansyAjram.Audio143140.PlaylistManager.action.SAVE".equals(action)) {
				// Saves whatever currentPlaylist holds; with none, the result is ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.CyleRia.AghaniNansyAjram.Audio143140.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}

	}

	/* Responds to explicit cancellation requests */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Called on the main thread for every incoming intent before it is queued, so a CANCEL
		// acts on the task now running instead of waiting its turn.
		if (intent != null) {
			String action = intent.getAction();
			if ("com.CyleRia.AghaniNansyAjram.Audio143140.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Ends the service right away; intents still waiting in the queue are not handled.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

}
