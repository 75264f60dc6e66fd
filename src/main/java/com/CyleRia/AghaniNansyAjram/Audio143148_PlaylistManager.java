/*
 * An IntentService that loads, expands and saves the shared playlist on its worker thread, one
 * intent at a time, and reports each outcome as a broadcast. Every step records a PlaylistStatus
 * both in a field and in SharedPreferences, so the static status helpers can answer without the
 * service running. The static currentPlaylist is the hand-off point: a successful load or
 * expansion replaces it, and expand and save read from it, so a playlist must be loaded or set
 * before expanding or saving. Cancel intents are handled on the main thread in onStartCommand by
 * flagging the running task, which the worker checks after loading or building.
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

public class Audio143148_PlaylistManager extends IntentService
{
  //-- Use broadcasts to return statuses and results to caller
  //---------------------------------------
  //-- Actions that can be sent to the service in an intent
  public static final String ACTION_LOAD =
      "com.CyleRia.AghaniNansyAjram.Audio143148.PlaylistManager.action.LOAD";
  public static final String ACTION_SAVE =
      "com.CyleRia.AghaniNansyAjram.Audio143148.PlaylistManager.action.SAVE";
  public static final String ACTION_CANCEL =
      "com.CyleRia.AghaniNansyAjram.Audio143148.PlaylistManager.action.CANCEL";
  public static final String ACTION_EXPAND =
      "com.CyleRia.AghaniNansyAjram.Audio143148.PlaylistManager.action.EXPAND";
  //----------------------------------------
  //-- Extras that can be sent to the service in an intent
  public static final String EXTRA_FILENAME = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME";
  public static final String EXTRA_PLAYLIST_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.PLAYLIST_ID";
  public static final String EXTRA_FILES_RES_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  public static final String EXTRA_MAX_AGE_MILLISECS = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS";
  public static final String EXTRA_STATUS = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS";
  //---------------------------------------
  //-- Broadcast actions that can be broadcast from the service
  public static final String BROADCAST_PLAYLIST_LOADED =
      "com.CyleRia.AghaniNansyAjram.Audio143148.PlaylistManager.broadcast.PLAYLIST_LOADED";
  public static final String BROADCAST_PLAYLIST_NOT_LOADED =
      "com.CyleRia.AghaniNansyAjram.Audio143148.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  public static final String BROADCAST_PLAYLIST_SAVED =
      "com.CyleRia.AghaniNansyAjram.Audio143148.PlaylistManager.broadcast.PLAYLIST_SAVED";
  public static final String BROADCAST_ERROR =
      "com.CyleRia.AghaniNansyAjram.Audio143148.PlaylistManager.broadcast.ERROR";
  public static final String BROADCAST_PLAYLIST_EXPANDED =
      "com.CyleRia.AghaniNansyAjram.Audio143148.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

  /**
   * Set on the main thread by onStartCommand and read by the worker thread, hence volatile;
   * nothing in this class resets it once set.
   */
  private volatile boolean cancelled = false;
  /**
   * Holds the last value passed to setStatus; broadcasts include it to say why a request ended.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Replaced by each load or save so that cancel and onDestroy can reach the store task in
   * progress.
   */
  private volatile PlaylistFileStore playlistFile;
  private volatile PlaylistExpander playlistExpander;
  /**
   * Static, so every instance shares it and it outlives the service; getPlaylist and setPlaylist
   * let other components read or seed it.
   */
  private static Playlist currentPlaylist;

  static Playlist getPlaylist() { return currentPlaylist; }
  static void setPlaylist(Playlist newPlaylist) { currentPlaylist = newPlaylist; }

  /**
   * Reads the persisted status rather than the field, so it works from any context whether or not
   * the service is alive.
   */
  static boolean isExpanding(ContextWrapper ctx)
  {
    return (readStatus(ctx) == PlaylistStatus.EXPANDING);
  }
  static boolean isLoadingOrExpanding(ContextWrapper ctx)
  {
    PlaylistStatus status = readStatus(ctx);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper ctx)
  {
    PlaylistStatus status = readStatus(ctx);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }
  
  /**
   * Returns UNKNOWN when no status has been stored; the preferences name must match the one
   * setStatus writes. Enum valueOf throws IllegalArgumentException if the stored text is not a
   * constant name.
   */
  static PlaylistStatus readStatus(ContextWrapper ctx)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // Read the current status from shared preferences
    SharedPreferences preferences = ctx.getSharedPreferences(
        "com.CyleRia.AghaniNansyAjram.Audio143148.PlaylistManager", Context.MODE_PRIVATE);
    if (preferences != null)
    {
      if (preferences.contains("STATUS"))
      {
        status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }
    }
    return status;
  }

  public Audio143148_PlaylistManager()
  {
    // IntentService uses this name for its worker thread.
    super("Audio143148_PlaylistManager");
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
  }
  
  @Override
  public void onDestroy()
  {
    // Small chance we were saving the playlist when onDestroy was called, so handle this case
    if (status != PlaylistStatus.SAVING)
    {
      if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
      {
        playlistFile.state = TaskState.CANCELLED;
      }
    }
    // An expansion that is pending or running is cancelled whatever the status.
    if (playlistExpander != null)
    {
      if (playlistExpander.isPending() || playlistExpander.isRunning())
      {
        playlistExpander.cancel();
      }
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    // Runs on the worker thread, handling intents strictly in arrival order.
    if (intent != null)
    {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Default maximum age is 3,600,000 ms times 24, which is 86,400,000 ms or one day; 0 or
        // less disables the age check in loadPlaylist.
        long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 3600000 * 24);
        if (filename != null && !"".equals(filename))
        {
          Playlist newPlaylist = loadPlaylist(filename,  maxAgeMillis); // newPlaylist will be null if an error or warning occurred. Broadcast different information in each case.
          // Cancellation is checked after the load returns, so a cancel overrides even a
          // successful read and leaves currentPlaylist untouched.
          if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
          else if (newPlaylist != null)
          {
            // Successfully loaded a new playlist
            if (newPlaylist != null)
            {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // The shared playlist is replaced before broadcasting so receivers calling
              // getPlaylist get the new one.
              currentPlaylist = newPlaylist;
              broadcastIntent.putExtra(EXTRA_FILENAME, filename);
              sendBroadcast(broadcastIntent);
            }
          }
          else
          {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so receivers can
            // tell an old file from a missing or unreadable one.
            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(broadcastIntent);
          }
        }
        else
        {
          // A null or empty filename fails at once without touching storage.
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      }
      else if (ACTION_EXPAND.equals(action)) 
      {
        setStatus(PlaylistStatus.EXPANDING);
        // A local copy of the static field keeps the source fixed even if setPlaylist is called
        // during expansion.
        Playlist sourcePlaylist = currentPlaylist;
        if (sourcePlaylist != null)
        {
          String sourcePlaylistId = sourcePlaylist.getId();
          // Each of the four resource ids names a string array; absent extras default to 0.
          int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename = intent.getStringExtra(EXTRA_FILENAME);
          // Only an empty filename is filtered here; a null filename still enables saving, and
          // savePlaylist then rejects it with ERROR_SAVING.
          boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          Playlist expandedPlaylist;
          
          // Fill the new playlist with the tracks from the old playlist.
          if (cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError((String)null, sourcePlaylist.getId());
            return;
          }
          else if (sourcePlaylist != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              // Fill the playlist tracks.
              playlistExpander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getFolder());
              if (playlistExpander != null)
              {
                String[] trackFilenames = resources.getStringArray(filesResourceId);
                String[] trackTitles = resources.getStringArray(titlesResourceId);
                String[] trackDescriptions = resources.getStringArray(descriptionsResourceId);
                String[] trackTypes = resources.getStringArray(trackTypesResourceId);
                expandedPlaylist =
                    playlistExpander.setActivityName(sourcePlaylist.getActivityName())
                    .setLoadMode(sourcePlaylist.getLoadMode())
                    .setPlaylistMode(sourcePlaylist.getPlaylistMode())
                    .setRepeatMode(sourcePlaylist.getRepeatMode())
                    .addTracks(trackFilenames, trackTitles, trackDescriptions, trackTypes)
                    .build();
              }
              else
              {
                expandedPlaylist = null;
              }
            }
            else
            {
              expandedPlaylist = null;
            }
          }
          else
          {
            expandedPlaylist = null;
          }
          // A cancel during build wins over any built result, so a cancelled expansion never
          // replaces currentPlaylist.
          if (playlistExpander != null && playlistExpander.isCancelled())
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError((String)null, sourcePlaylistId);
          }
          else
          {
            if (expandedPlaylist != null)
            {
              // Record successful expansion.
                setStatus(PlaylistStatus.EXPANDED);
                if (expandedPlaylist != null)
                {
                  // Broadcast successful expansion.
                  Intent broadcastIntent = new Intent();
                  broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                  broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                  currentPlaylist = expandedPlaylist;
                  broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                  sendBroadcast(broadcastIntent);
                }
                // Chained save: status goes from EXPANDED to SAVING and then SAVED or
                // ERROR_SAVING, each with its own broadcast.
                if (saveAfterExpanding)
                {
                  savePlaylist(expandedPlaylist, filename);
                }
            }
            else
            {
              // Record attempted expansion that failed.
              setStatus(PlaylistStatus.ERROR_EXPANDING);
              broadcastError((String)null, sourcePlaylistId);
            }
          }
        }
        else
        {
          // There is no playlist to expand, so the error carries only the status, with no filename
          // or id.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError((String)null, (String)null);
        }
      }
      else if (ACTION_SAVE.equals(action))
      {
        // SAVING is recorded first so onDestroy lets the store task finish.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
      }
      else if (ACTION_CANCEL.equals(action))
      {
        // Cancellation is handled in onStartCommand()
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs on the main thread before queuing, so a cancel reaches the task in progress rather than
    // waiting behind it; the intent is still passed to super afterwards.
    if (intent != null)
    {
      if (ACTION_CANCEL.equals(intent.getAction()))
      {
        cancelled = true;
        if (playlistFile != null)
        {
          playlistFile.state = TaskState.CANCELLED;
        }
        if (playlistExpander != null)
        {
          playlistExpander.cancel();
        }
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Returns the loaded playlist only when the file is fresh; any other outcome returns null and
   * leaves a status saying why.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    Playlist playlist = null;
    
    playlistFile = new PlaylistFileStore();
    if (playlistFile != null)
    {
      try
      {
        // Captured before reading so the load's own duration is not counted in the file's age.
        long now = System.currentTimeMillis();
        playlistFile.load(this, filename);
        if (!playlistFile.isCancelled() && !playlistFile.isFailed())
        {
          long fileAge = now - playlistFile.timestamp;
          // Example: with the one-day default of 86,400,000 ms, a file stamped 90,000,000 ms
          // before now is STALE; a timestamp after now gives a negative age and is STALE too.
          if (maxAgeMillis > 0 && (fileAge < 0 || fileAge > maxAgeMillis))
          {
            setStatus(PlaylistStatus.STALE);
          }
          else
          {
            playlist = playlistFile.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        }
        else if (playlistFile.isFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch (FileNotFoundException e)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  /**
   * Success returns early after the SAVED broadcast; every failure falls through to the single
   * ERROR_SAVING report at the end.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if (playlist != null && filename != null && !"".equals(filename))
    {
      // Repeated here because the expand path calls this method directly, without the SAVING step
      // of ACTION_SAVE.
      setStatus(PlaylistStatus.SAVING);
      playlistFile = new PlaylistFileStore(playlist);
        if (playlistFile != null)
        {
          try
          {
            playlistFile.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            // Broadcast successful save.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(broadcastIntent);
            return;
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }
  
  private void setStatus(PlaylistStatus status)
  {
    // The field is set first so broadcasts sent straight afterwards report the new value.
    this.status = status;
    // Record to shared preferences, so that it can be checked without the service being started.
    SharedPreferences preferences =
        getSharedPreferences("com.CyleRia.AghaniNansyAjram.Audio143148.PlaylistManager", Context.MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString("STATUS", status.name());
        // commit writes synchronously, so the persisted status is stored before the next broadcast
        // goes out.
        editor.commit();
      }
    }
  }
  
  /**
   * Reports the current status field, so callers set the status before calling; filename and id
   * are added only when non-null.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_ERROR);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null)
    {
      broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null)
    {
      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    sendBroadcast(broadcastIntent);
  }
}
