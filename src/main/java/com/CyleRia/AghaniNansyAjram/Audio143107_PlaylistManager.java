/*
 * Runs playlist work for the app on an IntentService worker thread. A load reads a saved playlist
 * file and keeps it only if it is younger than a maximum age. An expand builds a new playlist from
 * the current one plus four string-array resources, and a save writes the current playlist to a
 * named file. The static currentPlaylist is the hand-off point: a successful load or expand stores
 * its result there before broadcasting, and expand and save read from it, so they only have
 * something to work on after a load, an expand or a setCurrentPlaylist call. Each status change is
 * kept both in a field and in SharedPreferences, which lets other components poll progress through
 * the static helpers, while outcomes are reported through broadcasts; a cancel is acted on in
 * onStartCommand, outside the worker queue.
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
 * IntentService handles queued intents one at a time on a single background thread, so load,
 * expand and save never overlap within one instance, while onStartCommand and onDestroy run on the
 * main thread.
 */
public class Audio143107_PlaylistManager extends IntentService {
    /**
     * Actions handled by onHandleIntent; CANCEL is only acted on in onStartCommand.
     */
    public final static String ACTION_LOAD = "com.CyleRia.AghaniNansyAjram.Audio143107.PlaylistManager.action.LOAD";
    public final static String ACTION_EXPAND = "com.CyleRia.AghaniNansyAjram.Audio143107.PlaylistManager.action.EXPAND";
    public final static String ACTION_SAVE = "com.CyleRia.AghaniNansyAjram.Audio143107.PlaylistManager.action.SAVE";
    public final static String ACTION_CANCEL = "com.CyleRia.AghaniNansyAjram.Audio143107.PlaylistManager.action.CANCEL";

    /**
     * Result actions sent with sendBroadcast, each with CATEGORY_DEFAULT; ERROR and NOT_LOADED
     * also carry the status name under EXTRA_STATUS.
     */
    public final static String BROADCAST_PLAYLIST_LOADED = "com.CyleRia.AghaniNansyAjram.Audio143107.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public final static String BROADCAST_PLAYLIST_EXPANDED = "com.CyleRia.AghaniNansyAjram.Audio143107.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public final static String BROADCAST_PLAYLIST_NOT_LOADED = "com.CyleRia.AghaniNansyAjram.Audio143107.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public final static String BROADCAST_PLAYLIST_SAVED = "com.CyleRia.AghaniNansyAjram.Audio143107.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public final static String BROADCAST_ERROR = "com.CyleRia.AghaniNansyAjram.Audio143107.PlaylistManager.broadcast.ERROR";

    /**
     * Keys used both in request intents and in result broadcasts; FILENAME is read from LOAD,
     * EXPAND and SAVE requests and echoed back in results.
     */
    public final static String EXTRA_PLAYLIST_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.PLAYLIST_ID";
    public final static String EXTRA_FILENAME = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME";
    public final static String EXTRA_MAX_AGE_MILLIS = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public final static String EXTRA_FILES_RES_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID";
    public final static String EXTRA_TITLES_RES_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID";
    public final static String EXTRA_DESCRIPTIONS_RES_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public final static String EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public final static String EXTRA_STATUS = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS";
    public final static String EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Age limit used when a LOAD intent has no EXTRA_MAX_AGE_MILLIS: 86,400,000 ms, which is 24
     * hours.
     */
    public final static long DEFAULT_MAX_AGE_MILLIS = 86400000L;

    /**
     * SharedPreferences file that keeps the last status under PREFS_KEY_STATUS; setStatus writes
     * it and readStoredStatus reads it.
     */
    private final static String PREFS_NAME = "com.CyleRia.AghaniNansyAjram.Audio143107.PlaylistManager";
    private final static String PREFS_KEY_STATUS = "STATUS";

    /**
     * volatile because the worker thread writes these fields while onStartCommand and onDestroy
     * read or change them on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistFileStore playlistStore;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Set when a CANCEL intent arrives; nothing in this class sets it back to false, so it stays
     * true for the rest of this service instance.
     */
    private volatile boolean cancelRequested;
    /**
     * Shared by every instance and by static callers; load, expand and setCurrentPlaylist write
     * it, and expand and save read it.
     */
    private static Playlist currentPlaylist;

