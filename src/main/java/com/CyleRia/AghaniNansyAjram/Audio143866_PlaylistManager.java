/*
 * Loads a playlist from a named file, rebuilds it with track data from string-array resources, and
 * writes it back, reporting each outcome by broadcast. Requests arrive as intents and run one at a
 * time on the IntentService worker thread in onHandleIntent. A cancel intent is caught earlier, in
 * onStartCommand on the main thread, and flags running work through the volatile fields. LOAD
 * stores its result in the static currentPlaylist, which EXPAND reads and replaces and SAVE writes
 * out, so LOAD or setCurrentPlaylist must come first. Each step records its PlaylistStatus in a
 * field and in private shared preferences, which readStatus and its helpers poll.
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

public class Audio143866_PlaylistManager extends IntentService {

  /**
   * Latest step of this instance. broadcastError and the not-loaded broadcast copy its name into
   * EXTRA_STATUS, so it must be set before they run.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set to true by a cancel intent on the main thread and read on the worker thread, hence
   * volatile; nothing here sets it back to false.
   */
  private volatile boolean cancelled;
  /**
   * Store and expander of the most recent load, save or expand, kept as fields so onStartCommand
   * and onDestroy can mark them cancelled from another thread.
   */
  private volatile PlaylistFileStore playlistStore;
  private volatile PlaylistExpander expander;

  /**
   * Static, so every instance in the process shares it and it outlives the instance that set it; a
   * later EXPAND or SAVE works on it.
   */
  private static Playlist currentPlaylist;

  public static final String ACTION_LOAD =
    "com.CyleRia.AghaniNansyAjram.Audio143866.PlaylistManager.action.LOAD";
  /**
   * Read as a long count of milliseconds. When absent, loading accepts files up to 86400000 ms (24
   * hours) old, and zero or a negative value turns the age check off.
   */
  public static final String EXTRA_MAX_AGE =
    "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS";


  public static final String ACTION_EXPAND =
    "com.CyleRia.AghaniNansyAjram.Audio143866.PlaylistManager.action.EXPAND";

  public static final String ACTION_SAVE =
    "com.CyleRia.AghaniNansyAjram.Audio143866.PlaylistManager.action.SAVE";
  private static final String ACTION_CANCEL =
    "com.CyleRia.AghaniNansyAjram.Audio143866.PlaylistManager.action.CANCEL";

  /**
   * Unlike the actions and broadcasts, the extra keys carry no class-specific part.
   */
  public static final String EXTRA_FILENAME =
    "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME";
  public static final String EXTRA_PLAYLIST_ID =
    "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.PLAYLIST_ID";
  public static final String EXTRA_FILES_RES_ID =
    "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID =
    "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID =
    "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID =
    "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  public static final String EXTRA_SAVE_AFTER_EXPANDING =
    "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  public static final String EXTRA_STATUS =
    "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS";

  /**
   * Successful steps each have their own action, all sent with CATEGORY_DEFAULT; failures go to
   * BROADCAST_ERROR with the status name and, where known, the filename or playlist id.
   */
  public static final String BROADCAST_PLAYLIST_LOADED =
    "com.CyleRia.AghaniNansyAjram.Audio143866.PlaylistManager.broadcast.PLAYLIST_LOADED";
  public static final String BROADCAST_PLAYLIST_NOT_LOADED =
    "com.CyleRia.AghaniNansyAjram.Audio143866.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  public static final String BROADCAST_PLAYLIST_EXPANDED =
    "com.CyleRia.AghaniNansyAjram.Audio143866.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  public static final String BROADCAST_PLAYLIST_SAVED =
    "com.CyleRia.AghaniNansyAjram.Audio143866.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_ERROR =
    "com.CyleRia.AghaniNansyAjram.Audio143866.PlaylistManager.broadcast.ERROR";

  /**
   * Preference file holding the last status under PROPERTY_STATUS; its name is specific to this
   * class.
   */
  private static final String PREFERENCES_NAME =
    "com.CyleRia.AghaniNansyAjram.Audio143866.PlaylistManager";
  private static final String PROPERTY_STATUS = "STATUS";


  public Audio143866_PlaylistManager() {
    super("Audio143866_PlaylistManager");
  }


  @Override
  public void onCreate() {

    super.onCreate();
  }


  @Override
  public void onDestroy() {

    // A save in progress is left to finish; any other running or pending store is marked cancelled
    // through its state field.
    if( (status != PlaylistStatus.SAVING) && (playlistStore != null) ) {
      if( playlistStore.isRunning() || playlistStore.isPending() ) {
        playlistStore.state = TaskState.CANCELLED;
      }
    }

    // An expansion still running or pending is cancelled so it does not outlive the service.
    if( (expander != null) ) {
      if( expander.isRunning() || expander.isPending() ) {
        expander.cancel();
      }
    }

    super.onDestroy();
  }


  @Override
  protected void onHandleIntent( Intent intent ) {

    if( intent != null ) {

      final String action = intent.getAction();
      if( ACTION_LOAD.equals( action ) ) {

        setStatus( PlaylistStatus.LOADING );

        final String filename = intent.getStringExtra( EXTRA_FILENAME );
        final long maxAge = intent.getLongExtra(
          EXTRA_MAX_AGE, 86400000L );

        Playlist playlist = null;

        // A null or empty filename skips loading and reports ERROR_LOADING, passing the filename
        // to broadcastError as given.
        if( (filename != null) && ! "".equals( filename ) ) {

          playlist = loadPlaylist( filename, maxAge );

          // A cancel may arrive while the load blocks. If the flag, the store, or an expander left
          // from an earlier expand reports cancelled, the result becomes CANCELLED_LOADING,
          // replacing loadPlaylist's status and dropping the playlist.
          if( ! cancelled &&
            ((playlistStore == null) || ! playlistStore.isCancelled()) &&
            ((expander == null) || ! expander.isCancelled()) ) {

            if( playlist != null ) {

              if( playlist != null ) {

                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction( BROADCAST_PLAYLIST_LOADED );
                broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );

                // The static playlist is replaced before the broadcast goes out, so receivers can
                // call getCurrentPlaylist at once.
                currentPlaylist = playlist;

                broadcastIntent.putExtra(
                  EXTRA_FILENAME, filename );
                sendBroadcast( broadcastIntent );
              }

            } else {
                // A null playlist without a cancel keeps the reason loadPlaylist chose, such as
                // STALE, NOT_FOUND or ERROR_LOADING, and sends it on this action instead of as an
                // error.
                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction( BROADCAST_PLAYLIST_NOT_LOADED );
                broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
                broadcastIntent.putExtra(
                  EXTRA_STATUS, status.name() );
                broadcastIntent.putExtra(
                  EXTRA_FILENAME, filename );
                sendBroadcast( broadcastIntent );
            }

          } else {

            setStatus( PlaylistStatus.CANCELLED_LOADING );
            broadcastError( filename, null );
          }

        } else {

          setStatus( PlaylistStatus.ERROR_LOADING );
          broadcastError( filename, null );
        }


      } else if( ACTION_EXPAND.equals( action ) ) {

        setStatus( PlaylistStatus.EXPANDING );

        final Playlist playlist = currentPlaylist;
        String playlistId = null;

        if( playlist != null ) {

          playlistId = playlist.getId();

          // Missing ids default to 0, which is never a valid resource id, so getStringArray below
          // would throw Resources.NotFoundException; callers must supply all four.
          final int filesResId = intent.getIntExtra(
            EXTRA_FILES_RES_ID, 0 );
          final int titlesResId = intent.getIntExtra(
            EXTRA_TITLES_RES_ID, 0 );
          final int descriptionsResId = intent.getIntExtra(
            EXTRA_DESCRIPTIONS_RES_ID, 0 );
          final int trackTypesResId = intent.getIntExtra(
            EXTRA_TRACK_TYPES_RES_ID, 0 );

          final String filename = intent.getStringExtra(
            EXTRA_FILENAME );
          // Saving follows only when the flag is set and the filename is not empty; a null
          // filename passes here and is then refused by savePlaylist with ERROR_SAVING.
          final boolean saveAfterExpanding =
            !"".equals( filename ) &&
            intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false );

          Playlist expandedPlaylist = null;

          // A cancel seen before the expander exists ends the request at once with
          // CANCELLED_EXPANDING.
          if( cancelled ) {

            setStatus( PlaylistStatus.CANCELLED_EXPANDING );
            broadcastError( null, playlist.getId() );
            return;

          } else if( playlist != null ) {

            final Resources resources = getResources();

            if( resources != null ) {

              // Stored in the field so onStartCommand can cancel this expansion; id and folder
              // come from the current playlist.
              expander = new PlaylistExpander(
                playlist.getId(), playlist.getFolder() );

              if( expander != null ) {

                final String[] files = resources.getStringArray(
                  filesResId );
                final String[] titles = resources.getStringArray(
                  titlesResId );
                final String[] descriptions = resources.getStringArray(
                  descriptionsResId );
                final String[] trackTypeLabels = resources.getStringArray(
                  trackTypesResId );

                // Activity name and the three modes are copied from the current playlist, tracks
                // come from the four arrays, and build yields the new playlist.
                expandedPlaylist =
                  expander
                    .setActivityName(playlist.getActivityName())
                    .setLoadMode(playlist.getLoadMode())
                    .setPlaylistMode(playlist.getPlaylistMode())
                    .setRepeatMode(playlist.getRepeatMode())
                    .addTracks( files, titles, descriptions, trackTypeLabels )
                    .build();
              }
            }
          }

          // A cancel during build wins over any result: the expanded playlist is discarded and
          // currentPlaylist stays unchanged.
          if( (expander != null) && expander.isCancelled() ) {

            setStatus( PlaylistStatus.CANCELLED_EXPANDING );
            broadcastError( null, playlistId );

          } else if( expandedPlaylist != null ) {

            setStatus( PlaylistStatus.EXPANDED );

            if( expandedPlaylist != null ) {

              final Intent broadcastIntent = new Intent();
              broadcastIntent.setAction( BROADCAST_PLAYLIST_EXPANDED );
              broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );

              currentPlaylist = expandedPlaylist;

              broadcastIntent.putExtra(
                EXTRA_PLAYLIST_ID, expandedPlaylist.getId() );
              sendBroadcast( broadcastIntent );
            }

            // Runs after the expanded broadcast, so receivers may see EXPANDED before the save
            // starts.
            if( saveAfterExpanding ) {

              savePlaylist( expandedPlaylist, filename );
            }

          } else {

            setStatus( PlaylistStatus.ERROR_EXPANDING );
            broadcastError( null, playlistId );
          }

        } else {

          setStatus( PlaylistStatus.ERROR_EXPANDING );
          broadcastError( null, null );
        }

      } else if( ACTION_SAVE.equals( action ) ) {

        // Saves whatever currentPlaylist holds; a null playlist or missing filename ends in
        // ERROR_SAVING.
        setStatus( PlaylistStatus.SAVING );
        final String filename = intent.getStringExtra( EXTRA_FILENAME );
        savePlaylist( currentPlaylist, filename );

      } else if( ACTION_CANCEL.equals( action ) ) {
        // Cancelling is handled in onStartCommand.
      }
    }
  }


  /**
   * Runs on the main thread for every start request before it is queued, so a cancel takes effect
   * while the worker is busy with an earlier intent.
   */
  @Override
  public int onStartCommand( Intent intent, int flags, int startId ) {

    if( (intent != null) && ACTION_CANCEL.equals( intent.getAction() ) ) {

      cancelled = true;

      if( playlistStore != null ) {

        playlistStore.state = TaskState.CANCELLED;
      }

      if( expander != null ) {

        expander.cancel();
      }

      stopSelf();
    }

    // The cancel intent is still queued here; onHandleIntent then does nothing with it.
    return super.onStartCommand( intent, flags, startId );
  }


  /**
   * Returns the playlist only when the file loads and is fresh enough; otherwise returns null and
   * leaves the reason in status.
   */
  private Playlist loadPlaylist( final String filename, final long maxAge ) {

    Playlist playlist = null;

    playlistStore = new PlaylistFileStore();

    if( playlistStore != null ) {

      try {

        // Taken before loading, so the load's own duration does not count toward the age.
        final long currentTime = System.currentTimeMillis();

        playlistStore.load( this, filename );

        if( ! playlistStore.isCancelled() && ! playlistStore.isFailed() ) {

          final long age = currentTime - playlistStore.timestamp;

          // Example: maxAge 86400000, currentTime 1000000000 and timestamp 999000000 give age
          // 1000000, within range, so FRESH. A timestamp later than now gives a negative age and
          // counts as STALE unless maxAge is zero or less.
          if( (maxAge <= 0) || ((age >= 0) && (age <= maxAge)) ) {

            playlist = playlistStore.getPlaylist( this );

            setStatus( PlaylistStatus.FRESH );

          } else {

            setStatus( PlaylistStatus.STALE );
          }
        } else {

          setStatus( PlaylistStatus.ERROR_LOADING );
        }

      } catch( final FileNotFoundException e ) {

        // FileNotFoundException extends IOException, so this catch must stay first to report a
        // missing file separately.
        setStatus( PlaylistStatus.NOT_FOUND );

      } catch( final IOException e ) {

        e.printStackTrace();
        setStatus( PlaylistStatus.ERROR_LOADING );
      }
    }

    return playlist;
  }


  private void savePlaylist( final Playlist playlist,
                             final String filename ) {

    // A null playlist or a null or empty filename falls through to ERROR_SAVING.
    if( (playlist != null) && (filename != null) && ! "".equals( filename ) ) {

      setStatus( PlaylistStatus.SAVING );

      // Replacing the field lets onDestroy see this store, which it leaves alone while status is
      // SAVING.
      playlistStore = new PlaylistFileStore( playlist );

      if( playlistStore == null ) {

        return;
      }

      try {

        playlistStore.save( this, filename );

        setStatus( PlaylistStatus.SAVED );

        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction( BROADCAST_PLAYLIST_SAVED );
        broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
        broadcastIntent.putExtra(
          EXTRA_FILENAME, filename );
        sendBroadcast( broadcastIntent );

        return;

      } catch( final IOException e ) {

        e.printStackTrace();
      }
    }

    // Reached both for refused input and for a save that threw.
    setStatus( PlaylistStatus.ERROR_SAVING );
    broadcastError( filename, null );
  }


  /**
   * The status name is always added; filename and playlist id only when not null, so receivers
   * must allow for their absence.
   */
  private void broadcastError( final String filename,
                               final String playlistId ) {

    final Intent broadcastIntent = new Intent();
    broadcastIntent.setAction( BROADCAST_ERROR );
    broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
    broadcastIntent.putExtra(
      EXTRA_STATUS, status.name() );

    if( filename != null ) {

      broadcastIntent.putExtra(
        EXTRA_FILENAME, filename );
    }

    if( playlistId != null ) {

      broadcastIntent.putExtra(
        EXTRA_PLAYLIST_ID, playlistId );
    }

    sendBroadcast( broadcastIntent );
  }


  /**
   * commit writes before returning, so readStatus in another component sees the new value straight
   * away.
   */
  private void setStatus( final PlaylistStatus status ) {

    this.status = status;

    final SharedPreferences preferences =
      getSharedPreferences( PREFERENCES_NAME, Context.MODE_PRIVATE );

    if( preferences != null ) {

      final SharedPreferences.Editor editor = preferences.edit();

      if( editor != null ) {

        editor.putString( PROPERTY_STATUS,
          status.name() );

        editor.commit();
      }
    }
  }


  /**
   * Returns UNKNOWN when nothing is stored yet. The stored text must match a PlaylistStatus
   * constant, or valueOf throws IllegalArgumentException.
   */
  static PlaylistStatus readStatus( final ContextWrapper context ) {

    PlaylistStatus status = PlaylistStatus.UNKNOWN;

    final SharedPreferences preferences =
      context.getSharedPreferences( PREFERENCES_NAME, Context.MODE_PRIVATE );

    if( (preferences != null) &&
      preferences.contains( PROPERTY_STATUS ) ) {

      String name = preferences.getString(
        PROPERTY_STATUS, PlaylistStatus.UNKNOWN.name() );

      status = PlaylistStatus.valueOf( name );
    }

    return status;
  }


  /**
   * Reads preferences rather than the field, so the answer is available without a running service.
   */
  static boolean isExpanding( final ContextWrapper context ) {

    return readStatus( context ) == PlaylistStatus.EXPANDING;
  }


  static boolean isLoadingOrExpanding( final ContextWrapper context ) {

    final PlaylistStatus status = readStatus( context );
    return
      status == PlaylistStatus.LOADING ||
      status == PlaylistStatus.EXPANDING;
  }


  static boolean isSavingOrExpanding( final ContextWrapper context ) {

    final PlaylistStatus status = readStatus( context );
    return
      status == PlaylistStatus.SAVING ||
      status == PlaylistStatus.EXPANDING;
  }


  static Playlist getCurrentPlaylist() {

    return currentPlaylist;
  }


  /**
   * Lets callers supply a playlist for EXPAND or SAVE without a prior LOAD.
   */
  static void setCurrentPlaylist( final Playlist playlist ) {

    currentPlaylist = playlist;
  }
}
