/*
 * Handles three queued jobs on an IntentService worker thread. LOAD reads a playlist file and
 * accepts it only if its timestamp is within a maximum age, EXPAND rebuilds the current playlist
 * with tracks taken from four string-array resources, and SAVE writes the current playlist to a
 * named file. The static currentPlaylist links them, so LOAD or setCurrentPlaylist must run before
 * EXPAND, and EXPAND must run before a SAVE meant to store the expanded tracks. Each step commits
 * a PlaylistStatus to private SharedPreferences for the static readStatus checks and ends with a
 * broadcast naming the outcome. CANCEL is handled on arrival in onStartCommand by flagging the
 * instance and cancelling the current store and expander.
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

public class Audio143094_PlaylistManager extends IntentService {
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Refers to the store of the latest load or save and is not cleared when that job ends, so
	 * CANCEL and onDestroy act on whichever store ran last.
	 */
	private volatile PlaylistFileStore storage;
	/**
	 * Likewise keeps the latest EXPAND's expander; LOAD's cancel test also reads it.
	 */
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	private static Playlist currentPlaylist;

	public Audio143094_PlaylistManager() {
		super("Audio143094_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audio143094_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(
				"com.CyleRia.AghaniNansyAjram.Audio143094.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains("STATUS")) {
			String statusString = sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusString);
		}
		return status;
	}

	/**
	 * Each of these helpers compares one readStatus result; for example a stored SAVED or FRESH
	 * makes all three return false.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		boolean loadingOrExpanding = false;
		PlaylistStatus status = readStatus(contextWrapper);
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
			loadingOrExpanding = true;
		}
		return loadingOrExpanding;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		boolean expanding = false;
		PlaylistStatus status = readStatus(contextWrapper);
		if (status == PlaylistStatus.EXPANDING) {
			expanding = true;
		}
		return expanding;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		boolean savingOrExpanding = false;
		PlaylistStatus status = readStatus(contextWrapper);
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
			savingOrExpanding = true;
		}
		return savingOrExpanding;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Only when the status is not SAVING is a pending or running store marked cancelled, so a
		// write in progress is not interrupted by teardown.
		if (this.status != PlaylistStatus.SAVING) {
            if (this.storage != null && (this.storage.isPending() || this.storage.isRunning())) {
				this.storage.state = TaskState.CANCELLED;
			}
		}
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "com.CyleRia.AghaniNansyAjram.Audio143094.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			this.cancelled = true;
			if (this.storage != null) {
				this.storage.state = TaskState.CANCELLED;
			}
			if (this.expander != null) {
				this.expander.cancel();
			}
			// stopSelf leads to onDestroy, which cancels the expander and any store that is not
			// saving.
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.CyleRia.AghaniNansyAjram.Audio143094.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is committed before the filename check, so readers see the job start
				// even when it fails at once; a null filename is left out of the error broadcast,
				// while an empty one is sent as is.
				this.setStatus(PlaylistStatus.LOADING);
				Playlist playlist = null;
				String filename = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME");
				// default maximum age: one day
				long maxAge = intent.getLongExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				if (filename == null || "".equals(filename)) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxAge);
					// A CANCEL at any time up to here turns the result into CANCELLED_LOADING and
					// the error broadcast, replacing STALE, FRESH, NOT_FOUND or ERROR_LOADING.
					if (this.cancelled || (this.storage != null && this.storage.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent expandPlaylistIntent = new Intent();
							expandPlaylistIntent.setAction("com.CyleRia.AghaniNansyAjram.Audio143094.PlaylistManager.broadcast.PLAYLIST_LOADED");
							expandPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is only replaced on success, before the broadcast,
							// so receivers reading getCurrentPlaylist get this playlist.
							Audio143094_PlaylistManager.currentPlaylist = playlist;
							expandPlaylistIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", filename);
							this.sendBroadcast(expandPlaylistIntent);
						}
					} else {
						Intent expandPlaylistIntent = new Intent();
						expandPlaylistIntent.setAction("com.CyleRia.AghaniNansyAjram.Audio143094.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						expandPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status carried here is STALE, NOT_FOUND or ERROR_LOADING.
						expandPlaylistIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS", this.status.name());
						expandPlaylistIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", filename);
						this.sendBroadcast(expandPlaylistIntent);
					}
				}
			} else if ("com.CyleRia.AghaniNansyAjram.Audio143094.PlaylistManager.action.EXPAND".equals(action)) {
				Playlist expandedPlaylist = null;
				this.setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = com.CyleRia.AghaniNansyAjram.Audio143094_PlaylistManager.currentPlaylist;
				String playlistId = null;
				int filesArrayId = 0;
				int titlesArrayId = 0;
				int descriptionsArrayId = 0;
				int tracktypesArrayId = 0;
				String filename = "";
				boolean savePlaylist = false;
				if (playlist != null) {
					playlistId = playlist.getId();

					// Each resource id defaults to 0 when its extra is missing; none is read
					// unless a current playlist exists.
					filesArrayId = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesArrayId = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionsArrayId = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					tracktypesArrayId = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME");
					if (!"".equals(filename)) {
						savePlaylist = intent.getBooleanExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
								false);
					}

					// Cancellation seen here returns before any resource is read, with the current
					// playlist's id in the error broadcast.
					if (this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlist.getId());
						return;
					} else {
						if (playlist != null) {
							Resources resources = getResources();
                            if (resources != null) {
								this.expander = new PlaylistExpander(playlist.getId(), playlist.getFolder());
								if (this.expander != null) {
									String[] fileUrls = resources.getStringArray(filesArrayId);
									String[] trackTitles = resources.getStringArray(titlesArrayId);
									String[] trackDescriptions = resources.getStringArray(descriptionsArrayId);
									String[] trackTypes = resources.getStringArray(tracktypesArrayId);
									// Builds a new playlist that copies the id, folder, activity
									// name and load, playlist and repeat modes of the current one
									// and takes its tracks from the four arrays.
									expandedPlaylist = this.expander.setActivityName(playlist.getActivityName()).setLoadMode(playlist.getLoadMode())
											.setPlaylistMode(playlist.getPlaylistMode()).setRepeatMode(playlist.getRepeatMode())
											.addTracks(fileUrls, trackTitles, trackDescriptions, trackTypes).build();
								}
							}
						}
					}
				}
				// The expander's cancelled state outranks the result; a null result without
				// cancellation, including a null currentPlaylist or null resources, ends as
				// ERROR_EXPANDING.
				if (playlist != null && this.expander != null && this.expander.isCancelled()) {
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, playlistId);
				} else if (expandedPlaylist != null) {
					this.setStatus(PlaylistStatus.EXPANDED);
					if (expandedPlaylist != null) {
						Intent expandPlaylistIntent = new Intent();
						expandPlaylistIntent.setAction("com.CyleRia.AghaniNansyAjram.Audio143094.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						expandPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replacing currentPlaylist before broadcasting means receivers and a
						// later SAVE get the expanded tracks.
						com.CyleRia.AghaniNansyAjram.Audio143094_PlaylistManager.currentPlaylist = expandedPlaylist;
						expandPlaylistIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
						this.sendBroadcast(expandPlaylistIntent);
					}
					// write playlist to file
					if (savePlaylist) {
						this.savePlaylist(expandedPlaylist, filename);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, playlistId);
				}
			} else if ("com.CyleRia.AghaniNansyAjram.Audio143094.PlaylistManager.action.SAVE".equals(action)) {
				// The status goes to SAVING here even when savePlaylist will reject a null
				// playlist or empty filename and switch to ERROR_SAVING.
				this.setStatus(PlaylistStatus.SAVING);
				Playlist playlist = com.CyleRia.AghaniNansyAjram.Audio143094_PlaylistManager.currentPlaylist;
				String filename = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME");
				this.savePlaylist(playlist, filename);
			} else if ("com.CyleRia.AghaniNansyAjram.Audio143094.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Keeps the field and the preference in step; commit is synchronous, so the stored value is
	 * visible to readStatus when this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sharedPrefs = this.getSharedPreferences(
				"com.CyleRia.AghaniNansyAjram.Audio143094.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * A null playlist or a null or empty filename fails at once with ERROR_SAVING; otherwise
	 * success sends PLAYLIST_SAVED with the filename, and an IOException sends ERROR with it.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			this.setStatus(PlaylistStatus.SAVING);
			this.storage = new PlaylistFileStore(playlist);
			if (this.storage != null) {
				try {
					this.storage.save(this, filename);
					this.setStatus(PlaylistStatus.SAVED);
					Intent savedPlaylistIntent = new Intent();
					savedPlaylistIntent
							.setAction("com.CyleRia.AghaniNansyAjram.Audio143094.PlaylistManager.broadcast.PLAYLIST_SAVED");
					savedPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
					savedPlaylistIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", filename);
					this.sendBroadcast(savedPlaylistIntent);
				} catch (IOException e) {
					e.printStackTrace();
					this.setStatus(PlaylistStatus.ERROR_SAVING);
					this.broadcastError(filename, null);
				}
			}
		} else {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.CyleRia.AghaniNansyAjram.Audio143094.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Because STATUS comes from the field, the failure status must be set before this call, as
		// every caller does.
		errorIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS", this.status.name());
		if (filename != null) {
			errorIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		this.sendBroadcast(errorIntent);
	}

	/**
	 * Returns non-null only for a finished, non-failed load that is fresh enough; otherwise the
	 * status explains the null, except after a cancel, where it stays LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		this.storage = new PlaylistFileStore();
		if (this.storage != null) {
			try {
				long now = System.currentTimeMillis();
				this.storage.load(this, filename);
				// On cancel, null is returned and the status is left unchanged. On failure, null is
				// returned with ERROR_LOADING.
				if (!this.storage.isCancelled() && !this.storage.isFailed()) {
					long age = now - this.storage.timestamp;
					// With the default maxAge of 86400000, a file saved 3600000 ms ago has age
					// 3600000 and is FRESH, while one saved 90000000 ms ago is STALE; a maxAge of
					// 0 or less accepts any age, and a timestamp after now is stale.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						this.setStatus(PlaylistStatus.STALE);
					} else {
						playlist = this.storage.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					}
				} else if (!this.storage.isCancelled()) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
}