    public Audio143107_PlaylistManager() {
        super("Audio143107_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when the file loads without failure or cancellation and is fresh
     * enough; otherwise it returns null with the reason left in status (NOT_FOUND, STALE or
     * ERROR_LOADING). A store that was cancelled without failing leaves status at LOADING, which
     * onHandleIntent then turns into CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // Held in the field rather than a local so onStartCommand and onDestroy can mark it
        // cancelled while the load runs.
        playlistStore = new PlaylistFileStore();
        if (playlistStore != null) {
            try {
                // The clock is read before loading, so the time spent reading the file is not
                // counted in the age.
                long rightNow = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    long age = rightNow - playlistStore.timestamp;
                    // && binds tighter than ||, so a max age of zero or less turns the check off;
                    // otherwise the age must lie between 0 and maxAgeMillis inclusive. Example:
                    // with the default 86,400,000 and a file stamped 90,000,000 ms ago, the age is
                    // over the limit, giving STALE and no playlist; a timestamp later than now
                    // gives a negative age and is also STALE.
                    if (maxAgeMillis <= 0 || age >= 0 && age <= maxAgeMillis) {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistStore.isFailed()) {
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
     * Reads the last stored status from any context and returns UNKNOWN when none has been stored.
     * valueOf needs the stored text to match a constant name exactly, which holds because
     * setStatus writes status.name().
     */
    static PlaylistStatus readStoredStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            if (settings.contains(PREFS_KEY_STATUS)) {
                status = PlaylistStatus.valueOf(settings.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Lets other code choose the playlist that a later EXPAND or SAVE works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist to the file and broadcasts SAVED. A null playlist, a null or empty
     * filename, or an IOException each fall through to ERROR_SAVING and an error broadcast with
     * the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistFileStore(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                    // Returning here skips the shared error path below, which every other route
                    // reaches.
                    return;
                } catch (IOException e) {
                    // Error during saving
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets the field before persisting, so broadcastError and the NOT_LOADED broadcast read the
     * value just set.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PREFS_KEY_STATUS, status.name());
                // commit blocks until the write finishes; setStatus is only called from
                // onHandleIntent paths, which run on the worker thread.
                editor.commit();
            }
        }
    }

    /**
     * Sends the status field rather than a parameter, so each caller first calls setStatus with
     * the failure state; filename and playlistId are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * These helpers read the stored status, not the field, so any component holding a
     * ContextWrapper can poll progress without a reference to the service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus storedStatus = readStoredStatus(contextWrapper);
        return (storedStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus storedStatus = readStoredStatus(contextWrapper);
        return (storedStatus == PlaylistStatus.LOADING || storedStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus storedStatus = readStoredStatus(contextWrapper);
        return (storedStatus == PlaylistStatus.SAVING || storedStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // When the status is not SAVING, a pending or running store is marked cancelled on
        // shutdown; a pending or running expander is cancelled in either case.
        if (status != PlaylistStatus.SAVING) {
            // A running save is left alone
            if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Dispatches on the intent action; CANCEL and unknown actions do nothing here.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so pollers see that work has
                // begun even if the request is rejected right after.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLIS, DEFAULT_MAX_AGE_MILLIS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // A cancel can come from the flag or from the store or expander being marked
                    // cancelled; any of these gives CANCELLED_LOADING, even when a playlist was
                    // read.
                    if (!cancelRequested
                            && (playlistStore == null || !playlistStore.isCancelled())
                            && (playlistExpander == null || !playlistExpander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is set before the broadcast, so a receiver
                                // calling getCurrentPlaylist gets the new playlist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcastIntent);
                            }
                        }
                        else {
                            // Reached for NOT_FOUND, STALE and ERROR_LOADING; the status extra
                            // tells receivers which one.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // Expansion always starts from currentPlaylist as a template; with none set it
                // ends at once with ERROR_EXPANDING and no id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlistToExpand = currentPlaylist;
                if (playlistToExpand != null) {
                    String playlistId = playlistToExpand.getId();
                    // A missing id defaults to 0, which is not a valid resource id, so
                    // Resources.getStringArray throws NotFoundException for it; callers must
                    // supply all four ids.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test because "".equals(null) is false; with the
                    // save flag set, savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;

                    // A cancel that arrived before this intent was taken up ends the expand before
                    // any expander is built.
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                        return;
                    } else if (playlistToExpand != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Kept in a field so a cancel on the main thread can reach it; the new
                            // playlist reuses the template's id and folder.
                            playlistExpander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getFolder());
                            if (playlistExpander != null) {
                                String[] filesArray = res.getStringArray(filesResId);
                                String[] titlesArray = res.getStringArray(titlesResId);
                                String[] descriptionsArray = res.getStringArray(descriptionsResId);
                                String[] trackTypesArray = res.getStringArray(trackTypesResId);
                                // The template's owner, load mode, playlist mode and repeat mode
                                // are kept, and the tracks come from the resource arrays.
                                expandedPlaylist = playlistExpander
                                        .setActivityName(playlistToExpand.getActivityName())
                                        .setLoadMode(playlistToExpand.getLoadMode())
                                        .setPlaylistMode(playlistToExpand.getPlaylistMode())
                                        .setRepeatMode(playlistToExpand.getRepeatMode())
                                        .addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
                                        .build();
                            }
                        }
                    }

                    // Cancellation is checked before the result, so a playlist built after
                    // cancel() is dropped.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the template in currentPlaylist
                            // before the broadcast goes out.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The save runs after the EXPANDED broadcast, so the status moves from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Stored before savePlaylist runs its checks; a missing currentPlaylist or
                // filename then changes it to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread for each start request before the intent is queued, so a CANCEL
     * takes effect while the worker is still handling an earlier intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelRequested = true;
                if (playlistStore != null) {
                    // The store is cancelled by setting its state field directly, while the
                    // expander uses its own cancel method.
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // stopSelf asks the system to stop this service, which leads to onDestroy.
                stopSelf();
            }
        }
        // The superclass queues every intent for onHandleIntent, CANCEL included, and
        // onHandleIntent takes no action on it.
        return super.onStartCommand(intent, flags, startId);
    }
}
