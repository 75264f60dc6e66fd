/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, choosing each job
 * by the intent action. Each job records its progress as a PlaylistStatus in a field and in a
 * private SharedPreferences file, so the static isLoading, isSaving and isExpanding helpers can
 * read it from any context. Results go out as default-category broadcasts carrying the filename,
 * playlist id or status. The last playlist loaded or expanded sits in a static field; EXPAND uses
 * it as its template and SAVE writes it out. A CANCEL intent is caught in onStartCommand on the
 * main thread and flags the running job through shared volatile fields.
 */
package com.CyleRia.AghaniNansyAjram;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio143090_PlaylistManager extends IntentService {
    /**
     * Preferences file that holds only the "STATUS" entry; readStatus and setStatus must both use
     * this name.
     */
    private static final String SHARED_PREFS_KEY = "com.CyleRia.AghaniNansyAjram.Audio143090.PlaylistManager";

    /**
     * Mirrors the last value passed to setStatus; it is volatile because the worker thread writes
     * it and onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only a CANCEL intent sets this, and nothing clears it. Once true, every later LOAD handled
     * by this instance ends as CANCELLED_LOADING, and so does any EXPAND that has a template.
     */
    private volatile boolean cancelled;
    /**
     * Holds the task in progress so that onStartCommand and onDestroy can reach it and cancel it;
     * each load or save replaces it with a new store.
     */
    private volatile PlaylistFileStore storage;
    /**
     * Stays set after an EXPAND finishes, so the cancellation check in a later LOAD in this
     * instance still sees its cancelled state.
     */
    private volatile PlaylistExpander expander;

    /**
     * Shared through the static accessors. A LOAD or EXPAND that succeeds replaces it, and EXPAND
     * and SAVE read it, so a SAVE with nothing set ends in ERROR_SAVING.
     */
    private static Playlist currentPlaylist;

    public Audio143090_PlaylistManager() {
        super("Audio143090_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Returns null when the file is stale, missing, unreadable, cancelled or failed; the stored
     * status tells these cases apart. If the store is cancelled, the status stays as the caller
     * last set it.
     */
    private Playlist loadPlaylist(String filename, long maxage) {
        Playlist playlist = null;
        storage = new PlaylistFileStore();
        if (storage != null) {
            try {
                // The clock is read before loading, so the time spent reading the file does not
                // add to the playlist's age.
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                if (!(storage.isCancelled() || storage.isFailed())) {
                    // Example with the default max age of 86400000 ms: a file stamped 3600000 ms
                    // before now is FRESH, and one stamped 90000000 ms before now is STALE. A
                    // timestamp later than now gives a negative age, which is also STALE.
                    long playlistage = now - storage.timestamp;
                    // A non-positive max age disables the staleness check
                    if (maxage <= 0 || (playlistage >= 0 && playlistage <= maxage)) {
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (storage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioex) {
                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Returns UNKNOWN when no entry is stored. valueOf throws IllegalArgumentException if the
     * stored text matches no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_KEY, MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            String statusStr = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusStr);
        }

        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

    /**
     * A null playlist, a null or empty filename, or an IOException skips the success path and ends
     * in ERROR_SAVING plus an error broadcast carrying the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Putting the store in the field lets onStartCommand reach this save, while onDestroy
            // leaves it alone as long as the status is SAVING.
            storage = new PlaylistFileStore(playlist);
            if (storage == null) {
                return;
            }
            try {
                storage.save(this, filename);
                // SAVED is committed before the broadcast, so a receiver that calls isSaving gets
                // false.
                setStatus(PlaylistStatus.SAVED);

                Intent intent = new Intent();
                intent.setAction("com.CyleRia.AghaniNansyAjram.Audio143090.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
                saved = true;

            } catch (IOException ioex) {
                ioex.printStackTrace();
            }
        }

        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field is set first because broadcastError reads it. commit writes synchronously, so
     * readStatus sees the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus statusIn) {
        this.status = statusIn;

        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_KEY, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", statusIn.name());
                editor.commit();
            }
        }
    }

    /**
     * The current status goes out as the error reason, so callers must call setStatus before this.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.CyleRia.AghaniNansyAjram.Audio143090.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistId != null) {
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * This reads the last committed status, so it can stay true after the service has stopped if a
     * job never recorded an end state.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts here too, because an EXPAND with the save flag ends by calling
     * savePlaylist.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A pending or running store is left alone while the status is SAVING, so an unfinished
        // save can complete.
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
            storage.state = TaskState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * IntentService delivers intents here one at a time on its worker thread, so LOAD, EXPAND and
     * SAVE never overlap within one instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.CyleRia.AghaniNansyAjram.Audio143090.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME");
                // Without this extra the limit is 86400000 ms, one day. Zero or a negative value
                // accepts a file of any age.
                long maxage = intent.getLongExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxage);
                    // Checked after loading because a CANCEL can arrive while the file is being
                    // read.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.CyleRia.AghaniNansyAjram.Audio143090.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is replaced before the broadcast, so a
                                // receiver that calls getCurrentPlaylist gets the new one.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // The STATUS extra carries the reason loadPlaylist recorded, such as
                            // STALE, NOT_FOUND or ERROR_LOADING.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.AghaniNansyAjram.Audio143090.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if ("com.CyleRia.AghaniNansyAjram.Audio143090.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                // A LOAD or an earlier EXPAND must have set this template. Without one, the job
                // ends in ERROR_EXPANDING with neither a filename nor an id.
                Playlist originalPlaylist = currentPlaylist;
                if (originalPlaylist != null) {
                    String playlistId = originalPlaylist.getId();
                    int fileslistResIds = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesListResIds = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descsListResIds = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typesListResIds = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String filename = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME");
                    // With the flag true, a filename of "a.json" gives save true and an empty
                    // filename gives false. With no filename extra, save stays true and
                    // savePlaylist then reports ERROR_SAVING.
                    boolean save = (!"".equals(filename) && intent.getBooleanExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylist.getId());
                        return;

                    } else if (originalPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The expander is stored in the field before building so that a CANCEL
                            // or onDestroy can cancel it mid-build.
                            expander = new PlaylistExpander(originalPlaylist.getId(), originalPlaylist.getFolder());
                            if (expander != null) {
                                final String[] files = res.getStringArray(fileslistResIds);
                                final String[] titles = res.getStringArray(titlesListResIds);
                                final String[] descriptions = res.getStringArray(descsListResIds);
                                final String[] types = res.getStringArray(typesListResIds);
                                // The template's owner, load mode, playlist mode and repeat mode
                                // are kept, and the tracks come from the resource arrays.
                                playlist = expander.setActivityName(originalPlaylist.getActivityName())
                                        .setLoadMode(originalPlaylist.getLoadMode())
                                        .setPlaylistMode(originalPlaylist.getPlaylistMode())
                                        .setRepeatMode(originalPlaylist.getRepeatMode())
                                        .addTracks(files, titles, descriptions, types)
                                        .build();
                            }
                        }
                    }

                    // Cancellation is checked before the result, so a cancelled build is reported
                    // as cancelled even if build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.AghaniNansyAjram.Audio143090.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // The save runs after PLAYLIST_EXPANDED is sent. The status then moves
                        // from EXPANDED to SAVING, and on to SAVED or ERROR_SAVING.
                        if (save) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Reached when the resources were unavailable or build returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.CyleRia.AghaniNansyAjram.Audio143090.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);

            } else if ("com.CyleRia.AghaniNansyAjram.Audio143090.PlaylistManager.action.CANCEL".equals(action)) {
                //  Cancellation is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread, so a CANCEL reaches the job onHandleIntent is
        // running instead of waiting behind it.
        if (intent != null && "com.CyleRia.AghaniNansyAjram.Audio143090.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (storage != null) {
                storage.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The superclass still queues the CANCEL intent, and onHandleIntent takes no action for
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
}
