/*
 * Presents a bundled playlist in a list screen and controls playback by sending start intents to
 * AudioService, which it also binds to so it can read position, duration and the service's own
 * playlist. The playlist comes either straight from resource arrays or, when expandable, from
 * Audio143866_PlaylistManager, which loads, expands and saves a JSON copy and answers through
 * broadcasts caught by receivers that exist only between onStart and onStop. Shuffle and repeat
 * modes go to one shared preferences file and are read back on every query, while scroll position
 * and player state go to the activity's own preferences. A track-info dialog is fed by background
 * tasks whose results come back through static helpers and a UI-thread handler. Many controls
 * branch on isPlaylistPlaying, acting through the service when it plays this list and on the local
 * playlist otherwise.
 */
package com.CyleRia.AghaniNansyAjram;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Activity that lists one bundled playlist, drives AudioService through start intents, and keeps
 * shuffle and repeat choices in shared preferences so they survive restarts.
 */
public class Audio143866 extends SherlockListActivity
    implements View.OnClickListener {

  /**
   * Returned unchanged by refreshPlayerState and getStartPosition; nothing in this class assigns
   * it after initialisation.
   */
  private static boolean enableLogging = true;
  /**
   * Shared by every instance; onCreate asks it whether the action bar home button should act as up
   * for the "list" screen.
   */
  private static HomeUpHelper homeUpHelper = new HomeUpHelper();

  /**
   * Stays -1 until onCreate reads the default display's rotation.
   */
  private int screenRotation = -1;
  
  /**
   * Set by onRetainNonConfigurationInstance and cleared again by onPause.
   */
  private boolean retainingInstance;

  // Saved instance state
  
  private Parcelable listState;

  // Shared preference keys
  
  private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
  /**
   * The two mode keys are stored in the shared file named after AudioActivity, while the list and
   * player keys below go to getPreferences, the activity's own file, so the two groups never mix.
   */
  private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
  /**
   * Written by savePlaybackState and read by updateListAdapter to put the first visible row and
   * its pixel offset back in place.
   */
  private static final String PREF_LIST_INDEX = "listIndex";
  private static final String PREF_LIST_TOP = "listTop";
  /**
   * Player state is stored by enum name and the current track as a playlist index; both are
   * written only when a playlist exists.
   */
  private static final String PREF_PLAYER_STATE = "playerState";
  private static final String PREF_CURRENT_TRACK = "currentTrack";

  // Dialogs

  private static final int ABOUT_DIALOG = 0;
  /**
   * Dialog ids for showDialog; GETTING_TRACK_INFO_DIALOG starts the lookup when prepared, and
   * TRACK_INFO_DIALOG displays the trackInfo strings below.
   */
  private static final int TRACK_INFO_DIALOG = 2;
  private static final int GETTING_TRACK_INFO_DIALOG = 3;
  
  // Track info dialog
  
  private View trackInfoView;
  /**
   * Scroll offset of the description area, captured in onSaveInstanceState while the dialog shows
   * and applied by a runnable posted from onPrepareDialog; refreshTrackInfoView resets it to 0.
   */
  int trackInfoScrollY;
  /**
   * Texts for the track-info dialog sections; onPrepareDialog hides any section whose string is
   * null or empty, and all of them are saved and restored across recreation.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoExtra;
  /**
   * Item whose info is being fetched; non-null means a lookup is pending, which
   * onSaveInstanceState records as GettingTrackInfo so onCreate can force a fresh playlist load
   * and resume it.
   */
  AudioItem trackInfoItem;
  /**
   * The running lookup task, cancelled in onDestroy and cleared once a result is applied.
   */
  TrackInfoTask trackInfoTask;
  /**
   * Compared with an item key by playItemById; declared volatile, so a write from any thread is
   * seen by the UI thread.
   */
  volatile String lastBadHtml;
  /**
   * Whether the info dialog is on screen; onPrepareDialog fills its views only when true, and
   * onCreate uses it to request the playlist with a max age of 0.
   */
  boolean showingTrackInfo;

  // Menu

  private MenuItem refreshMenuItem;
  /**
   * Saved as StartProgressWhenActionReady, so a spinner requested before recreation comes back
   * once the new menu exists.
   */
  private boolean refreshInProgress;  // refresh started before ready to set menu item
  /**
   * Set when the playlist is expandable; onCreateOptionsMenu keeps the refresh item only when this
   * is true and removes it otherwise.
   */
  private boolean needRefreshAction;

  // Ringtone / sound / share
  
  private boolean ringtoneEnabled = true;
  /**
   * These flags start true and are not reassigned in this class; each one is checked both when the
   * context menu is built and when its entry is handled.
   */
  private boolean notificationSoundEnabled = true;
  private boolean alarmSoundEnabled = true;
  private boolean shareEnabled = true;
  /**
   * Governs the action-bar share provider, separate from shareEnabled, which governs the per-track
   * share entry in the context menu.
   */
  private boolean shareMenuEnabled = true;

  // Reused toast for status messages

  private Toast statusToast = null;

  // Activities & Services
  
  int themeId = -1;
  /**
   * Read again from PodcastPreferences on every onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;

  /**
   * Each receiver field is null while unregistered; onStart creates and registers one only when
   * null, and onStop unregisters and nulls it, so a receiver is never registered twice.
   */
  private Audio143866$PlaylistManagerReceiver playlistManagerReceiver;
  private Audio143866$SetRingtoneReceiver setRingtoneReceiver;

  /**
   * Guards the cache service binding so onStop unbinds at most once and updateConnectionUi does
   * not bind again.
   */
  boolean cacheServiceBound;
  /**
   * Null until the cache connection supplies it; download and delete then go through intents to
   * AudioCacheService instead of direct calls.
   */
  AudioCacheService audioCacheService;
  
  private Audio143866$AudioServiceReceiver audioServiceReceiver;
  private Audio143866$AudioCacheServiceReceiver audioCacheServiceReceiver;
  
  // Transient view elements
  
  private TextView trackTitleView;
  /**
   * Released in onDestroy by clearing both its image and background drawables.
   */
  private ImageView backgroundImage;
  /**
   * The buttons are looked up lazily because the control bar is inflated from a ViewStub in
   * onCreate.
   */
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * Reassigned on each updateSeekBar call and nulled in onStop.
   */
  SeekBar seekBar;
  /**
   * Current-time text view, found lazily by setTimeCurrent.
   */
  TextView blinkView;
  private TextView timeTotalView;
  String statusText;
  
  // UI state
  
  Playlist playlist;
  PendingTask playlistLoadTask;
  /**
   * Only one PlaylistStateTask runs at a time; updateConnectionUi cancels the previous one before
   * starting another, and onStop cancels it.
   */
  private PlaylistStateTask loadTask;
  /**
   * True when Playlist.isExpandable says so for the track type and file arrays; it routes loading,
   * saving on stop and redoing work on restart through the playlist manager.
   */
  private boolean playlistExpandable;
  /**
   * True only for a launch without saved state; updateListAdapter may auto-play track 0 once and
   * then clears it.
   */
  boolean firstLoad;
  /**
   * Added to list positions to form playlist indices, and subtracted when a playlist index is
   * turned back into a list row.
   */
  private int listOffset;

  /**
   * Null until the connection sets it and again after onDestroy, so every use of it is guarded by
   * a null check or by isPlaylistPlaying.
   */
  AudioService audioService;
  /**
   * serviceStarted marks a bind that has already been requested, so onStart and playTrack do not
   * request a second bind before serviceBound turns true; onStop resets both.
   */
  boolean serviceBound = false;
  private boolean serviceStarted = false;
  boolean pendingSeek = false;
  
  /**
   * Created with the activity on the main thread, so runnables posted to it run on the UI thread.
   */
  private final Handler uiHandler = new Handler();
  private ServiceConnection audioServiceConnection = new PlaybackServiceConnection3(this);
  private ServiceConnection cacheServiceConnection = new CacheServiceConnection11(this);

  LoadingIndicator progressUpdater = new LoadingIndicator(new BlinkRunnable6(this));
  boolean blinkVisible;

  /**
   * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
   */
  Runnable progressRunnable = new ProgressUpdateRunnable7(this);
  
  // Helpers
  
  private String buildNowPlayingText(AudioItem playingItem) {
    // Build "now playing" text
    String content;
    // For example, title "Song" with artist "A", no album and year "1999" gives "Song (A, 1999)";
    // if shouldShareUri is true and the key is "k", it becomes "Song (A, 1999) k" before being
    // wrapped by the listening_to string.
    if (playingItem != null) {
      content = playingItem.getTitle();
      if (content != null && content.length() > 0) {
        String artist = playingItem.getArtist();
        String album = playingItem.getAlbum();
        String year = playingItem.getYear();
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        // Parentheses are added only if at least one of artist, album or year is non-empty, so a
        // bare title stays unbracketed.
        if (hasArtist || hasAlbum || hasYear) {
          content += " (";
        }
        if (hasArtist) {
          content += artist;
          if (hasAlbum) {
            content += ", " + album;
          }
          if (hasYear) {
            content += ", " + year;
          }
        } else if (hasAlbum) {
          content += album;
          if (hasYear) {
            content += ", " + year;
          }
        } else if (hasYear) {
          content += year;
        }
        if (hasArtist || hasAlbum || hasYear) {
          content += ")";
        }
        // The key is appended only when the item has a title. In the no-title branch the key
        // already stands alone.
        if (playingItem.shouldShareUri()) {
          if (content.length() > 0) {
            content += ' ';
          }
          content += playingItem.getUri();
        }
      } else {
        // Without a title the key alone is used; a null or empty key leaves empty content.
        String key = playingItem.getUri();
        if (key != null && key.length() > 0) {
          content = playingItem.getUri();
        } else {
          content = "";
        }
      }
    } else {
      content = "";
    }
    // The listening_to resource is always applied, even when content is empty.
    return getString(R.string.listening_to, content);
  }

  /**
   * Checks run in this order: storage mounted, playlist present, valid index, not live, phone
   * radio for ringtones. Only then does SetRingtoneService get started. Each failure shows its own
   * toast and starts nothing.
   */
  private void setRingtone(int which, int type) {
    // External storage must be mounted; the toast names the requested sound type through
    // getPlaylistTypeName.
    String state = Environment.getExternalStorageState();
    if (!Environment.MEDIA_MOUNTED.equals(state)) {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
          getPlaylistTypeName(type)), Toast.LENGTH_LONG).show();
    } else if (playlist != null) {
      // An invalid index yields null without calling getItem and leads to the could-not-get-item
      // toast.
      AudioItem item = playlist.isValidIndex(which) ? playlist.getItem(which) : null;
      if (item != null) {
        if (item.getType().isLiveStream()) {
          Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
              getPlaylistTypeName(type)), Toast.LENGTH_LONG).show();
        } else if (!hasPhoneRadio() && type == RingtoneManager.TYPE_RINGTONE) {
          // Only the ringtone type is refused without a phone radio; notification and alarm sounds
          // still go ahead.
          Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
              Toast.LENGTH_LONG).show();
        } else {
          // The service receives the item, the playlist folder and the RingtoneManager type; its
          // outcome comes back as RINGTONE_SET or ERROR, the actions setRingtoneReceiver is
          // registered for.
          Intent intent = new Intent(this, SetRingtoneService.class);
          intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_ITEM", item);
          intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_FOLDER",
              playlist.getFolder());
          intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_TYPE", type);
          startService(intent);
        }
      } else {
        Toast.makeText(this, R.string.error_could_not_get_selected_item,
            Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, R.string.error_no_playlist,
          Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Asks the playlist manager for the saved JSON copy. maxAgeMillis bounds how old that copy may
   * be, and 0 is passed when track info is being restored.
   */
  private void loadPlaylist(long maxAgeMillis) {
    // Request fresh copy of playlist
    Intent intent = new Intent(
        "com.CyleRia.AghaniNansyAjram.Audio143866.PlaylistManager.action.LOAD", null, this,
        Audio143866_PlaylistManager.class);
    // The file name matches the one used by SAVE and EXPAND, so all three operations work on the
    // same JSON copy.
    intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME",
        "Audio143866_playlist.json");
    intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS",
        maxAgeMillis);
    // The outcome is broadcast as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which
    // playlistManagerReceiver is registered for only between onStart and onStop.
    startService(intent);
  }

  /**
   * Sets the mode on both the local playlist and the service's playlist, then persists it. A null
   * or empty message skips the toast, which menu selections rely on.
   */
  private void setPlaylistMode(PlaylistMode playlistMode, String message) {
    // autoPlaylist is the service's own playlist, which may be a different list from the local
    // one.
    Playlist autoPlaylist = null;
    if (playlist != null) {
      playlist.setPlaylistMode(playlistMode);
      // Choosing SHUFFLE reshuffles every time, even when already shuffled; switching to
      // SEQUENTIAL only changes the mode.
      if (playlistMode == PlaylistMode.SHUFFLE) {
        playlist.shuffle();
      }
    }
    if (audioService != null) {
      autoPlaylist = audioService.getPlaylist();
    }
    if (autoPlaylist != null) {
      autoPlaylist.setPlaylistMode(playlistMode);
      if (playlistMode == PlaylistMode.SHUFFLE) {
        // When the service holds the same contents, the local shuffle is left to stand for it so
        // the two orders are not reshuffled separately.
        if (playlist == null || !autoPlaylist.hasSameOrder(playlist)) {
          // Shuffle the auto-play copy only if its contents differ
          // from the local copy
          autoPlaylist.shuffle();
        }
      }
    }
    updateShuffleIndicator(playlistMode);

    // Save state
    SharedPreferences prefs = getSharedPreferences(
        "com.CyleRia.AghaniNansyAjram.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(PREF_PLAYLIST_MODE, playlistMode.name());
        // Stored by enum name and read back with PlaylistMode.valueOf in getPlaylistMode; commit
        // writes synchronously, so the next read sees the new value.
        editor.commit();
      }
    }

    if (message != null) {
      int length = message.length();
      if (length > 0) {
        showToast(message);
      }
    }
  }

  /**
   * Any mode other than SHUFFLE shows the "off" icon.
   */
  void updateShuffleIndicator(PlaylistMode playlistMode) {
    // Looked up on each call, so nothing happens when the control bar was not inflated.
    ImageView img = (ImageView)findViewById(R.id.indicator_shuffle);
    if (img != null) {
      switch (playlistMode) {
      case SEQUENTIAL:
        img.setImageDrawable(getResources()
            .getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;
      case SHUFFLE:
        img.setImageDrawable(getResources()
            .getDrawable(R.drawable.ic_indicator_shuffle_on));
        break;
      default:
        img.setImageDrawable(getResources()
            .getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;
      }
    }
  }

  /**
   * Repeat mode is pushed to the service first, then to the local playlist, then persisted under
   * the same preferences file that getRepeatMode reads.
   */
  private void setRepeatMode(RepeatMode repeatMode, String message) {
    // Unlike setPlaylistMode, the service receives the repeat mode directly rather than through
    // its playlist.
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }
    updateRepeatIndicator(repeatMode);

    // Save state 
    SharedPreferences prefs = getSharedPreferences(
        "com.CyleRia.AghaniNansyAjram.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        // Stored by enum name and parsed with RepeatMode.valueOf in getRepeatMode.
        editor.putString(PREF_REPEAT_MODE, repeatMode.name());
        editor.commit();
      }
    }

    if (message != null) {
      int length = message.length();
      if (length > 0) {
        showToast(message);
      }
    }
  }

  /**
   * Each RepeatMode gets its own icon, and any unlisted value falls back to the off icon.
   */
  void updateRepeatIndicator(RepeatMode repeatMode) {
    ImageView v = (ImageView)findViewById(R.id.indicator_repeat);
    if (v != null) {
      switch (repeatMode) {
      case OFF:
        v.setImageDrawable(getResources()
            .getDrawable(R.drawable.ic_indicator_repeat_off));
        break;
      case ONE_TRACK:
        v.setImageDrawable(getResources()
            .getDrawable(R.drawable.ic_indicator_repeat_one));
        break;
      case ALL_TRACKS:
        v.setImageDrawable(getResources()
            .getDrawable(R.drawable.ic_indicator_repeat_all));
        break;
      default:
        v.setImageDrawable(getResources()
            .getDrawable(R.drawable.ic_indicator_repeat_off));
        break;
      }
    }
  }
  
  void updatePlayPauseButtons(boolean playing) {
    // The pause button shows only when the service is playing this activity's playlist. Playback
    // of another list still shows play.
    boolean hide = playing && isPlaylistPlaying();
    // Both buttons are fetched lazily, and when both exist exactly one of them is visible.
    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null) {
      if (hide) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (hide) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * An empty or null key, or no bound cache service, counts as not cached.
   */
  static boolean isTrackActive(Audio143866 audio, String key) {
    // With the cache service bound and key "k", the result is true only if the file at
    // getFilePath("k") exists on disk.
    return audio.audioCacheService != null && key != null && key.length() > 0 &&
        new File(audio.audioCacheService.getFilePath(key)).exists();
  }

  /**
   * Returns true for any non-null string that differs from lastBadHtml; onPrepareDialog uses it to
   * decide whether to start a stream metadata lookup for a live item's key.
   */
  static boolean playItemById(Audio143866 audio, String html) {
    return html != null && !html.equals(audio.lastBadHtml);
  }

  /**
   * Marks the track current locally, hands the playlist to the service, and starts playback at
   * position. The title view is nulled so updateSeekBar refetches the name. If the service is not
   * yet bound, binding is started and the seek bar updates once connected.
   */
  void playTrack(int position) {
    // Select the track in the local playlist
    if (playlist != null) {
      // The local index is set first, so the playlist handed to the service already points at
      // position.
      playlist.setCurrentIndex(position);
    }
    // The item is read from the list adapter, so position must be a valid adapter position.
    AudioItem item = (AudioItem)getListAdapter().getItem(position);
    // Without a service nothing is started, although the local index has already changed.
    if (item != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.notifyPlaylistChanged();
      // Called before the start intent, as in the pause, stop and rewind context entries that act
      // on a chosen track.
      audioService.setResumeEnabled(false);
      Intent intent = new Intent(audioService.getPlayAction(), null,
          Audio143866.this, audioService.getClass());
      // TRACK_INDEX carries the playlist position to the play action.
      intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", position);
      startService(intent);
      trackTitleView = null;
      if (!serviceBound) {
        serviceStarted = true;
        bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
      } else {
        updateSeekBar();
      }
    }
  }

  /**
   * A single Toast is reused so rapid status messages replace each other instead of queueing.
   */
  private void showToast(String message) {
    if (message != null) {
      int length = message.length();
      if (length > 0) {
        if (statusToast == null) {
          // Created once with empty text; later calls only swap the text and show it again.
          statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (statusToast != null) {
          statusToast.setText(message);
          statusToast.show();
        }
      }
    }
  }

  /**
   * Only the three RingtoneManager types are accepted. Any other value throws
   * IllegalArgumentException.
   */
  private String getPlaylistTypeName(int type) {
    String name = null;
    switch (type) {
    case RingtoneManager.TYPE_RINGTONE:
      name = getString(R.string.ringtone);
      break;
    case RingtoneManager.TYPE_NOTIFICATION:
      name = getString(R.string.notification_sound);
      break;
    case RingtoneManager.TYPE_ALARM:
      name = getString(R.string.alarm_sound);
      break;
    default:
      throw new IllegalArgumentException("Invalid type: " + type);
    }
    return name;
  }

  /**
   * Finds the total-time view lazily and does nothing when the layout lacks it.
   */
  private void setTimeTotal(String time) {
    if (timeTotalView == null) {
      timeTotalView = (TextView)findViewById(R.id.time_total);
    }
    if (timeTotalView != null) {
      timeTotalView.setText(time);
    }
  }

  /**
   * Writes into blinkView, found lazily the same way as the other views.
   */
  final void setTimeCurrent(String time) {
    if (blinkView == null) {
      blinkView = (TextView)findViewById(R.id.time_current);
    }
    if (blinkView != null) {
      blinkView.setText(time);
    }
  }

  /**
   * Rebuilds the playlist from the bundled resource arrays. The empty shell is handed to the
   * manager through its static setter before the intent is sent, so it must be set first.
   */
  final void expandPlaylist() {
    // This intent uses the application context, unlike the activity context used by loadPlaylist
    // and savePlaylist.
    Intent intent = new Intent(
        "com.CyleRia.AghaniNansyAjram.Audio143866.PlaylistManager.action.EXPAND", null,
        getApplicationContext(), Audio143866_PlaylistManager.class);
    // The shell carries the name, the modes read from preferences and this activity's class name
    // but no tracks; the track arrays travel to the manager as resource ids in the extras.
    Playlist tempPlaylist = new PlaylistBuilder(this)
        .setName("Audio143866/playlist_606234_499528_143866")
        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
        .setPlaylistMode(getPlaylistMode())
        .setRepeatMode(getRepeatMode())
        .setActivityName(getClass().getName())
        .build();
    if (tempPlaylist != null) {
      Audio143866_PlaylistManager.setCurrentPlaylist(tempPlaylist);
      intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID",
          R.array.Audio143866_track_files);
      intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID",
          R.array.Audio143866_track_titles);
      intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          R.array.Audio143866_track_descriptions);
      intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          R.array.Audio143866_track_types);
      intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME",
          "Audio143866_playlist.json");
      intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
          true);
      startService(intent);
      // The spinner stays until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it.
      showRefreshProgress();
    } else {
      // If the builder gives null, the list is refreshed with whatever playlist is already held.
      Toast.makeText(this, R.string.unable_to_expand_playlist,
          Toast.LENGTH_LONG).show();
      updateListAdapter(getListView());
    }
  }

  /**
   * statusText mirrors the title so it can be saved and restored across recreation.
   */
  final void setTrackTitle(String title) {
    statusText = title;
    if (trackTitleView == null) {
      trackTitleView = (TextView)findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(title);
    }
  }

  /**
   * Creates the adapter once, then only swaps its playlist. It restores the scroll position saved
   * by savePlaybackState.
   */
  void updateListAdapter(ListView listView) {
    // A null list view skips everything, including the first-load auto-play.
    if (listView != null) {
      if (getListAdapter() == null) {
        // The adapter is built once with the current playlist, which may still be null while the
        // manager is loading.
        setListAdapter(new PlaylistAdapter(this,
            playlist, R.layout.audio_list_row_audio143866));
      } else {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }
      // Reads the activity's own preferences, the file savePlaybackState writes; with nothing
      // saved, 0 and 0 scroll to the top.
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        int index = prefs.getInt(PREF_LIST_INDEX, 0);
        int top = prefs.getInt(PREF_LIST_TOP, 0);
        getListView().setSelectionFromTop(index, top);
      }

      // On first load, start the first track if the service is idle,
      // or active on a different list
      if (firstLoad && playlist != null && audioService != null) {
        // Auto-play happens only when the service is idle or busy with another list, so a running
        // session of this list is never restarted.
        boolean matches = playlist.isSamePlaylist(audioService.getPlaylist());
        if (audioService.isIdle() || (audioService.isActive() && !matches)) {
          playTrack(0);
        }
        // Cleared only inside this branch, so a call made before the service is bound leaves
        // firstLoad set for a later call.
        firstLoad = false;
      }
    }
  }

  /**
   * Saved preference wins. RepeatMode.valueOf throws if the stored name is not a constant, and the
   * playlist and service fallbacks run only if preferences are unavailable.
   */
  final RepeatMode getRepeatMode() {
    RepeatMode repeatMode = null;
    SharedPreferences prefs = getSharedPreferences(
        "com.CyleRia.AghaniNansyAjram.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null) {
      String defaultValue = RepeatMode.OFF.name();
      // With nothing stored, the default name OFF parses to RepeatMode.OFF, so the null branch
      // below runs only when preferences are null.
      repeatMode = RepeatMode.valueOf(prefs.getString(
          PREF_REPEAT_MODE, defaultValue));
    }
    if (repeatMode == null) {
      if (playlist != null) {
        repeatMode = playlist.getRepeatMode();
      } else if (audioService != null) {
        repeatMode = audioService.getRepeatMode();
      } else {
        repeatMode = RepeatMode.OFF;
      }
    }
    return repeatMode;
  }

  /**
   * Same lookup order as getRepeatMode, using SEQUENTIAL as the default.
   */
  final PlaylistMode getPlaylistMode() {
    PlaylistMode playlistMode = null;
    SharedPreferences prefs = getSharedPreferences(
        "com.CyleRia.AghaniNansyAjram.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null) {
      String defaultValue = PlaylistMode.SEQUENTIAL.name();
      // With nothing stored, SEQUENTIAL is parsed, so the fallbacks below run only when
      // preferences are null.
      playlistMode = PlaylistMode.valueOf(prefs.getString(
          PREF_PLAYLIST_MODE, defaultValue));
    }
    if (playlistMode == null) {
      if (playlist != null) {
        playlistMode = playlist.getPlaylistMode();
      } else if (audioService != null) {
        playlistMode = audioService.getPlaylistMode();
      } else {
        playlistMode = PlaylistMode.SEQUENTIAL;
      }
    }
    return playlistMode;
  }

  /**
   * Stores the first visible row and its pixel offset. With no rows, the offset is 0. Also stores
   * the player state and current track when a playlist exists.
   */
  private void savePlaybackState() {
    // Save current list position
    int listIndex = getListView().getFirstVisiblePosition();
    // getTop is the pixel offset of the first visible child; for example, row 5 scrolled 20 px up
    // stores 5 and -20, which setSelectionFromTop restores exactly.
    View view = getListView().getChildAt(0);
    int listTop = view == null ? 0 : view.getTop();

    // Save current media position
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt(PREF_LIST_INDEX, listIndex);
        editor.putInt(PREF_LIST_TOP, listTop);
        if (playlist != null) {
          editor.putString(PREF_PLAYER_STATE, playlist.getPlayerState().name());
          editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
        }
        // commit writes synchronously, so the values are stored before a refresh goes on to
        // expandPlaylist or updateListAdapter reads them.
        editor.commit();
      }
    }
  }

  /**
   * True only when the service's playlist is contained in this activity's playlist. Most controls
   * route to the service or act locally based on this.
   */
  final boolean isPlaylistPlaying() {
    // A null playlist or service gives false, which sends prev and next to the local playlist.
    return audioService != null && playlist != null &&
        playlist.isSamePlaylist(audioService.getPlaylist());
  }

  /**
   * A missing TelephonyManager is treated as having a radio, so ringtone options stay offered.
   */
  private boolean hasPhoneRadio() {
    TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    boolean result;
    // A device reporting PHONE_TYPE_NONE returns false and loses the ringtone option; any other
    // phone type returns true.
    if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
      result = true;
    } else {
      result = false;
    }
    return result;
  }

  /**
   * Prefers the service's current track, then the local current item. If neither yields text, it
   * falls back to the chooser title.
   */
  private Intent createShareIntent() {
    String playingInfo = "";
    // Only a prepared service is asked; otherwise the local current item is used, if one is
    // selected.
    if (audioService != null && audioService.isPrepared()) {
      String trackTitle = audioService.getNowPlayingText();
      // The no_track text is treated like an empty title, so it never appears in the shared text.
      if (trackTitle != null && trackTitle.length() > 0 &&
          !trackTitle.equals(getString(R.string.no_track))) {
        playingInfo = getString(R.string.listening_to, trackTitle);
      }
      // If item shows its key, add it
      AudioItem item = audioService.getCurrentItem();
      // The key may be appended even when no title text was built, giving a share of just the key.
      if (item != null && item.shouldShareUri()) {
        if (playingInfo.length() > 0) {
          playingInfo += ' ';
        }
        playingInfo += item.getUri();
      }
    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
      // buildNowPlayingText already appends the key when needed, so it is not added again here.
      playingInfo = buildNowPlayingText(playlist.getCurrentItem());
    }
    if (playingInfo.length() == 0) {
      playingInfo = getString(R.string.listening_to, MenuHelper
          .getAppTitle(this, themeId));
    }
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, playingInfo);
    return shareIntent;
  }
  
  /**
   * If the menu has not been created yet, the flag is kept so onCreateOptionsMenu can show the
   * spinner later.
   */
  private void showRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      // Cleared so onCreateOptionsMenu does not apply the spinner a second time.
      refreshInProgress = false;
    } else {
      // Menu item not ready yet -- wait until it is
      refreshInProgress = true;
    }
  }

  /**
   * Clears both the spinner and any pending request, so a menu created later shows no spinner.
   */
  final void hideRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    refreshInProgress = false;
  }

  /**
   * Looks the seek bar up again every call because onStop nulls it. It schedules progressRunnable
   * one second ahead only while playing.
   */
  final void updateSeekBar() {
    seekBar = (SeekBar)findViewById(R.id.seekbar);
    if (seekBar != null) {
      if (audioService != null && isPlaylistPlaying()) {
        seekBar.setEnabled(true);
        if (audioService.isPrepared()) {
          // Max is the duration in the same units as getPosition, so progress maps directly onto
          // the bar.
          seekBar.setMax(audioService.getDuration());
          if (trackTitleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          int currentPos = audioService.getPosition();
          // The service reports -1 for an unknown position or duration. Both show as 0:00.
          if (currentPos != -1) {
            seekBar.setProgress(currentPos);
            setTimeCurrent(TimeFormatter.format(currentPos));
          } else {
            seekBar.setProgress(0);
            setTimeCurrent("0:00");
          }
          int duration = audioService.getDuration();
          if (duration != -1) {
            setTimeTotal(TimeFormatter.format(duration));
          } else {
            setTimeTotal("0:00");
          }
          if (audioService.isPlaying()) {
            // Scheduled only while playing, so a paused track leaves the bar still.
            seekBar.postDelayed(progressRunnable, 1000);
          }
        } else {
          seekBar.setProgress(0);
        }
        
        // A new listener is attached on every call.
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
        // The buttons are updated only in this branch, so a disabled seek bar leaves them as they
        // were.
        updatePlayPauseButtons(audioService.isPlaying());
      } else {
        // Service not ready and/or playlist not loaded -- disable
        seekBar.setEnabled(false);
      }
    }
  }

  /**
   * The playlist is passed through the manager's static field before the SAVE intent, matching
   * expandPlaylist.
   */
  final void savePlaylist() {
    Intent intent = new Intent(
        "com.CyleRia.AghaniNansyAjram.Audio143866.PlaylistManager.action.SAVE", null, this,
        Audio143866_PlaylistManager.class);
    intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME",
        "Audio143866_playlist.json");
    // Set right before the intent so the manager saves the list as it is now; playlist may still
    // be null here.
    Audio143866_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  /**
   * Fills the track-info fields from stream metadata. Artist, album and year are always cleared
   * here.
   */
  static void applyLoadedTrack(Audio143866 audio, AudioItem item, LoadedTrack info) {
    // LoadedTrack.empty() is compared by identity, so only that shared instance counts as no data.
    if (info != null && info != LoadedTrack.empty()) {
      String nl = System.getProperty("line.separator");
      if (info.getStreamTitle().length() > 0) {
        // The stream title is placed below the item title after a blank line made of two line
        // separators.
        audio.trackInfoTitle = item.getTitle() + nl + nl + info.getStreamTitle();
      } else {
        audio.trackInfoTitle = item.getTitle();
      }
      // A non-zero status reads as online; the block lists current and unique listeners, peak, max
      // and bitrate on separate lines, with no trailing separator.
      audio.trackInfoShoutcast = new StringBuilder()
          .append(info.getStatus() != 0
              ? audio.getString(R.string.metadata_status_online)
              : audio.getString(R.string.metadata_status_offline)).append(nl)
          .append(audio.getString(R.string.metadata_current_listeners,
              Integer.valueOf(info.getCurrentListeners()),
              Integer.valueOf(info.getUniqueListeners()))).append(nl)
          .append(audio.getString(R.string.metadata_peak_listeners,
              Integer.valueOf(info.getPeakListeners()))).append(nl)
          .append(audio.getString(R.string.metadata_max_listeners,
              Integer.valueOf(info.getMaxListeners()))).append(nl)
          .append(audio.getString(R.string.metadata_bitrate,
              Integer.valueOf(info.getBitrate()))).toString();
    } else {
      audio.trackInfoTitle = item.getTitle();
      audio.trackInfoShoutcast = "";
    }
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    // The description always comes from the item, not from the stream data.
    audio.trackInfoExtra = item.getDescription();
  }

  /**
   * Clears the pending task and item before posting, so saved state no longer resumes this lookup.
   */
  static void applyResolvedTrack(Audio143866 audio, AudioItem audioItem, LoadedTrack track) {
    audio.trackInfoTask = null;
    audio.trackInfoItem = null;
    if (audio.uiHandler != null) {
      // Posting hands the result to the UI thread, whichever thread calls this method.
      audio.uiHandler.post(new PlayAfterLoadRunnable(audio, audioItem, track));
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // The helper runs before the default back handling.
    ActivityLifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }
  
  @Override
  public void onClick(View view) {
    if (view != null) {
      int viewId = view.getId();
      if (viewId == R.id.play) {
        if (audioService != null) {
          // Play hands the local playlist to the service even if it was playing another list, then
          // starts at the local current index, or 0 without a playlist.
          audioService.setPlaylist(playlist);
          audioService.notifyPlaylistChanged();
          Intent intent = new Intent(audioService.getPlayAction(), null,
              Audio143866.this, audioService.getClass());
          intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", playlist != null ?
              playlist.getCurrentIndex() : 0);
          // PLAYER_TYPE 0 is the same value onStart passes when binding.
          intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
          startService(intent);
        }
      } else if (viewId == R.id.pause) {
        if (audioService != null) {
          // Pause and stop go to the service whichever playlist it is playing.
          startService(new Intent(audioService.getPauseAction(), null,
              Audio143866.this, audioService.getClass()));
        }
      } else if (viewId == R.id.stop) {
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null,
              Audio143866.this, audioService.getClass()));
        }
      } else if (viewId == R.id.prev) {
        // When the service plays this list, prev goes through the service; otherwise only the
        // local pointer moves and the rows are redrawn to move the current-track icon.
        if (isPlaylistPlaying()) {
          startService(new Intent(audioService.getPreviousAction(), null,
              Audio143866.this, audioService.getClass()));
        } else if (playlist != null) {
          playlist.previous();
          // Update icon at current track
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (viewId == R.id.next) {
        if (isPlaylistPlaying()) {
          startService(new Intent(audioService.getNextAction(), null,
              Audio143866.this, audioService.getClass()));
        } else if (playlist != null) {
          playlist.next(AdvanceReason.MANUAL);
          // Update icon at current track
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (viewId == R.id.indicator_shuffle_box) {
        // Any stored mode other than SEQUENTIAL switches to SEQUENTIAL.
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
          setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      } else if (viewId == R.id.indicator_repeat_box) {
        // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with its own toast.
        RepeatMode repeatMode = getRepeatMode();
        switch (repeatMode) {
        case OFF:
          setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
          break;
        case ONE_TRACK:
          setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
          break;
        case ALL_TRACKS:
          setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
          break;
        default:
          break;
        }
      }
    }
  }
  
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean result = true;
    int index = item.getItemId();
    // An id of -1 goes straight to the superclass.
    if (index != -1) {
      // Context menu item ids carry the adapter position. listOffset converts that to a playlist
      // index.
      index += listOffset;
      // Group ids match those added in onCreateContextMenu, plus further groups handled here.
      switch (item.getGroupId()) {
        
      // Pause and stop act only when the service plays this list and the chosen row is its current
      // track; otherwise nothing happens.
      case 16:    // Pause
        if (audioService != null && playlist != null &&
            playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
          audioService.notifyPlaylistChanged();
          audioService.setResumeEnabled(false);
          startService(new Intent(audioService.getPauseAction(), null,
              Audio143866.this, audioService.getClass()));
        }
        break;
      case 17:   // Stop
        if (audioService != null && playlist != null &&
            playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
          audioService.notifyPlaylistChanged();
          audioService.setResumeEnabled(false);
          startService(new Intent(audioService.getStopAction(), null,
              Audio143866.this, audioService.getClass()));
        }
        break;
      // Groups 14 and 15 both play the chosen index.
      case 14:
        playTrack(index);
        break;
      case 15:
        playTrack(index);
        break;
      case 18:    // Clear playback progress
        // Progress is reset in the cache even when the service plays another list. The player
        // seeks to 0 only for this list.
        if (audioService != null && playlist != null) {
          boolean progressTimeChanged;
          if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
            audioService.notifyPlaylistChanged();
            audioService.setResumeEnabled(false);
            audioService.seekTo(0);
            if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getUri(index), 0);
            }
            progressTimeChanged = true;
          } else if (audioCacheService != null) {
            audioCacheService.setProgress(playlist.getUri(index), 0);
            progressTimeChanged = true;
          } else {
            progressTimeChanged = false;
          }
          // The adapter is redrawn only when some progress was reset.
          if (progressTimeChanged) {
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
  
      // Download / cancel download
        
      case 12:
        // Group 12 downloads without autoplay; the last download argument and the AUTOPLAY extra
        // carry that choice, and without a bound cache service the request goes out as a DOWNLOAD
        // intent.
        if (playlist != null) {
          AudioItem item2 = playlist.getItem(index);
          if (item2 != null) {
            if (item2.isCacheable() && !item2.getType().isLiveStream()) {  // don't download live streams
              if (audioCacheService != null) {
                audioCacheService.download(item2.getUri(), false, false);
              } else {
                Intent downloadIntent = new Intent(
                    "com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD", null,
                    getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI",
                    item2.getUri());
                downloadIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", false);
                startService(downloadIntent);
              }
            }
          }
        }
        break;
      // Same as group 12 but with autoplay set in both the direct call and the intent.
      case 11:
        if (playlist != null) {
          AudioItem item2 = playlist.getItem(index);
          if (item2 != null) {
            if (item2.isCacheable() && !item2.getType().isLiveStream()) {  // don't download live streams
              if (audioCacheService != null) {
                audioCacheService.download(item2.getUri(), false, true);
              } else {
                Intent downloadIntent = new Intent(
                    "com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD", null,
                    getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI",
                    item2.getUri());
                downloadIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", true);
                startService(downloadIntent);
              }
            }
          }
        }
        break;
      case 13:
        if (playlist != null) {
          // Cancel needs the bound cache service; there is no intent fallback as for download and
          // delete.
          if (audioCacheService != null) {
            AudioItem item2 = playlist.getItem(index);
            if (item2 != null) {
              audioCacheService.cancelDownload(item2.getUri());
            }
          }
        }
        break;
        
      // Manage downloaded file
        
      case 19:
        // Uses the bound cache service if present, else a DELETE intent to AudioCacheService.
        if (playlist != null) {
          AudioItem item2 = playlist.getItem(index);
          if (item2 != null) {
            if (audioCacheService != null) {
              audioCacheService.deleteCachedFile(item2.getUri());
            } else {
              Intent deleteIntent = new Intent(
                  "com.CyleRia.AghaniNansyAjram.AudioCache.action.DELETE", null,
                  getApplicationContext(), AudioCacheService.class);
              deleteIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI",
                  item2.getUri());
              startService(deleteIntent);
            }
          }
        }
        break;
        
      // Track info
        
      case 6:
        if (playlist != null) {
          AudioItem item2 = playlist.getItem(index);
          if (item2 != null) {
            item2.getType().isLiveStream();
            // Stored before showDialog because onPrepareDialog reads trackInfoItem to choose and
            // start the lookup.
            trackInfoItem = item2;
            showDialog(GETTING_TRACK_INFO_DIALOG);
          }
        }
        break;
        
      // Ringtone
        
      case 1:     // Ringtone
        // Each flag is checked again here as well as when the menu is built.
        if (ringtoneEnabled) {
          setRingtone(index, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case 2:     // Notification sound
        if (notificationSoundEnabled) {
          setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case 3:     // Alarm sound
        if (alarmSoundEnabled) {
          setRingtone(index, RingtoneManager.TYPE_ALARM);
        }
        break;
      
      // Share
      
      case 4:
        if (shareEnabled) {
          Intent shareIntent = null;
          if (playlist != null) {
            AudioItem item2 = playlist.getItem(index);
            if (item2 != null) {
              String content = buildNowPlayingText(item2);
              // An empty text falls back to the app title, as createShareIntent does.
              if (content.length() == 0) {
                content = getString(R.string.listening_to, MenuHelper
                    .getAppTitle(this, themeId));
              }
              shareIntent = new Intent(Intent.ACTION_SEND);
              shareIntent.setType("text/plain");
              shareIntent.putExtra(Intent.EXTRA_TEXT, content);
            } else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item,
                  Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist,
                Toast.LENGTH_LONG).show();
          }
          if (shareIntent != null) {
            // Reached only with a built intent; the error paths have already shown a toast.
            startActivity(shareIntent);
          }
        }
        break;
      default:
        result = super.onContextItemSelected(item);
        break;
      }
    } else {
      result = super.onContextItemSelected(item);
    }
    return result;
  }

  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    // The control bar is inflated from its ViewStub before any control lookups below.
    setContentView(R.layout.audio_list);
    
    // Get themed control bar
    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.music_controls);
      // NO_ID keeps the inflated root's own id, so the controls are found by their layout ids.
      stub.setInflatedId(View.NO_ID);
      View finalView = stub.inflate();
      if (finalView == null) {
        // Nothing inflated -- hide control bar
        stub.setVisibility(View.GONE);
      } else {
        TextView trackTitleText = (TextView)finalView.findViewById(R.id.track_title);
        if (trackTitleText != null) {
          try {
            // A parse failure leaves the default text colour.
            trackTitleText.setTextColor(ColorParser.parseColor("#bebebe"));
          } catch (IllegalArgumentException ignored) {}
        }
      }
    }
    
    // Click listeners go to whichever controls the inflated layout provides; missing ones are
    // skipped.
    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }
    ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
    if (prevButton != null) {
      prevButton.setOnClickListener(this);
    }
    ImageButton nextButton = (ImageButton)findViewById(R.id.next);
    if (nextButton != null) {
      nextButton.setOnClickListener(this);
    }
    View shuffleButton = findViewById(R.id.indicator_shuffle_box);
    if (shuffleButton != null) {
      shuffleButton.setOnClickListener(this);
    }
    View repeatButton = findViewById(R.id.indicator_repeat_box);
    if (repeatButton != null) {
      repeatButton.setOnClickListener(this);
    }
    
    // The theme is resolved only once. themeId of -1 marks it as unset.
    boolean changeThemes = (themeId == -1);
    if (changeThemes) {
      themeId = MenuHelper.getThemeId(this);
    }
    ActionBar bar = getSupportActionBar();
    if (bar != null) {
      MenuHelper.setupActionBar(bar, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
      MenuHelper.applyTheme(this, bar, themeId);
    }

    ListView listView = getListView();
    // Registering enables the long-press menu built in onCreateContextMenu.
    registerForContextMenu(listView);

    backgroundImage = (ImageView)findViewById(R.id.background_image);
    if (backgroundImage != null) {
      ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio143866_background_image);
    }
    
    // Restores dialog and refresh state. A pending or shown track-info dialog forces a fresh
    // playlist load below.
    boolean restoringTrackInfo;
    if (savedState != null) {
      showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
      // The key LastBad7Html must match the one written in onSaveInstanceState.
      lastBadHtml = savedState.getString("LastBad7Html");
      String message = "got mLastBad7Html: " + lastBadHtml;
      trackInfoItem = savedState.getParcelable("GettingTrackInfo");
      restoringTrackInfo = trackInfoItem != null || showingTrackInfo;
      trackInfoTitle = savedState.getString("TrackInfoTitle");
      trackInfoAlbum = savedState.getString("TrackInfoAlbum");
      trackInfoArtist = savedState.getString("TrackInfoArtist");
      trackInfoYear = savedState.getString("TrackInfoYear");
      trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
      trackInfoExtra = savedState.getString("TrackInfoDescription");
      trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
      statusText = savedState.getString("StatusText");
      if (statusText != null) {
        // Restores the title saved as StatusText, which also sets statusText again.
        setTrackTitle(statusText);
      }
      refreshInProgress = savedState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
    } else {
      restoringTrackInfo = false;
    }

    // Only a start without saved state may auto-play in updateListAdapter.
    firstLoad = savedState == null;

    // While the manager is still loading, its later broadcast supplies the playlist, so nothing is
    // built here.
    if (!Audio143866_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this,
          R.array.Audio143866_track_types, R.array.Audio143866_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // A one-day-old saved copy is accepted normally. When track info is being restored, the
        // max age is 0.
        long maxAgeMillisecs = !showingTrackInfo && !restoringTrackInfo ?
            DateUtils.DAY_IN_MILLIS : 0;
        // The result arrives later as a broadcast, so the list stays empty until then.
        loadPlaylist(maxAgeMillisecs);
      } else {
        // A non-expandable list is built at once from the four resource arrays and shown
        // immediately.
        playlist = new PlaylistBuilder(this)
            .setName("Audio143866/playlist_606234_499528_143866")
            .setTracks(this,
                R.array.Audio143866_track_files,
                R.array.Audio143866_track_titles,
                R.array.Audio143866_track_descriptions,
                R.array.Audio143866_track_types)
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setActivityName(getClass().getName())
            .build();
        updateListAdapter(listView);
      }
    } else {
      if (savedState == null) {
        // Only without saved state; otherwise the restored flags already hold these values.
        needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
            R.array.Audio143866_track_types, R.array.Audio143866_track_files);
      }
      // If the manager is mid-expansion, the spinner is requested, deferred until the menu exists.
      if (Audio143866_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }

    // Volume keys adjust music volume while this screen is shown.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
    ActivityLifecycleHelper.onCreate(this, 
        (LinearLayout)findViewById(R.id.contentLayout));

    ThemeHelper.apply(this);

    // The rotation is read once per creation.
    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      screenRotation = display.getRotation();
    }
  }
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view,
      ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    // Menu items store info.position without the offset, which onContextItemSelected adds back.
    int position = info.position + listOffset;
    if (playlist != null) {
      if (playlist.isValidIndex(position)) {
        AudioItem item = playlist.getItem(position);
        if (item != null) {
          menu.setHeaderTitle(item.getTitle());
          // The group id names the action and info.position is the item id, which
          // onContextItemSelected turns back into a playlist index.
          menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        } else {
          menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry also needs a phone radio, which setRingtone checks again.
        if (ringtoneEnabled && hasPhoneRadio()) {
          menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationSoundEnabled) {
          menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmSoundEnabled) {
          menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
          menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
        // The cache entries that onContextItemSelected handles, for the items it may cache.
        if (item != null && item.isCacheable() && !item.getType().isLiveStream()) {
          menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
          menu.add(12, info.position, 0, R.string.audio_context_menu_download);
          menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
          menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
          menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
        }
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
    case ABOUT_DIALOG:  // Standard About dialog
      dialog = AboutDialogBuilder.createAboutDialog(this);
      break;
    case TRACK_INFO_DIALOG:
      LayoutInflater inflater = LayoutInflater.from(this);
      // The inflated view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can
      // reach its fields.
      trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
      dialog = new AlertDialog.Builder(this)
          .setTitle(R.string.track_info_dialog_title)
          .setView(trackInfoView)
          .setPositiveButton(android.R.string.ok, new StopOnClickListener2(this))
          .setOnCancelListener(new StopOnCancelListener2(this))
          .create();
      break;
    case GETTING_TRACK_INFO_DIALOG:
      // An indeterminate spinner; cancelling it goes to a listener bound to this activity.
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new CancelTaskOnCancelListener22(this));
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    if (shareMenuEnabled) {
      MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
        if (provider != null) {
          provider.setShareHistoryFileName("share_history.xml");
          // The share intent is built once, when the menu is created, from the track known at that
          // moment.
          provider.setShareIntent(createShareIntent());
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);
    // The refresh item exists only for expandable playlists. A spinner requested earlier is shown
    // now that the item exists.
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (refreshInProgress) {
        showRefreshProgress();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    ActivityLifecycleHelper.onDestroy(this);
    super.onDestroy();
    if (trackInfoTask != null) {
      // cancel(true) may interrupt the running lookup, and the field is nulled afterwards.
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    if (trackInfoItem != null) {
      trackInfoItem = null;
    }
    // Only the reference is dropped; the binding was already released in onStop.
    audioService = null;
    if (backgroundImage != null) {
      // Both drawables are cleared so the view no longer holds them.
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }
  
  @Override
  protected void onListItemClick(ListView listView, View row, int listPos, long rowId) {
    // Negative indices are ignored.
    int index = listPos + listOffset;
    if (index >= 0) {
      playTrack(index);
    }
    super.onListItemClick(listView, row, listPos, rowId);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    boolean consumed = true;
    switch (menuItem.getItemId()) {
    
    // Service controls
      
    case R.id.stop:
      if (audioService != null) {
        startService(new Intent(audioService.getStopAction(),
            null, this, audioService.getClass()));
      }
      break;

    // Refresh
    
    case R.id.refresh:
      // The list position is saved first, so the list returns to the same place after the expanded
      // playlist arrives.
      savePlaybackState();
      expandPlaylist();
      break;
      
    // Share
    
    case R.id.share:
      // Built fresh at click time, unlike the share provider's intent.
      startActivity(createShareIntent());
      break;

    // Shuffle / repeat modes

    case R.id.shuffle_mode_on:
      setPlaylistMode(PlaylistMode.SHUFFLE, null);
      // consumed stays false so MenuHelper and the superclass still see the item, for example to
      // update the checked state.
      consumed = false;
      break;
    case R.id.shuffle_mode_off:
      setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
      consumed = false;
      break;
    case R.id.repeat_mode_off:
      // The repeat items need a playlist; without one they fall through to MenuHelper and the
      // superclass.
      if (playlist != null) {
        setRepeatMode(RepeatMode.OFF, null);
      } else {
        consumed = false;
      }
      break;
    case R.id.repeat_mode_single:
      if (playlist != null) {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
      } else {
        consumed = false;
      }
      break;
    case R.id.repeat_mode_all:
      if (playlist != null) {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
      } else {
        consumed = false;
      }
      break;
    case R.id.goto_current_track:
      if (isPlaylistPlaying() && audioService.isActive()) {
        // Subtracting listOffset turns the service's playlist index back into a list row.
        getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - listOffset);
      } else {
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      }
      break;
        
    default:
      consumed = false;
    }
    if (!consumed) {
      // Unconsumed items go to MenuHelper first, then to the superclass.
      consumed = MenuHelper.handleOptionsItem(this, menuItem);
    }
    if (!consumed) {
      consumed = super.onOptionsItemSelected(menuItem);
    }
    return consumed;
  }

  @Override
  protected void onPause() {
    ActivityLifecycleHelper.onPause(this);
    super.onPause();
    
    // Save list position and player state
    savePlaybackState();

    // Cleared here and set in onRetainNonConfigurationInstance.
    retainingInstance = false;
  }
  
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == TRACK_INFO_DIALOG) {
      // Each section is hidden when its text is empty, so the dialog only shows fields with
      // content.
      if (showingTrackInfo && trackInfoView != null) {

        TextView titleTextView = ((TextView)trackInfoView
            .findViewById(R.id.title_text));
        if (titleTextView != null) {
          // A missing title shows track_has_no_title instead of hiding the section.
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            titleTextView.setText(trackInfoTitle);
          } else {
            titleTextView.setText(getString(R.string.track_has_no_title));
          }
        }

        // Each section has a heading, a line view and a text view that are shown or hidden
        // together.
        View artistHeading = trackInfoView.findViewById(
            R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(
            R.id.artist_line);
        TextView artistText = (TextView)trackInfoView.findViewById(
            R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistText != null) {
            artistText.setText(trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if (artistText != null) {
            artistText.setVisibility(View.GONE);
          }
        }        

        View albumHeading = trackInfoView.findViewById(
            R.id.album_heading);
        View albumLine = trackInfoView.findViewById(
            R.id.album_line);
        TextView albumText = (TextView)trackInfoView.findViewById(
            R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (albumText != null) {
            albumText.setText(trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        } else {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }
          if (albumText != null) {
            albumText.setVisibility(View.GONE);
          }
        }        

        View yearHeading = trackInfoView.findViewById(
            R.id.year_heading);
        View yearLine = trackInfoView.findViewById(
            R.id.year_line);
        TextView yearText = (TextView)trackInfoView.findViewById(
            R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (yearText != null) {
            yearText.setText(trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        } else {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }
          if (yearText != null) {
            yearText.setVisibility(View.GONE);
          }
        }        

        View shoutcastHeading = trackInfoView.findViewById(
            R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(
            R.id.shoutcast_line);
        TextView shoutcastText = (TextView)trackInfoView.findViewById(
            R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if (shoutcastText != null) {
            shoutcastText.setText(trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        } else {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
          }
          if (shoutcastText != null) {
            shoutcastText.setVisibility(View.GONE);
          }
        }        

        View descriptionHeading = trackInfoView.findViewById(
            R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(
            R.id.description_line);
        TextView descriptionText = (TextView)trackInfoView.findViewById(
            R.id.description_text);
        if (trackInfoExtra != null && trackInfoExtra.length() > 0) {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (descriptionText != null) {
            descriptionText.setText(trackInfoExtra);
            descriptionText.setVisibility(View.VISIBLE);
            ScrollView v = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
              // Posted so the saved scroll offset is applied after layout.
              v.post(new ScrollToPositionRunnable22(this, v));
            }
          }
        } else {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
          }
          if (descriptionText != null) {
            descriptionText.setVisibility(View.GONE);
          }
        }      

      }
    } else if (id == GETTING_TRACK_INFO_DIALOG) {
      // Chooses a loader: stream metadata for live items, an asset descriptor for local ones, and
      // a remote lookup otherwise. A repeat of lastBadHtml skips straight to empty info.
      AudioItem item = trackInfoItem;
      if (item != null) {
        if (item.getType().isLiveStream()) {
          if (playItemById(this, item.getUri())) {
            trackInfoItem = item;
            ServiceEventListener2 listener = new ServiceEventListener2(this, item);
            StreamMetadataTask task = new StreamMetadataTask(listener);
            trackInfoTask = task;
            task.execute(item.getUri());
          } else {
            // For a key equal to lastBadHtml, empty info is applied directly, which also clears
            // the pending task and item.
            applyResolvedTrack(this, item, LoadedTrack.empty());
          }
        } else {
          trackInfoItem = item;
          PlaylistLoadListener2 listener = new PlaylistLoadListener2(this, item);
          if (item.isAsset()) {
            RemoteTrackInfoTask task = new RemoteTrackInfoTask(listener);
            trackInfoTask = task;
            try {
              String fileName = item.getUri();
              // Without a playlist, or with an empty folder, the key is opened at the assets root.
              String folder = playlist != null ? playlist.getFolder() : null;
              // Local keys are relative to the playlist folder inside assets.
              if (folder != null && !"".equals(folder)) {
                fileName = folder + "/" + fileName;
              }
              // openFd throws IOException when the asset is missing or stored compressed, which
              // lands in the catch below.
              AssetFileDescriptor fd = getAssets().openFd(fileName);
              task.execute(fd);
            } catch (IOException e) {
              // On failure the pending state is cleared and a runnable for this item is posted
              // instead of a task result.
              e.printStackTrace();
              trackInfoTask = null;
              trackInfoItem = null;
              if (uiHandler != null) {
                uiHandler.post(new TrackLoadRunnable22(this, item));
              }
            }
          } else {
            RemoteTrackInfoTask task = new RemoteTrackInfoTask(listener);
            trackInfoTask = task;
            task.execute(item.getUri());
          }
        }
      } else {
        if (uiHandler != null) {
          // With no item to look up, an error runnable is posted.
          uiHandler.post(new ErrorToastRunnable22(this));
        }
      }
    }
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem item1 = menu.findItem(R.id.shuffle_mode);
    if (item1 != null) {
      SubMenu subMenu = item1.getSubMenu();
      if (subMenu != null) {
        // The check marks follow the stored modes, so they match the indicators even after toggles
        // from the control bar.
        int itemId = getPlaylistMode() == PlaylistMode.SEQUENTIAL ?
            R.id.shuffle_mode_off : R.id.shuffle_mode_on;
        item1 = subMenu.findItem(itemId);
        if (item1 != null) {
          item1.setChecked(true);
        }
      }
    }
    item1 = menu.findItem(R.id.repeat_mode);
    if (item1 != null) {
      SubMenu subMenu = item1.getSubMenu();
      if (subMenu != null) {
        RepeatMode repeatMode = getRepeatMode();
        int itemId;
        switch (repeatMode) {
        case OFF:
          itemId = R.id.repeat_mode_off;
          break;
        case ONE_TRACK:
          itemId = R.id.repeat_mode_single;
          break;
        case ALL_TRACKS:
          itemId = R.id.repeat_mode_all;
          break;
        default:
          itemId = R.id.repeat_mode_off;
          break;
        }
        item1 = subMenu.findItem(itemId);
        if (item1 != null) {
          item1.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // On return, redoes whichever step the manager last finished: EXPANDED re-expands and SAVED
    // reloads.
    if (playlistExpandable) {
      ActivityLifecycleHelper.onRestart();
      // Statuses other than EXPANDED and SAVED do nothing.
      PlaylistStatus status = Audio143866_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(DateUtils.DAY_IN_MILLIS);
      }
    }
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);
    // Kept until onResume, when the list view is in place to take it.
    listState = state.getParcelable("listState");
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    if (listState != null) {
      getListView().onRestoreInstanceState(listState);
      // Cleared so a later resume does not apply stale scroll state.
      listState = null;
    }
    ActivityLifecycleHelper.onResume(this);
  }
  
  @Override
  public Object onRetainNonConfigurationInstance() {
    retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The same state is also kept in listState.
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);
    if (trackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo", trackInfoItem);
    }
    // Saved under LastBad7Html, the key onCreate reads.
    outState.putString("LastBad7Html", lastBadHtml);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo && trackInfoView != null) {
      View v = trackInfoView.findViewById(R.id.scrollview);
      if (v != null) {
        // Read from the live view only while the dialog shows; otherwise no TrackInfoScrollY is
        // written and onCreate's default of 0 applies.
        trackInfoScrollY = v.getScrollY();
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoExtra);
    outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }
  
  @Override
  protected void onStart() {
    super.onStart();
    ActivityLifecycleHelper.onStart(this);

    MenuHelper.updateActionBar(getSupportActionBar(), themeId);

    // Read on every start so a changed preference takes effect on return.
    playerType = PodcastPreferences.getPlayerType(this);
    // Binds once per start. serviceStarted prevents a second bind before the connection callback
    // arrives.
    if (!serviceBound && !serviceStarted) {
      serviceStarted = true;
      // BIND_AUTO_CREATE creates the service if it is not running.
      Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.audio.action.START", null,
          Audio143866.this, AudioService.class);
      intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
      bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
    }
    // Receivers are registered here and unregistered in onStop, so they only run while the
    // activity is visible.
    if (audioServiceReceiver == null) {
      IntentFilter intentFilter = new IntentFilter(
          "com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED");
      intentFilter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intentFilter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED");
      intentFilter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED");
      intentFilter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Audio143866$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, intentFilter);
      }
    }
    if (setRingtoneReceiver == null) {
      IntentFilter setRingtoneFilter = new IntentFilter(
          "com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET");
      setRingtoneFilter.addAction("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR");
      setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new Audio143866$SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, setRingtoneFilter);
      }
    }
    if (playlistManagerReceiver == null) {
      IntentFilter playlistFilter = new IntentFilter(
          "com.CyleRia.AghaniNansyAjram.Audio143866.PlaylistManager.broadcast.PLAYLIST_LOADED");
      playlistFilter.addAction(
          "com.CyleRia.AghaniNansyAjram.Audio143866.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      playlistFilter.addAction(
          "com.CyleRia.AghaniNansyAjram.Audio143866.PlaylistManager.broadcast.PLAYLIST_SAVED");
      playlistFilter.addAction(
          "com.CyleRia.AghaniNansyAjram.Audio143866.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      playlistFilter.addAction(
          "com.CyleRia.AghaniNansyAjram.Audio143866.PlaylistManager.broadcast.ERROR");
      playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Audio143866$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, playlistFilter);
      }
    }
    // With no service set, this only disables the seek bar.
    updateSeekBar();
  }
  
  @Override
  protected void onStop() {
    super.onStop();
    // An expandable playlist is saved on stop unless a save is already running.
    if (playlistExpandable) {
      if (!Audio143866_PlaylistManager.isSavingOrExpanding(this)) {
        savePlaylist();
      }
    }
    if (loadTask != null) {
      // Stops the cache-state task while the screen is not visible.
      loadTask.cancel(true);
      loadTask = null;
    }
    if (serviceBound) {
      // Both flags are reset so the next onStart binds again.
      unbindService(audioServiceConnection);
      serviceBound = false;
      serviceStarted = false;
    }
    // finishServiceSetup bound the cache service and registered its receiver.
    if (cacheServiceBound) {
      unbindService(cacheServiceConnection);
      cacheServiceBound = false;
    }
    if (audioCacheServiceReceiver != null) {
      unregisterReceiver(audioCacheServiceReceiver);
      audioCacheServiceReceiver = null;
    }
    if (audioServiceReceiver != null) {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (setRingtoneReceiver != null) {
      unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }
    if (playlistManagerReceiver != null) {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }
    // Views are cached lazily, so they are dropped to be looked up again after the next start.
    trackTitleView = null;
    seekBar = null;
    // Removes the spinner and its pending flag when the screen stops.
    hideRefreshProgress();
    ActivityLifecycleHelper.onStop(this);
  }
  
  /**
   * The empty override means leaving the screen triggers nothing here.
   */
  @Override
  protected void onUserLeaveHint() {
  }

  // Helpers used by the connections, listeners and tasks

  static String formatTime(int millis) {
    // Delegates to TimeFormatter so callers use the same format as the seek bar.
    return TimeFormatter.format(millis);
  }

  // Fixed settings; the player connection hands getStartPosition to the service.
  boolean refreshPlayerState() {
    return enableLogging;
  }
  static boolean getStartPosition() {
    return enableLogging;
  }

  // A service found paused on connecting makes the current time blink, as on a Paused broadcast.
  static void resumePausedPlayback(Audio143866 audio) {
    if (audio.progressUpdater != null) {
      audio.progressUpdater.start();
    }
  }

  // On the first load, fills the list again now that the service is bound (saved position, auto-play).
  static void restoreRepeatState(Audio143866 audio) {
    audio.updateListAdapter(audio.getListView());
  }
  static void restorePlaylistState(Audio143866 audio) {
    // Clearing firstLoad stops updateListAdapter from auto-playing track 0.
    audio.firstLoad = false;
  }

  /**
   * The last step of connecting to the audio service: binds the cache service, registers its
   * receiver, and starts the task that brings the items' cache states in line with the player.
   */
  static void updateConnectionUi(Audio143866 audio) {
    if (!audio.cacheServiceBound) {
      // cacheServiceBound prevents a second bind request.
      audio.bindService(new Intent(audio, AudioCacheService.class), audio.cacheServiceConnection, BIND_AUTO_CREATE);
    }
    if (audio.audioCacheServiceReceiver == null) {
      IntentFilter filter = new IntentFilter();
      // All cache broadcast actions share one prefix and differ only in the suffixes listed here.
      for (String action : new String[] {"CANCELLED", "ERROR", "SAVED", "LOADED", "STATUS_CHANGE", "DELETED", "DOWNLOADED", "DOWNLOADING", "ALREADY_IN_CACHE"}) {
        filter.addAction("com.CyleRia.AghaniNansyAjram.AudioCache.broadcast." + action);
      }
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audio.audioCacheServiceReceiver = new Audio143866$AudioCacheServiceReceiver();
      // The activity is assigned through the field, not a constructor as with the other receivers.
      audio.audioCacheServiceReceiver.activity = audio;
      audio.registerReceiver(audio.audioCacheServiceReceiver, filter);
    }
    if (audio.loadTask != null) {
      audio.loadTask.cancel(true);
    }
    audio.loadTask = new PlaylistStateTask();
    // owner is set before execute so the task has the activity when it starts.
    audio.loadTask.owner = audio;
    audio.loadTask.execute();
  }

  static void updateCacheConnectionUi(Audio143866 audio) {
    // Drops the cache service reference; download and delete then go through intents, and cancel
    // is skipped.
    audio.audioCacheService = null;
  }
  static void clearTrackInfoFields(Audio143866 audio) {
    // Clears only the task reference; trackInfoItem is left as it is.
    audio.trackInfoTask = null;
  }
  static void updateTrackInfoPanel(Audio143866 audio) {
    // Clearing the item stops onSaveInstanceState from saving GettingTrackInfo.
    audio.trackInfoItem = null;
  }
  // A new track info dialog starts at the top.
  static void refreshTrackInfoView(Audio143866 audio) {
    audio.trackInfoScrollY = 0;
  }
}
