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
 * IntentService that loads, expands and saves the shared current playlist on one worker thread,
 * one intent at a time. The status is also persisted in this class's own SharedPreferences file,
 * so other components can query it through the static helpers without binding. Results go out as
 * broadcasts in CATEGORY_DEFAULT.
 */
public class Audio143869_PlaylistManager extends IntentService {


    //Action constants
    private static final String ACTION_LOAD =
            "com.CyleRia.AghaniNansyAjram.Audio143869.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE =
            "com.CyleRia.AghaniNansyAjram.Audio143869.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND =
            "com.CyleRia.AghaniNansyAjram.Audio143869.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL =
            "com.CyleRia.AghaniNansyAjram.Audio143869.PlaylistManager.action.CANCEL";

    //Extras for intents received
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILENAME =
            "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID =
            "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID";


    //Broadcast action constants
    private static final String BROADCAST_ACTION_PLAYLIST_LOADED =
            "com.CyleRia.AghaniNansyAjram.Audio143869.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED =
            "com.CyleRia.AghaniNansyAjram.Audio143869.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_SAVED =
            "com.CyleRia.AghaniNansyAjram.Audio143869.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED =
            "com.CyleRia.AghaniNansyAjram.Audio143869.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ACTION_ERROR =
            "com.CyleRia.AghaniNansyAjram.Audio143869.PlaylistManager.broadcast.ERROR";

    //Extras for broadcast actions
    private static final String BROADCAST_EXTRA_FILENAME =
            "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME";
    private static final String BROADCAST_EXTRA_STATUS =
            "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS";
    private static final String BROADCAST_EXTRA_PLAYLIST_ID =
            "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.PLAYLIST_ID";


    private static final String GLOBAL_SHARED_PREFS =
            "com.CyleRia.AghaniNansyAjram.Audio143869.PlaylistManager";
    private static final String SHARED_PREFS_STATUS_LABEL = "STATUS";


    //Workhorses

        //Store

    private volatile PlaylistFileStore playlistStore;

        //Expander

    private volatile PlaylistExpander playlistExpander;

    //State
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Volatile because onStartCommand sets it on the main thread while onHandleIntent reads it on
     * the worker thread. Nothing here ever resets it to false.
     */
    private volatile boolean cancelled;


    //Object to hold the playlist currently in use by the app
    private static Playlist currentPlaylist;


    /**
     * The playlist is held in a static field rather than in the broadcasts, so receivers read it
     * through this getter after a LOADED or EXPANDED broadcast.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }


    /**
     * Helper method to load playlist from file
     */

