/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by the intent action, and reports each outcome as a broadcast. LOAD reads a stored
 * playlist and keeps it only if it is young enough. EXPAND builds a new playlist from the
 * process-wide current playlist plus four string-array resources, and can save it afterwards. SAVE
 * writes the current playlist. Each step records its PlaylistStatus both in a field and in private
 * SharedPreferences, which the static helpers read from any context, while CANCEL is handled in
 * onStartCommand so it reaches work already running.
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

public class Audio143139_PlaylistManager extends IntentService {
	
	/**
	 * Last status this instance set; broadcastError and the PLAYLIST_NOT_LOADED broadcast copy its
	 * name into the STATUS extra, and onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Written by a CANCEL in onStartCommand on the main thread and read by the worker, hence
	 * volatile; nothing in this class sets it back to false.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Store of the latest load or save, kept in a field so onStartCommand or onDestroy can mark it
	 * cancelled while it works.
	 */
	private volatile PlaylistFileStore playlistStore;

	/**
	 * Builder of the latest EXPAND request; LOAD requests later in the same instance also check
	 * whether it was cancelled.
	 */
	private volatile PlaylistExpander expander;

	private static Playlist currentPlaylist;

	public Audio143139_PlaylistManager() {
		super("Audio143139_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

		Playlist playlist = null;

		playlistStore = new PlaylistFileStore();

		if (playlistStore != null) {
			try {
				// Taken before the read, so age counts from when the request started rather than
				// after a slow load.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (playlistStore.isCancelled() == false &&
						playlistStore.isFailed() == false) {
					long age = now - playlistStore.timestamp;
					// A max age of zero or less turns the check off. Otherwise the age must lie in
					// [0, max]: with the default 86400000 ms, a file stamped 90000000 ms ago is
					// STALE and null is returned, and a timestamp later than now gives a negative
					// age, also STALE.
					if (maxAgeMillisecs <= 0l || 
							(age >= 0 && age <= maxAgeMillisecs)) {
						playlist = playlistStore.getPlaylist(this);		
						setStatus(PlaylistStatus.FRESH);			
					} else {
						setStatus(PlaylistStatus.STALE);			
					}
				} else {
					// A store that ends cancelled lands here too, but onHandleIntent's cancel
					// check then records CANCELLED_LOADING instead.
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {			
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * These helpers read the persisted status, so any component can ask what this service last
	 * recorded without holding a reference to it.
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
	 * With no STATUS key yet stored the result is UNKNOWN; a stored name is turned back into the
	 * enum with valueOf.
	 */
	static PlaylistStatus readStatus(ContextWrapper c) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = null;
		sp = c.getSharedPreferences("com.CyleRia.AghaniNansyAjram.Audio143139.PlaylistManager", 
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
		Audio143139_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Succeeds only when both arguments are usable and save returns without an IOException; every
	 * other path, including a null or empty filename, ends as ERROR_SAVING with an ERROR broadcast
	 * naming the filename.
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
					// SAVED is stored before the broadcast, so a receiver calling readStatus sees
					// the finished state.
					setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = 
							new Intent();
					broadcastIntent.setAction("com.CyleRia.AghaniNansyAjram.Audio143139.PlaylistManager.broadcast.PLAYLIST_SAVED");		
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
	 * commit writes synchronously, so readStatus elsewhere sees the value once this returns;
	 * broadcastError reads the field, so callers set the status first.
	 */
	private void setStatus(PlaylistStatus status) {

		this.status = status;
		SharedPreferences sp = null;
		sp = getSharedPreferences("com.CyleRia.AghaniNansyAjram.Audio143139.PlaylistManager", 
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
	 * Filename and playlist id extras are added only when non-null, so receivers must allow either
	 * to be absent.
	 */
	private void broadcastError(String filename, String playlistId) {

		Intent broadcastIntent = 
				new Intent();
		broadcastIntent.setAction("com.CyleRia.AghaniNansyAjram.Audio143139.PlaylistManager.broadcast.ERROR");		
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

		// A save still in progress is left to finish; only a pending or running load is marked
		// cancelled.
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
			if ("com.CyleRia.AghaniNansyAjram.Audio143139.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME");
				// The default 86400000 ms is one day.
				long maxAgeMillisecs = intent.getLongExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);				
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// A CANCEL can arrive while the load runs; the flag, a cancelled store or a
					// cancelled expander each turn the result into CANCELLED_LOADING, even if a
					// playlist was read.
					if (!cancelled && 
							(playlistStore == null ||
							playlistStore.isCancelled() == false) &&
							(expander == null ||
							expander.isCancelled() == false)) {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = 
										new Intent();
								broadcastIntent.setAction("com.CyleRia.AghaniNansyAjram.Audio143139.PlaylistManager.broadcast.PLAYLIST_LOADED");		
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The shared playlist is replaced before sending, so receivers
								// calling getCurrentPlaylist get the loaded one.
								currentPlaylist = playlist;
								broadcastIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							Intent broadcastIntent = 
									new Intent();
							broadcastIntent.setAction("com.CyleRia.AghaniNansyAjram.Audio143139.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");		
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The STATUS extra gives the reason set by loadPlaylist, such as
							// STALE, NOT_FOUND or ERROR_LOADING.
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
			} else if ("com.CyleRia.AghaniNansyAjram.Audio143139.PlaylistManager.action.EXPAND".equals(action)) {
				// Without a template in currentPlaylist this ends as ERROR_EXPANDING, and the
				// error broadcast then carries no playlist id.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				Playlist prevPlaylist = currentPlaylist;
				String playlistId = null;
				if (prevPlaylist != null) {
					playlistId = prevPlaylist.getId();
					// The four resource ids default to 0, which is not a valid resource id;
					// getStringArray throws Resources.NotFoundException for an id it cannot find,
					// so callers supply all four.
					int filesResId = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID",0);				
					int itemTitlesResId = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID",0);				 
					int itemDescriptionsResId = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID",0);				
					int trackTypesResId = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID",0);				
					String filename = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME");
					boolean save = false;
					// A missing filename passes this test, and savePlaylist then reports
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

					// A cancel from onStartCommand during build takes precedence over any playlist
					// build returned.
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
								broadcastIntent.setAction("com.CyleRia.AghaniNansyAjram.Audio143139.PlaylistManager.broadcast.PLAYLIST_EXPANDED");		
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								broadcastIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.PLAYLIST_ID",
										playlist.getId());
								sendBroadcast(broadcastIntent);
							}
							// Saving follows the EXPANDED broadcast, so the status moves on to
							// SAVING and then to SAVED or ERROR_SAVING.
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
			} else if ("com.CyleRia.AghaniNansyAjram.Audio143139.PlaylistManager.action.SAVE".equals(action)) {
				// Writes whatever currentPlaylist holds; when nothing was loaded, expanded or set,
				// savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.CyleRia.AghaniNansyAjram.Audio143139.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}

	}

	/* Responds to explicit cancellation requests */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Runs on the main thread as each intent arrives, before the worker takes it from the
		// queue, so a CANCEL reaches the task in progress instead of waiting behind it.
		if (intent != null) {
			String action = intent.getAction();
			if ("com.CyleRia.AghaniNansyAjram.Audio143139.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf ends the service without waiting for requests still queued, which are
				// dropped. The CANCEL intent is still passed to super; onHandleIntent ignores it.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

}
