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
 * An IntentService for managing a playlist.
 * 
 * It can handle 4 ACTIONs:
 *  ACTION_LOAD: Loads a playlist from a file.
 *  ACTION_EXPAND: Expands the current playlist with string-array resources.
 *  ACTION_SAVE: Saves the current playlist in a file.
 *  ACTION_CANCEL: Cancel loading, expanding, or saving.
 *
 * @see android.app.IntentService
 */
public class Audio143863_PlaylistManager extends IntentService {

    // The name of properties saved in shared preferences
    private static final String PLAYLISTMAN_SHAREDPREF_NAME = "com.CyleRia.AghaniNansyAjram.Audio143863.PlaylistManager";
    /**
     * The status is stored under this one key in a preferences file named for this class, so other
     * components can read it through readStatus without binding to the service.
     */
    private static final String PLAYLISTMAN_SHAREDPREF_KEY_STATUS = "STATUS";

    // The name of the action handled by the PlaylistManager.
    public static final String ACTION_LOAD = "com.CyleRia.AghaniNansyAjram.Audio143863.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.CyleRia.AghaniNansyAjram.Audio143863.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.CyleRia.AghaniNansyAjram.Audio143863.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.CyleRia.AghaniNansyAjram.Audio143863.PlaylistManager.action.CANCEL";

    // The names of parameters read from the intents handled by the PlaylistManager.
    public static final String EXTRA_FILES_RES_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILENAME = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_SAVE_AFTER_EXPANSION = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAXAGE_MILLISECS = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS";

    // Broadcast types sent by the PlaylistManager.
    public static final String BROADCAST_JSON_LOADED = "com.CyleRia.AghaniNansyAjram.Audio143863.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_JSON_SAVED = "com.CyleRia.AghaniNansyAjram.Audio143863.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.CyleRia.AghaniNansyAjram.Audio143863.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_JSON_NOT_LOADED = "com.CyleRia.AghaniNansyAjram.Audio143863.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR = "com.CyleRia.AghaniNansyAjram.Audio143863.PlaylistManager.broadcast.ERROR";

    // The names of parameters used when broadcasting 'loaded' 'saved' and 'error' messages.
    public static final String EXTRA_STATUS = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.PLAYLIST_ID";