    private Playlist loadPlaylist(String filename, long maxAgeInMilliSeconds) {
        Playlist playlist = null;

        //Initialize playlistStore before inner loading
        playlistStore = new PlaylistFileStore();

        if (playlistStore != null) {

            try {

                long loadTimeInMillis = System.currentTimeMillis();

                playlistStore.load(this, filename);

                // A load that is cancelled without throwing returns null and leaves the status at
                // LOADING, and the caller reports it as cancelled. A load that fails without
                // throwing returns null with the status set to ERROR_LOADING.
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {

                    // Age is measured from the moment the load started. For example, a start at
                    // 1,000,000 with a stored timestamp of 900,000 gives 100,000 ms, which is
                    // fresh under the default limit of 86,400,000.
                    long playlistAge = loadTimeInMillis - playlistStore.timestamp;

                    //A non-positive max age means no age limit

                    if ((maxAgeInMilliSeconds > 0) && ((playlistAge < 0) || (playlistAge > maxAgeInMilliSeconds))) {
                        // With a positive limit, a negative age (a timestamp later than the load
                        // start) also counts as stale. A stale playlist is never read, so null is
                        // returned.
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {

                        //Get actual filled playlist

                        playlist = playlistStore.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                    }

                }
                else if (playlistStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (FileNotFoundException exc) {
                //Not an error, but handle it slightly differently to other return null occasions
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        }

        //Done

        return playlist;

    }


    /**
     * Static helper to get Manager's internal status
     */

    static PlaylistStatus getStatus(ContextWrapper context) {


        PlaylistStatus status = PlaylistStatus.UNKNOWN;


        // If no status has ever been written, this returns UNKNOWN. A stored name must match a
        // PlaylistStatus constant for valueOf to succeed.
        SharedPreferences globalPrefs = context.getSharedPreferences(GLOBAL_SHARED_PREFS, Context.MODE_PRIVATE);

        if (globalPrefs != null && globalPrefs.contains(SHARED_PREFS_STATUS_LABEL)) {

            String statusName = globalPrefs.getString(SHARED_PREFS_STATUS_LABEL, PlaylistStatus.UNKNOWN.name());

            status = PlaylistStatus.valueOf(statusName);

        }


        return status;
    }


    /**
     * Saves the playlist to the given file and broadcasts the outcome
     */

    private void savePlaylist(Playlist playlist, String filename) {

        // Starts as true, so failed parameter checks and an IOException from save both end in
        // ERROR_SAVING and an error broadcast.
        boolean error = true;

        //Param checks

        if (playlist != null && filename != null && !("".equals(filename))) {
            //Save into file ok

            //Indicate saving

            setStatus(PlaylistStatus.SAVING);

            //Boot up store

            playlistStore = new PlaylistFileStore(playlist);

            if (playlistStore != null) {

                try {

                    playlistStore.save(this, filename);

                    //Setup to indicate success

                    error = false;

                    setStatus(PlaylistStatus.SAVED);

                    //Broadcast that a playlist has been saved

                    Intent saveBroadcastIntent = new Intent();

                    saveBroadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
                    saveBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    saveBroadcastIntent.putExtra(BROADCAST_EXTRA_FILENAME, filename);


                    sendBroadcast(saveBroadcastIntent);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (error) {

            setStatus(PlaylistStatus.ERROR_SAVING);

            // The filename may be null or empty here. broadcastError omits the filename extra only
            // when it is null.
            broadcastError(filename, null);
        }
    }

    private void setStatus(PlaylistStatus newStatus) {

        status = newStatus;

        //Replace with appropriate status in global preferences

        SharedPreferences globalPrefs = getSharedPreferences(GLOBAL_SHARED_PREFS, Context.MODE_PRIVATE);

        if (globalPrefs != null) {

            SharedPreferences.Editor globalPrefsEditor = globalPrefs.edit();

            if (globalPrefsEditor != null) {

                globalPrefsEditor.putString(SHARED_PREFS_STATUS_LABEL, newStatus.name());

                // commit() writes synchronously, so the new status is stored before any broadcast
                // that follows. Static readers therefore never see an older value.
                globalPrefsEditor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {

        //Inform the world there has been an error

        Intent errorBroadcastIntent = new Intent();

        errorBroadcastIntent.setAction(BROADCAST_ACTION_ERROR);
        errorBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // Carries whatever setStatus last recorded, so the sender must set the specific failure
        // status before calling this.
        errorBroadcastIntent.putExtra(BROADCAST_EXTRA_STATUS, status.name());

        if (filename != null) {
            errorBroadcastIntent.putExtra(BROADCAST_EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorBroadcastIntent.putExtra(BROADCAST_EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(errorBroadcastIntent);

    }

    //Interface

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;

    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);

        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);

        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }


    /**
     * The name given to super is the name of the worker thread.
     */
    public Audio143869_PlaylistManager() {
        super("Audio143869_PlaylistManager");
    }

    @Override
    public void onCreate() {

        //Initial setup

        super.onCreate();

    }


    @Override
    public void onDestroy() {


        //Cancel unfinished work, but never an ongoing save

        if (status != PlaylistStatus.SAVING) {

            // The store is cancelled by writing its state field directly. A store that is saving
            // is left to finish.
            if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {

                playlistStore.state = TaskState.CANCELLED;

            }

        }

        // Unlike the store, the expander is cancelled whatever the current status is.
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {

            playlistExpander.cancel();

        }

        super.onDestroy();
    }


    //Actions that folks must be able to perform
    @Override
    protected void onHandleIntent(Intent workIntent) {

        if (workIntent != null) {

            final String action = workIntent.getAction();

            if (ACTION_LOAD.equals(action)) {

                // LOADING is persisted before the filename is checked, so isLoadingOrExpanding
                // reports true for the whole time this intent is being handled.
                setStatus(PlaylistStatus.LOADING);

                //Get params

                final String filename = workIntent.getStringExtra(EXTRA_FILENAME);
                //Default max age: one day
                final long maxAgeMillis = workIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);

                if (filename != null && !("".equals(filename))) {

                    //Do job. Will reset status

                    Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);

                    //Before broadcasting anything, check for cancellation.

                    //Cancelled, or store or expander halted

                    if (cancelled
                            || (playlistStore != null && playlistStore.isCancelled())
                            || (playlistExpander != null && playlistExpander.isCancelled())) {

                        // Cancellation takes precedence even when a playlist was loaded. In that
                        // case currentPlaylist is not replaced.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        //Inform the world about it

                        broadcastError(filename, null);

                    }
                    else{
                        //Not cancelled
                        if(loadedPlaylist != null)
                        {
                            //Playlist cool

                            if(loadedPlaylist != null) //needless yeah
                            {
                                //Great loaded playlist

                                Intent playlistLoadedIntent = new Intent();

                                playlistLoadedIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                                playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                //Playlist itself not broadcast: save in class

                                currentPlaylist = loadedPlaylist;

                                playlistLoadedIntent.putExtra(BROADCAST_EXTRA_FILENAME, filename);

                                //Broadcast it

                                sendBroadcast(playlistLoadedIntent);
                            }

                        }
                        else{
                            //Playlist not loaded

                            Intent playlistLoadErrorIntent = new Intent();

                            playlistLoadErrorIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                            playlistLoadErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The status here is NOT_FOUND, STALE or ERROR_LOADING.
                            playlistLoadErrorIntent.putExtra(BROADCAST_EXTRA_STATUS, status.name());
                            playlistLoadErrorIntent.putExtra(BROADCAST_EXTRA_FILENAME, filename);

                            //Broadcast it

                            sendBroadcast(playlistLoadErrorIntent);

                        }

                    }
                }
                else {
                    //Filename not OK: indicate error

                    setStatus(PlaylistStatus.ERROR_LOADING);

                    //Inform the world about it

                    broadcastError(filename, null);

                }


            }
            else if (ACTION_EXPAND.equals(action)) {

                // EXPANDING is persisted first, so both isExpanding and isLoadingOrExpanding
                // report true while this runs.
                setStatus(PlaylistStatus.EXPANDING);

                //Outcomes: success (expanded playlist), or fail (null)

                Playlist playlist = Audio143869_PlaylistManager.currentPlaylist;

                //Everything will hinge around having a good playlist

                if (playlist != null) {

                    // The id is captured here because the playlist variable may later be set to
                    // null, and the error broadcasts still need it. All four resource ids must be
                    // supplied, because the default of 0 is not a valid resource id.
                    final String playlistId = playlist.getId();

                    //Get params

                    int filesId = workIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesId = workIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descsId = workIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackGrpsId = workIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String filename = workIntent.getStringExtra(EXTRA_FILENAME);

                    // A missing filename makes "".equals false, so save can still be true.
                    // savePlaylist then reports ERROR_SAVING with no filename extra.
                    boolean save = !"".equals(filename)
                            && workIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    //Inform the world if this has been cancelled already

                    if (cancelled) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlist.getId());
                        return;
                    }
                    else {
                        //Do job. Will reset status

                        //Check that have context for resources !

                        if (playlist != null) {

                            Resources resources = getResources();

                            if (resources != null) {

                                playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getFolder());

                                if (playlistExpander != null) {

                                    String[] files = resources.getStringArray(filesId);
                                    String[] titles = resources.getStringArray(titlesId);
                                    String[] descriptions = resources.getStringArray(descsId);
                                    String[] trackTypes = resources.getStringArray(trackGrpsId);

                                    playlist = playlistExpander.setActivityName(playlist.getActivityName())

                                            .setLoadMode(playlist.getLoadMode())

                                            .setPlaylistMode(playlist.getPlaylistMode())

                                            .setRepeatMode(playlist.getRepeatMode()).addTracks(files, titles, descriptions, trackTypes).build();
                                }
                                else {
                                    playlist = null;
                                }
                            }
                            else {
                                playlist = null;
                            }

                        }
                    }
                    // playlistExpander is a field and may still hold the expander from an earlier
                    // expand intent when this one was skipped as already cancelled.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        //Halted during expansion: inform world about this

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlistId);

                    }
                    else {
                        //Not halted: so playlist will be null, OR p/ist will be expanded and will not be from store

                        if (playlist != null) {
                            //Expanded

                            setStatus(PlaylistStatus.EXPANDED);

                            if (playlist != null) {
                                //Great expanded playlist

                                Intent playlistExpandedIntent = new Intent();

                                playlistExpandedIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                                playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                //Playlist itself not broadcast: save in class

                                currentPlaylist = playlist;

                                playlistExpandedIntent.putExtra(BROADCAST_EXTRA_PLAYLIST_ID, playlist.getId());

                                //Broadcast it

                                sendBroadcast(playlistExpandedIntent);
                            }

                            // Saving happens only after the EXPANDED broadcast, so the persisted
                            // status moves on from EXPANDED to SAVING and then SAVED or
                            // ERROR_SAVING.
                            if (save) {
                                savePlaylist(playlist, filename);
                            }
                        }
                        else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            //Inform the world that there has been an error

                            broadcastError(null, playlistId);

                        }

                    }

                }
                else {
                    //Current playlist is no good
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    //Inform the world that there has been an error

                    broadcastError(null, null);

                }



            }
            else if (ACTION_SAVE.equals(action)) {
                //Playlist destined for storage

                setStatus(PlaylistStatus.SAVING);

                // savePlaylist sets SAVING again only when its parameters pass; otherwise the
                // status goes straight to ERROR_SAVING.
                savePlaylist(Audio143869_PlaylistManager.currentPlaylist, workIntent.getStringExtra(EXTRA_FILENAME));


            }
            else if (ACTION_CANCEL.equals(action)) {
                //Handle this in onStartCommand instead

            }

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        final String action = (intent != null) ? intent.getAction() : null;

        // onStartCommand runs on the main thread as each intent arrives, even while the worker is
        // busy. Cancel is therefore acted on here instead of waiting in the queue.
        if(intent != null && ACTION_CANCEL.equals(action)) {

            //Indicate that subject to cancellation
            cancelled = true;

            //Indicate that stores and expander should stop work

            if(playlistStore != null) {
                playlistStore.state = TaskState.CANCELLED;
            }

            if(playlistExpander != null) {
                playlistExpander.cancel();
            }

            //Cancelled so stop

            stopSelf();
        }


        // super still queues the intent, so a cancel intent also reaches onHandleIntent, where it
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