    // True if the CANCEL action was received.
    private volatile boolean cancelled;
    // The PlaylistFileStore used for loading and saving playlists.
    private volatile PlaylistFileStore storage;
    // The PlaylistExpander used for expanding playlists.
    private volatile PlaylistExpander expander;
    // The status of the PlaylistManager, updated in setStatus.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * This is static, so it is shared by every instance and survives the service being destroyed
     * for as long as the process lives. It is only replaced after a successful load or expansion.
     */
    static private Playlist currentPlaylist = null;
    /**
     * Accessor for the playlist that was most recently loaded or expanded.
     */
    static Playlist getPlaylist()
    {
        return currentPlaylist;
    }
    static void setPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Loads a playlist from a file using the PlaylistFileStore object. Sets the PlaylistManager status to FRESH, STALE, NOT_FOUND or ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxage)
    {
        Playlist playlist = null;

        // The Playlist File Storage object that will be used to load and save playlists to files.
        storage = new PlaylistFileStore();

        if (storage != null)
        {
            try {
                // The time is taken before the load, so the time spent reading the file does not
                // add to the computed age.
                long curtime = System.currentTimeMillis();
                storage.load(this, filename);

                if (!storage.isCancelled() && !storage.isFailed()) {
                    // A file written 2 hours ago gives an age of 7,200,000 ms, which passes the
                    // default limit of 86,400,000 ms.
                    long fileageMilliSecs = curtime - storage.timestamp;

                    // A maxage of zero or less turns the age check off. A negative age, meaning a
                    // modification time in the future, is treated as stale.
                    if (maxage <= 0
                            || (fileageMilliSecs >= 0 && fileageMilliSecs <= maxage)) {
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        // The stored playlist is older than maxage.
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (storage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnf) {
                // FileNotFoundException must be caught before IOException because it is a
                // subclass; otherwise a missing file would be reported as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Read the state of the playlist manager (PlaylistStatus) from the shared preferences for the PlaylistManager.
     */
    static PlaylistStatus readStatus(ContextWrapper caller)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = caller.getSharedPreferences(PLAYLISTMAN_SHAREDPREF_NAME, Context.MODE_PRIVATE);

        if (preferences != null)
        {
            if (preferences.contains(PLAYLISTMAN_SHAREDPREF_KEY_STATUS))
            {
                // PlaylistStatus.valueOf throws IllegalArgumentException if the stored string is
                // not a current constant name. Renaming a constant therefore breaks this read for
                // any value already saved.
                status = PlaylistStatus.valueOf(preferences.getString(PLAYLISTMAN_SHAREDPREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * Write a playlist to a file using the PlaylistFileStore object.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist or a null or empty filename skips the write and goes straight to
        // ERROR_SAVING with an error broadcast.
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistFileStore(playlist);

            if (storage != null)
            {
                try
                {
                    storage.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    // Send an Intent with an action named BROADCAST_JSON_SAVED. The Intent sent
                    // can be received from inside all registered receivers in the application. The
                    // Intent's data contains the name of the file that was saved.
                    Intent localIntent = new Intent();
                    localIntent.setAction(BROADCAST_JSON_SAVED);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    localIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(localIntent);

                    // Returning here keeps a successful save from falling through to the error
                    // tail below.
                    return;
                }
                catch (IOException e) { e.printStackTrace(); }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Update the PlaylistManager status and save the status in the preferences for the PlaylistManager.
     */
    private void setStatus(PlaylistStatus status)
    {
        // The field is written first because broadcastError and the not-loaded broadcast read
        // this.status, not the stored preference.
        this.status = status;

        SharedPreferences preferences = getSharedPreferences(PLAYLISTMAN_SHAREDPREF_NAME, Context.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString(PLAYLISTMAN_SHAREDPREF_KEY_STATUS, status.name());
                // commit writes synchronously, so readStatus in another component sees the new
                // value as soon as this returns.
                editor.commit();
            }
        }
    }

    /**
     * Sends an Intent with an action named BROADCAST_ERROR. The Intent sent should be received
     * from inside all registered receivers in the application.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status sent is whatever setStatus last stored, so callers must set the status before
        // calling this method.
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            localIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(localIntent);
    }

    /**
     * Checks the value of the PlaylistManager status in the shared preferences for the PlaylistManager.
     */
    static boolean isExpanding(ContextWrapper caller)
    {
        return readStatus(caller) == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks the value of the PlaylistManager status in the shared preferences for the PlaylistManager.
     */
    static boolean isLoading(ContextWrapper caller)
    {
        PlaylistStatus status = readStatus(caller);
        // EXPANDING counts as loading here, and isSaving also counts it as saving.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks the value of the PlaylistManager status in the shared preferences for the PlaylistManager.
     */
    static boolean isSaving(ContextWrapper caller)
    {
        PlaylistStatus status = readStatus(caller);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public Audio143863_PlaylistManager() {
        // The name given here labels the IntentService worker thread. Intents are handled one at a
        // time on that thread, in the order they arrive.
        super("Audio143863_PlaylistManager");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default maximum age is one day: 24 * 60 * 60 * 1000 = 86,400,000 ms. The
                // product is computed in int, which fits, and is then widened to long.
                final long maxageMillisecs = intent.getLongExtra(EXTRA_MAXAGE_MILLISECS, 24 * 60 * 60 * 1000);

                if (filename != null && !"".equals(filename)) {
                    // Load the playlist from the file.
                    Playlist playlist = loadPlaylist(filename, maxageMillisecs);

                    // Cancellation is checked before the result, so a load that finished after
                    // CANCEL still reports CANCELLED_LOADING and is not published.
                    if (cancelled || (storage != null && storage.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {

                        if (playlist != null) {
                            // Send an Intent with an action named BROADCAST_JSON_LOADED. The Intent sent
                            // can be received from inside all registered receivers in the application. The
                            // Intent's data contains the name of the file that was read.
                            Intent localIntent = new Intent();
                            localIntent.setAction(BROADCAST_JSON_LOADED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is set before the broadcast so that receivers
                            // calling getPlaylist see the new one.
                            currentPlaylist = playlist;
                            localIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(localIntent);
                        }
                    } else {
                        // Tell the receivers that the playlist was not loaded, with the current status.
                        Intent localIntent = new Intent();
                        localIntent.setAction(BROADCAST_JSON_NOT_LOADED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // This status is STALE, NOT_FOUND or ERROR_LOADING as left by loadPlaylist.
                        localIntent.putExtra(EXTRA_STATUS, status.name());
                        localIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(localIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist lazyPlaylist = getPlaylist();

                if (lazyPlaylist != null) {
                    String isbnString = lazyPlaylist.getId();
                    // Each resource ID defaults to 0 when the extra is missing, and
                    // Resources.getStringArray throws NotFoundException for an ID that does not
                    // exist.
                    int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing filename is null, and !"".equals(null) is true, so the save flag
                    // can be set with a null name. In that case savePlaylist reports ERROR_SAVING.
                    boolean saveAfterExpansion = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANSION, false);
                    final Resources res;

                    Playlist playlist = null;

                    // A CANCEL that arrived earlier stops the expansion before any resources are
                    // read.
                    if (cancelled) {
                        // The CANCEL action was received, so report that the expansion was cancelled.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, lazyPlaylist.getId());
                        return;
                    }
                    else if (lazyPlaylist != null && (res = getResources()) != null) {
                        expander = new PlaylistExpander(lazyPlaylist.getId(), lazyPlaylist.getFolder());
                        String[] files, titles, descriptions;
                        String[] tracktypes;
                        if (expander != null)
                        {
                            files = res.getStringArray(filesResourceId);
                            titles = res.getStringArray(titlesResourceId);
                            descriptions = res.getStringArray(descriptionsResourceId);
                            tracktypes = res.getStringArray(trackTypesResourceId);

                            playlist = expander
                                    .setActivityName(lazyPlaylist.getActivityName())
                                    .setLoadMode(lazyPlaylist.getLoadMode())
                                    .setPlaylistMode(lazyPlaylist.getPlaylistMode())
                                    .setRepeatMode(lazyPlaylist.getRepeatMode())
                                    .addTracks(files, titles, descriptions, tracktypes)
                                    .build();
                        }
                    }

                    // If the service was asked to stop from another
                    // thread during the expansion, then send the
                    // information that the expansion was cancelled.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, isbnString);
                    }
                    else if (playlist != null)
                    {
                        // EXPANDED is set before the optional save, which then changes the status
                        // to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        // Send an Intent with an action named BROADCAST_PLAYLIST_EXPANDED. The Intent sent
                        // can be received from inside all registered receivers in the application. The
                        // Intent's data contains the ID of the playlist that was expanded.
                        if (playlist != null) {
                            Intent localIntent = new Intent();
                            localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(localIntent);
                        }

                        // The expanded playlist is broadcast before it is saved, so receivers can
                        // get EXPANDED before SAVED or an error.
                        if (saveAfterExpansion) {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, isbnString);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again only if its arguments are valid; otherwise the
                // status moves straight from here to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // A save in progress is not cancelled on destroy, so a file write can finish. Loads and
        // expansions are cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (storage != null && (storage.isRunning() || storage.isPending())) {
                storage.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    // Handles CANCEL at once, before the queued intents reach onHandleIntent.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // This runs on the main thread while onHandleIntent runs on the worker thread,
                // which is why the flag and the task fields are volatile.
                cancelled = true;
                // Attempt to cancel loading, saving, or expanding.
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf is called without a start ID, so the service stops regardless of other
                // requests it has accepted.
                stopSelf();
            }
        }

        // The call to super still queues this intent, so CANCEL also reaches onHandleIntent, where
        // it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
