/*
 * Shows one fixed playlist, defined by resource arrays, as a list with music controls, a seek bar
 * and shuffle and repeat indicators, and offers per-track ringtone, sharing, caching and
 * track-info actions. The playlist is either built directly or, when expandable, loaded or
 * expanded by Audio143872_PlaylistManager, which returns it through its static current playlist
 * and a broadcast to PlaylistManagerReceiver. Playback runs in AudioService: commands go out as
 * startService intents built from the service's action strings, and state comes back as broadcasts
 * to AudioServiceReceiver. onStart binds the service and registers the receivers; onStop saves,
 * unbinds and unregisters.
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
 * Audio activity
 */
public class Audio143872 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * File name handed to the playlist manager for every load, expand and save.
	 */
	private static final String PLAYLIST_FILENAME = "Audio143872_playlist.json";
	
	/**
	 * History file for the share action provider that onCreateOptionsMenu sets up.
	 */
	private static final String SHARE_HISTORY_FILE = "share_history.xml";
    
	/**
	 * Shared preferences file that holds the shuffle and repeat modes; the list position keys
	 * below live in the activity's private preferences from getPreferences instead.
	 */
	private static final String PREF_FILENAME = "com.CyleRia.AghaniNansyAjram.AudioActivity";
	
	private static final String PREF_LIST_INDEX = "listIndex";
	
	private static final String PREF_LIST_TOP = "listTop";

	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	
	/**
	 * Written by saveListState, together with the current track index, from the activity's
	 * playlist.
	 */
	private static final String PREF_PLAYER_STATE = "playerState";
	
	private static final String PREF_CURRENT_TRACK = "currentTrack";
	
	/**
	 * Dialog IDs for showDialog; onCreateDialog builds each dialog once and onPrepareDialog fills
	 * it before every showing.
	 */
	private static final int ABOUT_DIALOG = 0;
	
  private static final int TRACK_INFO_DIALOG = 2;
  
  private static final int GET_TRACK_INFO_DIALOG = 3;

	/**
	 * Name set on each playlist built in expandPlaylist and onCreate.
	 */
	private static final String PLAYLIST_KEY = "Audio143872/playlist_606234_499528_143872";
    
  /**
   * Scroll offset of the track info dialog, read from its scroll view in onSaveInstanceState and
   * restored in onCreate.
   */
  int trackInfoScrollY;
  
  /**
   * The trackInfo strings are filled by setTrackInfo, shown by onPrepareDialog and kept through
   * the instance state when the activity is recreated.
   */
  String trackInfoTitle;
  
  String trackInfoAlbum;
  
  String trackInfoArtist;
  
  String trackInfoYear;
  
  String trackInfoShoutcast;
  
  String trackInfoDescription;
  
	/**
	 * Last text passed to setTrackTitle; the receivers compare it with the no-track string, and it
	 * is saved and restored with the instance state.
	 */
	String statusText;
	
  private View trackInfoView;
  
  /**
   * Cache refresh task started by bindCacheService; onStop and the next bindCacheService call
   * cancel it.
   */
  private CacheRefreshTask8 trackInfoTask;
  
  /**
   * Item whose info the GET_TRACK_INFO dialog is fetching. The track info context action sets it;
   * postTrackInfo and onDestroy clear it. It is saved under GettingTrackInfo so onCreate can tell
   * that a fetch was pending.
   */
  AudioItem pendingItem;
  
  /**
   * Metadata task now running for pendingItem; onDestroy cancels it.
   */
  TrackInfoTask infoTask;

  /**
   * URI that isDifferentFromLastHtml compares against; volatile makes a write from any thread
   * visible to the others.
   */
  volatile String lastHtml;
	
	/**
	 * Static setting returned by isAutoRefresh; nothing here changes it.
	 */
	private static boolean sAutoRefresh = true;
	
	/**
	 * True only for an activity started without saved state; updateListAdapter clears it after its
	 * one auto-play check.
	 */
	boolean firstLoad;
	
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;

  /**
   * List view state from onRestoreInstanceState; onResume applies it once and then drops it.
   */
  private Parcelable listState;
  
  /**
   * Read by onPrepareDialog and onSaveInstanceState. When it is restored as true, onCreate loads
   * the playlist with a maximum age of 0.
   */
  boolean showingTrackInfo;
  
	/**
	 * Whether the options menu keeps its refresh item; it is set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	
	/**
	 * The three receivers are created and registered in onStart only while they are null, and
	 * onStop unregisters them and sets them back to null, so a second onStart does not register
	 * them twice.
	 */
	private Audio143872$AudioServiceReceiver audioServiceReceiver;
	
	private Audio143872$SetRingtoneReceiver ringtoneReceiver;
	
	private Audio143872$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * -1 until onCreate looks up the theme.
	 */
	int themeIndex = -1;
	
	/**
	 * Read again from the podcast preferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * The activity's playlist; the receivers replace it and read it directly.
	 */
	Playlist playlist;
	
	RemoteTrackInfoTask backgroundTask;
	
	/**
	 * Whether the playlist comes from the playlist manager rather than being built from the
	 * resource arrays. It decides the loading in onCreate, the reloading in onRestart and the
	 * saving in onStop.
	 */
	private boolean playlistExpandable;
	
	/**
	 * Set when a spinner was requested before the refresh menu item existed; onCreateOptionsMenu
	 * shows the spinner then.
	 */
	private boolean progressPending;
	
	/**
	 * Refresh item of the options menu; null before the menu is built and when the item was
	 * removed.
	 */
	private MenuItem refreshMenuItem;
	
	private static HomeUpHelper sActionBarHelper = new HomeUpHelper();
	
	/**
	 * One toast reused by showToast, so a new message replaces the one on screen instead of
	 * queuing behind it.
	 */
	private Toast toast = null;
	
  /**
   * Cached view; updateSeekBar looks it up again on every call and onStop clears it.
   */
  SeekBar seekBar;
  
  /**
   * Code that uses it checks it for null or calls isPlayingPlaylist first; onDestroy clears it.
   */
  AudioService audioService;
  
  private ImageView backgroundImage;
  
  /**
   * True while the cache service is bound. onStop unbinds cacheConnection only in that case and
   * then clears the flag, and bindCacheService binds only when the flag is false.
   */
  boolean cacheEnabled;
  
  /**
   * Cache service when one is connected; without it the context actions fall back to intents sent
   * to AudioCacheService.
   */
  AudioCacheService audioCacheService;
  
  /**
   * Cached title view. playTrack and onStop clear it, and updateSeekBar sets the now-playing title
   * while it is null.
   */
  private TextView trackTitleView;

  TextView timeCurrentView;
  
  private TextView timeTotalView;

  private ImageButton playButton;
  
  private ImageButton pauseButton;
  
  /**
   * serviceBound marks a live binding; bindRequested stops onStart from binding again while a bind
   * is still pending. onStop clears both after it unbinds.
   */
  boolean serviceBound = false;

  private boolean bindRequested = false;

  /**
   * Added to list positions to get playlist indices, and subtracted for the reverse in
   * goto_current_track.
   */
  private int listOffset;

  /**
   * These flags gate the context menu entries and their actions; they all start enabled.
   */
  private boolean ringtoneMenuEnabled = true;
  
  private boolean notificationMenuEnabled = true;
  
  private boolean alarmMenuEnabled = true;
  
  private boolean shareMenuEnabled = true;
  
  private boolean shareActionEnabled = true;
  
  private ServiceConnection audioConnection = new AudioServiceConnection4(this);
  
  boolean tracksLoaded = false;
  
  private ServiceConnection cacheConnection = new CacheServiceConnection13(this);
  
  /**
   * Created while the activity is constructed on the main thread, so runnables posted to it run
   * there.
   */
  private final Handler handler = new Handler();

  /**
   * updateSeekBar posts it to the seek bar to run one second later while the track plays.
   */
  Runnable progressUpdater = new ProgressUpdater4(this);

  /**
   * Blinking indicator: hideProgress starts it and showProgress stops it.
   */
  LoadingIndicator progressHelper = new LoadingIndicator(new BlinkRunnable9(this));
    
	/**
	 * Rotation read in onCreate; it stays -1 when no display was returned.
	 */
	private int displayRotation = -1;
	
	/**
	 * Build the "listening to" text for an item
	 */
	private String describeItem(AudioItem item) {
		// The part in parentheses joins whichever of artist, album and genre are non-empty,
		// separated by commas. Example: title Song, no artist, album A and genre G give Song (A,
		// G); a title alone stays Song.
		String description = "";
		if (item != null) {
			description = item.getTitle();
			if (description != null && description.length() > 0) {
			  String artist = item.getArtist();
				String album = item.getAlbum();
				String genre = item.getGenre();
				boolean artistExists = (artist != null && artist.length() > 0);
				boolean albumExists = (album != null && album.length() > 0);
				boolean genreExists = (genre != null && genre.length() > 0);
				if (artistExists || albumExists || genreExists) {
					description += " (";
					if (artistExists) {
					  description += artist;
					  if (albumExists) {
				      description += ", " + album;
				    }
					  if (genreExists) {
				      description += ", " + genre;
				    }
					} else if (albumExists) {
				    description += album;
					  if (genreExists) {
				      description += ", " + genre;
				    }
					} else if (genreExists) {
				    description += genre;
				  }
				  description += ")";
				}
				// The URI is appended after a space, only for items that ask to share it.
				if (item.shouldShareUri()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			} else {
				// Without a title, the description falls back to the URI, or to an empty string.
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					description = item.getUri();
				} else {
				  description = "";
				}
			}
		}
	  // The result always goes through the listening_to format, so it carries that wording even
	  // when the description is empty.
	  return getString(R.string.listening_to, description);
	}
	
  /**
   * Set ringtone for the audio file
   * @param itemIndex  the index of the item in the playlist
   * @param ringtoneType  ringtone, notifications sound, or alarm sound
   */
  private void setRingtone(int itemIndex, int ringtoneType) {
    String storageState = Environment.getExternalStorageState();
    // The ringtone service needs mounted external storage; otherwise the toast names the ringtone
    // type that was requested.
    if (Environment.MEDIA_MOUNTED.equals(storageState)) {
      if (playlist == null) {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        return;
      }
      AudioItem item;
      // An out-of-range index is reported in the same way as a missing item.
      if (playlist.isValidIndex(itemIndex)) {
        item = playlist.getItem(itemIndex);
      } else {
        item = null;
      }
      if (item != null) {
        AudioSource source = item.getType();        
        // Live streams are refused for every ringtone type.
        if (source.isLiveStream()) {
          String message = 
              getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
          Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } else if (!isNonGsmPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
          Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();            
        } else {
          // The service gets the item, the playlist folder and the type; its outcome comes back as
          // a broadcast to SetRingtoneReceiver.
          Intent serviceIntent = new Intent(this, SetRingtoneService.class);
          serviceIntent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_ITEM", item);
          serviceIntent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
          serviceIntent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
          startService(serviceIntent);
        }
      } else {
        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      }
    } else {
      String message = 
          getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();     
    }
  }

  /**
   * Load the playlist with the specified maximum age
   */
  private void loadPlaylist(long maxAgeMillis) {
    // The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. onCreate passes an age of 0
    // when track info is showing or pending and 24 hours otherwise; onRestart passes 24 hours.
    Intent loadIntent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143872.PlaylistManager.action.LOAD", null,
        this, Audio143872_PlaylistManager.class);
    loadIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    loadIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(loadIntent);    
  }

	/**
	 * Attaches the playlist to the list and restores the saved scroll position. On a fresh start
	 * it also plays the first track when the service is not already on this playlist. A null list
	 * view makes the call do nothing.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
  		// The first call creates the adapter; later calls only swap its playlist, so the list
  		// keeps the same adapter.
  		if (getListAdapter() == null) {
  			PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio143872);	    
  	    setListAdapter(adapter);
  	  } else {
  	    PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
  	    if (adapter != null) {
  	      adapter.setPlaylist(playlist);
  	    }
  	  }
  		// Scroll list back to saved position
  	  SharedPreferences prefs = getPreferences(MODE_PRIVATE);
  	  if (prefs != null) {
    	  // The values come from saveListState; both default to 0, the top of the list.
    	  int index = prefs.getInt(PREF_LIST_INDEX, 0);
    	  int top = prefs.getInt(PREF_LIST_TOP, 0);
    	  getListView().setSelectionFromTop(index, top);
  	  }
  
  		// firstLoad is cleared only when the playlist and the service are both present, so a call
  		// made before the service connects leaves the auto-play check to a later call.
  		if (firstLoad && playlist != null && audioService != null) {
  			boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
  		  // && binds tighter than ||, so this plays track 0 when the service is idle,
  		  // or when it is active on a different playlist.
  		  if (audioService.isIdle() || audioService.isActive() && !samePlaylist) {
          playTrack(0);
  			}
  			firstLoad = false;
  		}
    }
	}
	
	/**
	 * Fill in the track info fields from an item and its stream metadata
	 */
	void setTrackInfo(AudioItem item, LoadedTrack metadata) {
	  // Comparing by reference against LoadedTrack.empty() treats that shared empty object as
	  // "no metadata".
	  if (metadata != null && metadata != LoadedTrack.empty()) {
	    String lineSeparator = System.getProperty("line.separator");
	    // Example: item title News with stream title Live now gives News, a blank line, and then
	    // Live now.
	    if (metadata.getStreamTitle().length() > 0) {
	      trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getStreamTitle();
	    } else {
	      trackInfoTitle = item.getTitle();
	    }
	    // Five lines: online or offline from a non-zero status, current and unique listeners, peak
	    // listeners, maximum listeners, and bitrate.
	    trackInfoShoutcast = new StringBuilder()
	        .append(metadata.getStatus() != 0
	            ? getString(R.string.metadata_status_online)
	            : getString(R.string.metadata_status_offline)).append(lineSeparator)
	        .append(getString(R.string.metadata_current_listeners,
	            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
	        .append(lineSeparator)
	        .append(getString(R.string.metadata_peak_listeners,
	            Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
	        .append(getString(R.string.metadata_max_listeners,
	            Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
	        .append(getString(R.string.metadata_bitrate,
	            Integer.valueOf(metadata.getBitrate()))).toString();
	  } else {
	    trackInfoTitle = item.getTitle();
	    trackInfoShoutcast = "";
	  }
	  // Artist, album and year are always blanked here, so the dialog hides those sections.
	  trackInfoArtist = "";
	  trackInfoAlbum = "";
	  trackInfoYear = "";
	  trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Check whether the audio cache holds a file for the URI
	 */
	boolean isCached(String uri) {
	  // False when the cache service is not connected or the URI is null or empty; otherwise it
	  // checks for a file at the path the service reports.
	  return audioCacheService != null && uri != null && uri.length() > 0
	      && new File(audioCacheService.getFilePath(uri)).exists();
	}
	
  /**
   * False for a null argument; true when lastHtml is null or holds a different string.
   */
  boolean isDifferentFromLastHtml(String html) {
    return html != null && ! html.equals(lastHtml);
  }

	/**
	 * Called when a metadata fetch ends. It clears the running task and the pending item, then
	 * posts the result to the handler's thread for display.
	 */
	void postTrackInfo(AudioItem item, LoadedTrack trackInfo) {
    infoTask = null;
    pendingItem = null;
    if (handler != null) {
	    handler.post(new ItemPrepareRunnable(this, item, trackInfo));
    }
	}
	
	/**
	 * Hand the playlist to the audio service, keeping the service's current track where possible
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
	  // Without a service or a new playlist nothing happens. When the service holds no playlist,
	  // the new one is handed over as it is, with no index or state copied.
	  if (audioService != null && newPlaylist != null) {
	    Playlist servicePlaylist = audioService.getPlaylist();
	    if (servicePlaylist != null) {
	      // Called before isEqualTo, which compares the service playlist with the activity's
	      // playlist field, not with newPlaylist.
	      Playlist.prepareComparison();
	      if (! servicePlaylist.isEqualTo(playlist)) {
	        if (! servicePlaylist.isSamePlaylist(newPlaylist)) {
	          // When the service holds a different playlist, that playlist keeps playing and the
	          // new playlist is not handed over.
	          return;
	        }
	        // Continue the current track if possible
	        int currentTrack = servicePlaylist.getCurrentIndex();
	        // The service playlist's index is kept when it still points at the item the service
	        // plays. Otherwise the item is looked up in the new playlist, first as an item and
	        // then by URI. Example: service index 3 holds Y while X plays, and X sits at index 5
	        // in the new playlist, so index 5 is used.
	        if (currentTrack == -1
	            || !AudioItem.isSame(servicePlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
	          AudioItem audioItem = audioService.getCurrentItem();
	          if (audioItem != null) {
	            currentTrack = newPlaylist.indexOf(audioItem);
	            if (currentTrack == -1) {
	              currentTrack = newPlaylist.indexOfUri(audioItem.getUri());
	            }
	          } else {
	            currentTrack = -1;
	          }
	        }
	        // A -1 or out-of-range index leaves the new playlist's own index in place.
	        if (newPlaylist.isValidIndex(currentTrack)) {
	          newPlaylist.setCurrentIndex(currentTrack);
	        }
	      }
	      // The player state is copied whenever the service holds a playlist, including the case
	      // where the two playlists are equal.
	      newPlaylist.setPlayerState(audioService.getState());
	    }
	    audioService.setPlaylist(newPlaylist);
	    audioService.notifyPlaylistChanged();
	  }
	}
	
	/**
	 * Any mode other than SHUFFLE shows the off image.
	 */
	void updateShuffleIndicator(PlaylistMode mode) {
	  ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
	  if (shuffleIndicator != null) {
      switch (mode) {
      case SEQUENTIAL:
        shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;
      case SHUFFLE:
        shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
        break;
      default:
        shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;
      }
	  }
	}
	
	/**
	 * Applies the mode to the activity playlist and to the service playlist, shuffling each one on
	 * SHUFFLE. It then updates the indicator and saves the mode.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
    if (playlist != null) {
      playlist.setPlaylistMode(mode);
      if (mode == PlaylistMode.SHUFFLE) {
        playlist.shuffle();
      }
    }
	  Playlist servicePlaylist;
	  if (audioService != null) {
      servicePlaylist = audioService.getPlaylist();
	  } else {
	    servicePlaylist = null;
	  }
	  if (servicePlaylist != null) {
	    servicePlaylist.setPlaylistMode(mode);
	    if (mode == PlaylistMode.SHUFFLE) {
	      boolean sameTracks;
	      if (playlist != null) {
	        sameTracks = servicePlaylist.hasSameOrder(playlist);
	      } else {
	        sameTracks = false;
	      }
	      // When both playlists play the same tracks in the same order the service playlist is not
	      // reshuffled a second time.
	      if (! sameTracks) {
	        servicePlaylist.shuffle();
	      }
	    }
	  }
    updateShuffleIndicator(mode);

    // The mode is saved where getPlaylistMode reads it, so the menu and the indicator taps see the
    // new mode.
    SharedPreferences prefs = getSharedPreferences(PREF_FILENAME, MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(PREF_PLAYLIST_MODE, mode.name());
        editor.commit();
      }
    }
    // Menu callers pass null and get no toast; the indicator taps pass a message.
    if (message != null && message.length() > 0) {
      showToast(message);
    }    
	}
	
  void updateRepeatIndicator(RepeatMode mode) {
    ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
    if (repeatIndicator != null) {
      switch (mode) {
      case OFF:
        repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        break;
      case ONE_TRACK:
        repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
        break;
      case ALL_TRACKS:
        repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
        break;
      default:
        repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        break;
      }
    }
  }
  
  void updateIndicators() {
    updateShuffleIndicator(getPlaylistMode());
    updateRepeatIndicator(getRepeatMode());
  }
  
	/**
	 * Same flow as setPlaylistMode, for the repeat mode: service, playlist, indicator,
	 * preferences, then an optional toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
	  if (audioService != null) {
	    audioService.setRepeatMode(mode);
	  }
    if (playlist != null) {
      playlist.setRepeatMode(mode);
    }
    updateRepeatIndicator(mode);
    
    SharedPreferences prefs = getSharedPreferences(PREF_FILENAME, MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(PREF_REPEAT_MODE, mode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }    
  }
  
	void updatePlayPauseButtons(boolean playing) {
    // The pause button shows only when playing and the service holds this activity's playlist;
    // otherwise the play button shows.
    boolean show = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (show) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (show) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Needs a list adapter, since the item is taken from it at trackIndex. A null item or a
	 * missing service means nothing happens beyond setting the playlist index.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				audioService.setResumeEnabled(false);
				// The play intent carries the track index, and it is also used to bind when no
				// binding exists yet.
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", trackIndex);
				startService(playIntent);   
				// Clearing the title view makes the next updateSeekBar set the now-playing title.
				trackTitleView = null;
				if (! serviceBound) {
	        bindRequested = true;
					bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}
	
	/**
	 * Get the localized name of a ringtone type
	 * @param type  the ringtone type (RingtoneManager.TYPE_*)
	 * @return  the ringtone type's name
	 */
	private String getRingtoneTypeName(int type) {
	  // Throws for any type other than the three RingtoneManager constants; every caller here
	  // passes one of them.
	  String typeName;
	  switch (type) {
	  case RingtoneManager.TYPE_RINGTONE:
	    typeName = getString(R.string.ringtone);
	    break;
	  case RingtoneManager.TYPE_NOTIFICATION:
	    typeName = getString(R.string.notification_sound);
	    break;
	  case RingtoneManager.TYPE_ALARM:
	    typeName = getString(R.string.alarm_sound);
	    break;
	  default:
	    throw new IllegalArgumentException("Invalid type: " + type);
	  }
	  return typeName;
	}
	
  private void setTotalTime(String time) {
    if (timeTotalView == null) {
      timeTotalView = (TextView) findViewById(R.id.time_total);
    }
    if (timeTotalView != null) {
      timeTotalView.setText(time);
    }
  }

	/**
	 * Looks the view up on first use; onStop does not clear it, unlike the title view and the seek
	 * bar.
	 */
	final void setCurrentTime(String time) {
	  if (timeCurrentView == null) {
	    timeCurrentView = (TextView) findViewById(R.id.time_current);
	  }
	  if (timeCurrentView != null) {
	    timeCurrentView.setText(time);
	  }
	}
	
  /**
   * Starts an expansion. It publishes an empty named playlist as the manager's current playlist,
   * then gives the manager the resource arrays to fill it from. The answer arrives as
   * PLAYLIST_EXPANDED or ERROR, and the receiver clears the spinner shown here.
   */
  final void expandPlaylist() {
    Intent expandIntent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143872.PlaylistManager.action.EXPAND", null, 
        getApplicationContext(), Audio143872_PlaylistManager.class);
    Playlist newPlaylist = new PlaylistBuilder(this)
                  .setName(PLAYLIST_KEY)
                  .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                  .setPlaylistMode(getPlaylistMode())
                  .setRepeatMode(getRepeatMode())
                  .setActivityName(getClass().getName())
                  .build();
    if (newPlaylist != null) {
      Audio143872_PlaylistManager.setCurrentPlaylist(newPlaylist);
      expandIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID",
          R.array.Audio143872_track_files);
      expandIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID",
          R.array.Audio143872_track_titles);
      expandIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          R.array.Audio143872_track_descriptions);
      expandIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          R.array.Audio143872_track_types);
      expandIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      expandIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(expandIntent);
      showProgressAction();
    } else {
      // When no playlist can be built, the list is refreshed with the existing playlist.
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      updateListAdapter(getListView());
    }
  }

	/**
	 * statusText is recorded even when the view is missing, so it is still saved with the instance
	 * state.
	 */
	final void setTrackTitle(String title) {
	  statusText = title;
	  if (trackTitleView == null) {
	    trackTitleView = (TextView) findViewById(R.id.track_title);
	  }
	  if (trackTitleView != null) {
	    trackTitleView.setText(title);
	  }
	}
	
	/**
	 * The stored name defaults to OFF, and valueOf throws on a stored name that is not a
	 * RepeatMode constant. The playlist and service fallbacks apply only when no preferences
	 * object is returned.
	 */
	final RepeatMode getRepeatMode() {
	  RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences(PREF_FILENAME, MODE_PRIVATE);
		if (prefs != null) {
	    mode = RepeatMode.valueOf(prefs.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()));
		}
		if (mode == null) {
		  if (playlist != null) {
		    mode = playlist.getRepeatMode();
		  } else if (audioService != null) {
		    mode = audioService.getRepeatMode();
		  } else {
		    mode = RepeatMode.OFF;
		  }
		}
		return mode;    
	}
	
  /**
   * Same lookup as getRepeatMode, with SEQUENTIAL as the default.
   */
  final PlaylistMode getPlaylistMode() {
    PlaylistMode mode = null;
    SharedPreferences prefs = getSharedPreferences(PREF_FILENAME, MODE_PRIVATE);
    if (prefs != null) {
      mode = PlaylistMode.valueOf(prefs.getString(PREF_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
    }
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.getPlaylistMode();
      } else if (audioService != null) {
        mode = audioService.getPlaylistMode();
      } else {
        mode = PlaylistMode.SEQUENTIAL;
      }
    }
    return mode;    
  }
	
	/**
	 * Stores the first visible row and its pixel offset; the offset is negative when that row is
	 * partly scrolled off. Example: row 4 at -12 is restored by setSelectionFromTop(4, -12) in
	 * updateListAdapter.
	 */
	private void saveListState() {
		int index = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int top = (topView == null)? 0 : topView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
		  SharedPreferences.Editor editor = prefs.edit();
		  if (editor != null) {
		    editor.putInt(PREF_LIST_INDEX, index);
		    editor.putInt(PREF_LIST_TOP, top);
		    if (playlist != null) {
		      editor.putString(PREF_PLAYER_STATE, playlist.getPlayerState().name());
		      editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
		    }
		    editor.commit();
		  }
		}
	}
	
	/**
	 * True only when a service is connected and holds the same playlist as this activity.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Check if the device has a phone radio (unknown when there is no telephony service)
	 */
	private boolean isNonGsmPhone() {
    // True when no telephony manager exists or the device reports any phone type other than none.
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	/**
	 * Create the share intent 
	 */
	private Intent createShareIntent() {
		String message = "";
		boolean active = false;
		// A prepared service decides the message even when its title is empty; in that case the
		// app title below is used, not the playlist item.
		if (audioService != null && audioService.isPrepared()) {
			String title = audioService.getNowPlayingText();
	    // The no-track placeholder is never shared as a title.
	    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
	      String formatSpec = getString(R.string.listening_to);
	      message = String.format(formatSpec, title);
	    }
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (message.length() > 0) {
					message += " ";
				}
				message += item.getUri();
			}
			active = true;
		}
		// Without a prepared service, the playlist's current item is described instead.
		if (! active && playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			message = describeItem(item);
		}
		
		// Fallback: listening_to with the app title.
		if (message.length() == 0) {
      String formatSpec = getString(R.string.listening_to);
      message = String.format(formatSpec, MenuHelper.getAppTitle(this, themeIndex));
		}
		
  	Intent intent = new Intent(Intent.ACTION_SEND);
  	intent.setType("text/plain");
  	intent.putExtra(Intent.EXTRA_TEXT,  message);
  	return intent;
	}
	
	/**
	 * When the menu is not built yet, the request is remembered and onCreateOptionsMenu applies
	 * it.
	 */
	private void showProgressAction() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressPending = false;
    } else {
      progressPending = true;
    }
	}
	
	final void hideProgressAction() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    progressPending = false;
	}

	/**
	 * Stops the blink and shows the time; it does nothing until the time view has been looked up.
	 */
	void showProgress() {
	  if (progressHelper != null && timeCurrentView != null) {
	    progressHelper.stop();
	    timeCurrentView.setVisibility(View.VISIBLE);
	  }
	}
	
	/**
	 * Starts the blinking indicator, which is used while paused.
	 */
	void hideProgress() {
	  if (progressHelper != null) {
	    progressHelper.start();
	  }
	}
	
	// Reset the seek bar and the current time
	void resetSeekBar() {
	  if (seekBar == null) {
	    seekBar = (SeekBar) findViewById(R.id.seekbar);
	  }
	  if (seekBar != null) {
	    seekBar.setProgress(0);
	  }
	  setCurrentTime("0:00");
	}

	/**
	 * Looks the seek bar up again on each call, since onStop clears it. The bar is enabled only
	 * while the service plays this playlist, and a position or duration of -1 shows as 0:00.
	 */
	final void updateSeekBar() {
	  seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
	    if (audioService != null && isPlayingPlaylist()) {
	      seekBar.setEnabled(true);
	      if (audioService.isPrepared()) {
	        seekBar.setMax(audioService.getDuration());
	        // If not already shown, show track title
	        if (trackTitleView == null) {
	          setTrackTitle(audioService.getNowPlayingText());
	        }
	        
	        // Position of the current track
	        int seekPosition = audioService.getPosition();
	        if (seekPosition != -1) {
	          seekBar.setProgress(seekPosition);
	          setCurrentTime(TimeFormatter.format(seekPosition));
	        } else {
	          seekBar.setProgress(0);
	          setCurrentTime("0:00");
	        }
	  
	        // Length of the current track
	        int duration = audioService.getDuration();
	        if (duration != -1) {
	          setTotalTime(TimeFormatter.format(duration));
	        } else {
	          setTotalTime("0:00");
	        }
	        if (audioService.isPlaying()) {
	          // While the track plays, progressUpdater is scheduled one second ahead.
	          seekBar.postDelayed(progressUpdater, 1000L);
	        }
	      } else {
	        seekBar.setProgress(0);
	      }
	      
	      // Handle seeking interaction
	      seekBar.setOnSeekBarChangeListener(new ProgressSeekListener2(this));
	      updatePlayPauseButtons(audioService.isPlaying());
	    } else {
	      seekBar.setEnabled(false);
	    }
		}
	}

  // Save the playlist
  final void savePlaylist() {
	  // Publishes the playlist as the manager's current one and asks the manager to write it to
	  // PLAYLIST_FILENAME.
	  Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143872.PlaylistManager.action.SAVE", null, 
	      this, Audio143872_PlaylistManager.class);
	  intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    Audio143872_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);    
  }
	
	/**
	 * Called when a context menu item is selected.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		
		// Item IDs are list positions, as added in onCreateContextMenu, and group IDs choose the
		// action; listOffset turns the position into a playlist index.
		final int itemIndex = item.getItemId();
		if (itemIndex != -1) {
			final int adjustedIndex = itemIndex + listOffset;
			
		  switch(item.getGroupId()) {
		  // Groups 1 to 3 set the track as the ringtone, the notification sound or the alarm
		  // sound.
		  case 1:
		    if (ringtoneMenuEnabled) {
		      setRingtone(adjustedIndex, RingtoneManager.TYPE_RINGTONE);
		    }
		    break;
		  case 2:
		    if (notificationMenuEnabled) {
		      setRingtone(adjustedIndex, RingtoneManager.TYPE_NOTIFICATION);
		    }
		    break;
		  case 3:
		    if (alarmMenuEnabled) {
		      setRingtone(adjustedIndex, RingtoneManager.TYPE_ALARM);
		    }
		    break;
      case 4:
        if (shareMenuEnabled) {
          Intent intent = null;
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(adjustedIndex);
            if (audioItem != null) {
              // This shares the same text that describeItem builds for the action bar share when
              // nothing is playing.
              String message = describeItem(audioItem);          
              if (message.length() == 0) {
                String formatSpec = getString(R.string.listening_to);
                message = String.format(formatSpec, MenuHelper.getAppTitle(this, themeIndex));
              }
              
              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, message);
            } else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          if (intent != null) {
            startActivity(intent);
          }
        }
        break;
      case 6:
        // Get item track info for display in the track info dialog
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(adjustedIndex);
          if (audioItem != null) {
            audioItem.getType().isLiveStream();
            // onPrepareDialog for GET_TRACK_INFO_DIALOG starts the fetch for pendingItem.
            pendingItem = audioItem;
            showDialog(GET_TRACK_INFO_DIALOG);
          }
        }
        break;
      case 11:
        // Cache the track
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(adjustedIndex);
          // Live streams and uncacheable items are skipped, which matches the entries
          // onCreateContextMenu offers.
          if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
            if (audioCacheService != null) {
              // With a connected cache service the call is direct; otherwise a DOWNLOAD intent
              // starts the service. The last argument and the AUTOPLAY extra are true here and
              // false in group 12.
              audioCacheService.download(audioItem.getUri(), false, true);
            } else {
              Intent downloadIntent = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD", 
                  null, getApplicationContext(), AudioCacheService.class);
              downloadIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", audioItem.getUri());
              downloadIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", true);
              startService(downloadIntent);
            }
          }
        }
        break;
      case 12:
        // Download the track
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(adjustedIndex);
          if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
            if (audioCacheService != null) {
              audioCacheService.download(audioItem.getUri(), false, false);
            } else {
              Intent downloadIntent = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD", 
                  null, getApplicationContext(), AudioCacheService.class);
              downloadIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", audioItem.getUri());
              downloadIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", false);
              startService(downloadIntent);
            }
          }
        }
        break;
      case 13:
        // Cancel download
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(adjustedIndex);
          // Cancelling needs a connected cache service; there is no intent fallback.
          if (audioItem != null && audioCacheService != null) {
            audioCacheService.cancelDownload(audioItem.getUri());
          }
        }
        break;
      case 14:
		    playTrack(adjustedIndex);
		    break;
      case 15:
        playTrack(adjustedIndex);
        break;
      case 16:
        // Pause the track if it is playing
        if (audioService != null && playlist != null) {
          boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
          // Groups 16 and 17 act only on the current track of the playlist the service is playing.
          boolean selectedTrack = playlist.isCurrentIndex(adjustedIndex);
          if (playingPlaylist && selectedTrack) {
            audioService.notifyPlaylistChanged();
            audioService.setResumeEnabled(false);
            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            startService(pauseIntent);
          }
        }
        break;
      case 17:
        // Stop the track if it is playing
        if (audioService != null && playlist != null) {
          boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
          boolean selectedTrack = playlist.isCurrentIndex(adjustedIndex);
          if (playingPlaylist && selectedTrack) {
            audioService.notifyPlaylistChanged();
            audioService.setResumeEnabled(false);
            Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(stopIntent);
          }
        }
        break;
      case 18:
        // Restart the track
        if (audioService != null && playlist != null) {
          boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
          boolean selectedTrack = playlist.isCurrentIndex(adjustedIndex);
          boolean updated;
          if (playingPlaylist && selectedTrack) {
            // Reset the playing track and position
            audioService.notifyPlaylistChanged();
            audioService.setResumeEnabled(false);
            // Restart seeks the playing track to 0 and clears its saved progress; for any other
            // track only the saved progress is cleared, which needs the cache service.
            audioService.seekTo(0);
            if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getUri(adjustedIndex), 0);
            }
            updated = true;
          } else {
            // Reset the position if saved
            if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getUri(adjustedIndex), 0);
              updated = true;
            } else {
              updated = false;
            }
          }
          // Redraws the rows so the cleared progress shows.
          if (updated) {
            BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      case 19:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(adjustedIndex);
          if (audioItem != null) {
            if (audioCacheService != null) {
              audioCacheService.deleteCachedFile(audioItem.getUri());
            } else {
              Intent deleteIntent = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DELETE", null, 
                  getApplicationContext(), AudioCacheService.class);
              deleteIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", audioItem.getUri());
              startService(deleteIntent);
            }
          }
        }
        break;
	  	default:
	  		handled = super.onContextItemSelected(item);
	  		break;
		  }
		} else {
		  handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Called when the activity is first created. 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// Inflate the music controls layout
    ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
    // Inflates the controls into the stub and gives the title a fixed grey; a color the parser
    // rejects leaves the layout's color.
    if (controlsStub != null) {
	    controlsStub.setLayoutResource(R.layout.music_controls);
	    controlsStub.setInflatedId(View.NO_ID);
	    View controls = controlsStub.inflate();
	    if (controls != null) {
  		  // Set the track title color
	      TextView trackTitle = (TextView) controls.findViewById(R.id.track_title);
	      if (trackTitle != null) {
          try {
            trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
          } catch (IllegalArgumentException e) {
            // keep the default color
          }
  		  }
	    } else {
	      controlsStub.setVisibility(View.GONE);
	    }
	  }
		
		// Set up event handling for other buttons
		if (playButton == null) {
			// Buttons found here are also cached for updatePlayPauseButtons.
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
    View shuffleBox = findViewById(R.id.indicator_shuffle_box);
    if (shuffleBox != null) {
      shuffleBox.setOnClickListener(this);
    }
    View repeatBox = findViewById(R.id.indicator_repeat_box);
    if (repeatBox != null) {
      repeatBox.setOnClickListener(this);
    }

    if (themeIndex == -1) {
    	themeIndex = MenuHelper.getThemeId(this);    	
    }
    ActionBar actionBar = this.getSupportActionBar();
    if (actionBar != null) {
      MenuHelper.setupActionBar(actionBar, false, sActionBarHelper.shouldUseHomeAsUp(this, "list"));
    	MenuHelper.applyTheme(this, actionBar, themeIndex);
    }

    // Set up the list
		ListView listView = getListView();
		// Register the ListView for context menu
		registerForContextMenu(listView);

		// Set up the background image
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
		  ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio143872_background_image);
		}

		boolean gettingTrackInfo = false;
		// Restores what onSaveInstanceState stored; listState is restored separately in
		// onRestoreInstanceState.
		if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      lastHtml = savedInstanceState.getString("LastBad7Html");
      String message = "got mLastBad7Html: " + lastHtml;
      pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      if (pendingItem != null) {
        // A pending fetch makes the playlist load below use an age of 0.
        gettingTrackInfo = true;
      }
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
		// firstLoad allows auto-play only on a fresh start, not after recreation.
		firstLoad = (savedInstanceState == null);
		
    // While the manager is still loading or expanding, no new request is sent and the receiver
    // handles its result.
    if (! Audio143872_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this, R.array.Audio143872_track_types, 
          R.array.Audio143872_track_files);
      if (playlistExpandable) {
      	// Load the playlist
      	needRefreshAction = true;
      	// An age of 0 is used when track info is showing or pending, and 24 hours otherwise.
      	long maxAgeMillis = (showingTrackInfo || gettingTrackInfo)? 0 :
          (DateUtils.HOUR_IN_MILLIS * 24);
        loadPlaylist(maxAgeMillis);
      } else {
  	    // A playlist that cannot be expanded is built here from the four resource arrays and
  	    // attached at once.
  	    playlist = new PlaylistBuilder(this)
  	                .setName(PLAYLIST_KEY)
  	                .setTracks(this, 
  	                    R.array.Audio143872_track_files, R.array.Audio143872_track_titles, 
  	                    R.array.Audio143872_track_descriptions, R.array.Audio143872_track_types)
  	                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setActivityName(getClass().getName())
                    .build();
      	updateListAdapter(listView);
      }
    } else {
      // After recreation the restored flags are kept; a fresh start computes them again.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this, R.array.Audio143872_track_types, 
            R.array.Audio143872_track_files);
        needRefreshAction = playlistExpandable;
      }
      // An expansion still in progress shows the spinner again.
      if (Audio143872_PlaylistManager.isExpanding(this)) {
        showProgressAction();
      }
    }
		
		// Volume buttons control music
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
    ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

    ThemeHelper.apply(this);
    
    // Set the initial display rotation
    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    // When no display is returned, displayRotation stays -1.
    Display display = windowManager.getDefaultDisplay();
    if (display != null) {
      displayRotation = display.getRotation();
    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	}

  @Override
  public void onBackPressed() {
    ActivityLifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }
  
  /**
   * Handler for onclick of a button.
   * @param view  the clicked view
   */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				// Play hands the playlist to the service and starts its current track, or track 0
				// when there is no playlist.
				if (audioService != null) {
	  			audioService.setPlaylist(playlist);
	  			audioService.notifyPlaylistChanged();
			    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			    playIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX",
			        (playlist != null)? playlist.getCurrentIndex() : 0);
			    playIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
				  Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				  startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
			  if (audioService != null) {
          Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(stopIntent);
	      }
			} else if (id == R.id.prev) {
				// When the service is on this playlist, the service changes track; otherwise only
				// the activity playlist's index moves and the rows are redrawn.
				if (isPlayingPlaylist()) {
  				Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
  				startService(prevIntent);
				} else if (playlist != null) {
			    playlist.previous();
			    // Update the playlist display
				  BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
				  if (listAdapter != null) {
				    listAdapter.notifyDataSetChanged();
				  }
				} else {
				  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				
			} else if (id == R.id.next) {
			  if (isPlayingPlaylist()) {
  				Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
  				startService(nextIntent);
			  } else if (playlist != null) {
          playlist.next(AdvanceReason.MANUAL);
          // Update the playlist display
          BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
          if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
			} else if (id == R.id.indicator_shuffle_box) {
			  PlaylistMode currentMode = getPlaylistMode();
			  // Tapping toggles shuffle; the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back
			  // to OFF.
			  if (currentMode == PlaylistMode.SEQUENTIAL) {
			    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			  } else {
        setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			  }
			} else if (id == R.id.indicator_repeat_box) {
			  RepeatMode mode = getRepeatMode();
			  switch (mode) {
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
	
	/**
	 * Called when a context menu is created
	 * @param menu  the menu
	 * @param view  the view
	 * @param menuInfo  the menu info
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Items are added with the list position as their ID, and onContextItemSelected turns it
		// back into this index.
		final int contextSelectedIndex = info.position + listOffset;
    // For an invalid index this method adds no entries.
    if (playlist != null && playlist.isValidIndex(contextSelectedIndex)) {
      AudioItem item = playlist.getItem(contextSelectedIndex);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone entry appears only when the device reports a phone radio, the same test that
      // setRingtone applies.
      if (ringtoneMenuEnabled && isNonGsmPhone()) {
  			menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationMenuEnabled) {
        menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmMenuEnabled) {
        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareMenuEnabled) {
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
	
	/**
	 * Called to create all of the dialogs for this activity
	 * @param id  the dialog ID
	 */
  @Override
  protected Dialog onCreateDialog(int id) {
  	Dialog dialog;
  	switch (id) {
  	case ABOUT_DIALOG:
  		dialog = AboutDialogBuilder.createAboutDialog(this);
  		break;
    case TRACK_INFO_DIALOG:
      // The view is kept in trackInfoView so that onPrepareDialog can fill it.
      trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      dialog = new AlertDialog.Builder(this)
        .setTitle(R.string.track_info_dialog_title)
        .setView(trackInfoView)
        .setPositiveButton(android.R.string.ok, new DialogDismissClickListener(this))
        .setOnCancelListener(new DialogDismissCancelListener(this))
        .create();
      break;
    case GET_TRACK_INFO_DIALOG:
      // Shows indeterminate progress while the track info is fetched; cancelling runs
      // TaskCancelListener2.
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new TaskCancelListener2(this));
      break;
	  default:
	  	dialog = super.onCreateDialog(id);
	  	break;
  	}
  	return dialog;
  }

	/**
	 * Called to create all of the menu items for this activity.
	 * @param menu  the menu
	 */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
  	MenuInflater inflater = getSupportMenuInflater();
  	inflater.inflate(R.menu.audio_list_options_menu, menu);
  	if (shareActionEnabled) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
        if (shareActionProvider != null) {
          shareActionProvider.setShareHistoryFileName(SHARE_HISTORY_FILE);
          // The share intent is built when the menu is created, from the playback state at that
          // moment.
          Intent intentShare = createShareIntent();
          shareActionProvider.setShareIntent(intentShare);
        }
      }
  	} else {
  	  menu.removeItem(R.id.share);
  	}
  	inflater.inflate(R.menu.default_options_menu, menu);
    // The refresh item stays only for expandable playlists, and a spinner requested earlier is
    // shown now that the item exists.
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressPending) {
        showProgressAction();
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
    AudioService service = audioService;
		// Cancels a running metadata fetch and drops pendingItem and the service reference.
		if (infoTask != null) {
		  infoTask.cancel(true);
		  infoTask = null;
		}
		pendingItem = null;
		audioService = null;

		// Releases the background image's drawables.
		if (backgroundImage != null) {
		  backgroundImage.setImageDrawable(null);
		  backgroundImage.setBackgroundDrawable(null);
		  backgroundImage = null;
		}
	}

	/**
	 * Handle clicks on a list item
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Negative indices are ignored.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
	  super.onListItemClick(listView, view, position, id);
	}

	
	/**
	 * Handle a menu item being selected
	 * @param item  the menu item selected
	 */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
  	boolean handled = false;
  	switch (item.getItemId()) {
  	
  	case R.id.stop:
  		if (audioService != null) {
  			Intent stopIntent = new Intent(audioService.getStopAction(), null, 
  			    this, audioService.getClass());
  			startService(stopIntent);
  		}
  		handled = true;
  		break;
  	case R.id.refresh:
    	// The list position is saved before the expansion so that updateListAdapter can restore
    	// it.
    	saveListState();
  		expandPlaylist();
  		handled = true;
  		break;
    case R.id.share:
      Intent intent = createShareIntent();
      startActivity(intent);
      handled = true;
      break;
    // The shuffle items leave handled false, so MenuHelper and the superclass also see them.
    case R.id.shuffle_mode_on:
      setPlaylistMode(PlaylistMode.SHUFFLE, null);
      break;
    case R.id.shuffle_mode_off:
      setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
      break;
    // The repeat items are handled only when a playlist exists; otherwise they fall through to
    // MenuHelper.
    case R.id.repeat_mode_off:
      if (playlist != null) {
          setRepeatMode(RepeatMode.OFF, null);
          handled = true;
        }
      break;
    case R.id.repeat_mode_single:
      if (playlist != null) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          handled = true;
        }
      break;
    case R.id.repeat_mode_all:
      if (playlist != null) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          handled = true;
      }
      break;
    case R.id.goto_current_track:
      AudioService service = audioService;
      // isPlayingPlaylist ensures the service is non-null here; the list selection is the
      // service's current index minus listOffset.
      if (isPlayingPlaylist() && service.isActive()) {
        getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
      } else {
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      }
      handled = true;
      break;
  	default:
  	  break;
  	}
  	if (! handled) {
  		// Not handled by here
  		handled = MenuHelper.handleOptionsItem(this, item);
  		if (! handled) {
  	    handled = super.onOptionsItemSelected(item);
  		}
  	}
  	return handled;
  }

  /**
   * Activity is paused
   */
  @Override
  protected void onPause() {
    ActivityLifecycleHelper.onPause(this);
  	super.onPause();
  	// Saves the list position each time the activity leaves the foreground.
  	saveListState();
  	
	  retainingInstance = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    switch (id) {
    case TRACK_INFO_DIALOG:
      // Each section below shows its heading, line and text only when its string is non-empty, and
      // hides all three otherwise.
      if (showingTrackInfo && trackInfoView != null) { 
        // Title
        TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (textView != null) {
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            textView.setText(trackInfoTitle);
          } else {
            textView.setText(getString(R.string.track_has_no_title));
          }
        }
        // Artist
        View headerView = trackInfoView.findViewById(R.id.artist_heading);
        View lineView = trackInfoView.findViewById(R.id.artist_line);
        textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoArtist);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (headerView != null) {
            headerView.setVisibility(View.GONE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }
        // Album
        headerView = trackInfoView.findViewById(R.id.album_heading);
        lineView = trackInfoView.findViewById(R.id.album_line);
        textView = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoAlbum);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (headerView != null) {
            headerView.setVisibility(View.GONE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }
        // Year
        headerView = trackInfoView.findViewById(R.id.year_heading);
        lineView = trackInfoView.findViewById(R.id.year_line);
        textView = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoYear);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (headerView != null) {
            headerView.setVisibility(View.GONE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }        
        // Shoutcast
        headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
        lineView = trackInfoView.findViewById(R.id.shoutcast_line);
        textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoShoutcast);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (headerView != null) {
            headerView.setVisibility(View.GONE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }
        // Description
        headerView = trackInfoView.findViewById(R.id.description_heading);
        lineView = trackInfoView.findViewById(R.id.description_line);
        textView = (TextView) trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackInfoDescription);
            textView.setVisibility(View.VISIBLE);
            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // The scroll is posted so that ScrollRunnable7 runs after the current layout pass.
              scrollView.post(new ScrollRunnable7(this, scrollView));
            }
          }
        } else {
          if (headerView != null) {
            headerView.setVisibility(View.GONE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }
      }
      break;
    case GET_TRACK_INFO_DIALOG:
      // Starts the fetch for pendingItem; when there is none, an error runnable is posted.
      if (pendingItem != null) {
        AudioSource source = pendingItem.getType();
        boolean liveStream = source.isLiveStream();
        // A live stream is fetched only when its URI differs from lastHtml; otherwise an empty
        // LoadedTrack is posted, and setTrackInfo reads that as no metadata.
        if (liveStream) {
          // Get current stream metadata
          if (isDifferentFromLastHtml(pendingItem.getUri())) {
            AudioItem item = pendingItem;
            pendingItem = item;
            AudioItemCallback callback = new AudioItemCallback(this, item);
            StreamMetadataTask metadataTask = new StreamMetadataTask(callback);
            infoTask = metadataTask;
            metadataTask.execute(new String[] { item.getUri() });
          } else {
            // Previous track info is still valid
            LoadedTrack trackInfo = LoadedTrack.empty();
            postTrackInfo(pendingItem, trackInfo);
          }
        } else {
          // Get current track metadata
          AudioItem item = pendingItem;
          pendingItem = item;
          ItemMetadataCallback callback = new ItemMetadataCallback(this, item);
          // Assets are read through a file descriptor; other items are read by URI.
          if (item.isAsset()) {
            RemoteTrackInfoTask metadataTask = new RemoteTrackInfoTask(callback);
            infoTask = metadataTask;
            try {
              String itemUri = item.getUri();
              String folder = (playlist != null)? playlist.getFolder() : null;
              // Example: folder music and URI a.mp3 open music/a.mp3; a null or empty folder
              // leaves the URI as it is.
              if (folder != null && ! "".equals(folder)) {
                // Prefix the playlist folder
                itemUri = folder + "/" + itemUri;
              }
              AssetFileDescriptor assetFd = getAssets().openFd(itemUri);
              metadataTask.execute(new AssetFileDescriptor[] { assetFd });
            } catch (IOException e) {
              // When the asset cannot be opened, the state is cleared as in postTrackInfo and
              // ItemMetadataRunnable is posted instead.
              e.printStackTrace();
              // Unable to get the metadata for this item
              infoTask = null;
              pendingItem = null;
              if (handler != null) {
                handler.post(new ItemMetadataRunnable(this, item));
              }
            }
          } else {
            RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
            infoTask = remoteTask;
            remoteTask.execute(new String[] { item.getUri() });
          }
        }
      } else if (handler != null) {
        handler.post(new TrackInfoErrorRunnable8(this));
      }
      break;
    }
  }

  @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu items that match the saved modes; any shuffle mode other than
		// SEQUENTIAL checks the on item.
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null) {
			SubMenu shuffleSubMenu = shuffleMenu.getSubMenu();
			if (shuffleSubMenu != null) {
			  int itemId;
		    PlaylistMode playlistMode = getPlaylistMode();
		    if (playlistMode == PlaylistMode.SEQUENTIAL) {
		      itemId = R.id.shuffle_mode_off;
		    } else {
		      itemId = R.id.shuffle_mode_on;
		    }
			  MenuItem item = shuffleSubMenu.findItem(itemId);
		    if (item != null) {
		      item.setChecked(true);
		    }
			}     
		}
    MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
    if (repeatMenu != null) {
      SubMenu repeatSubMenu = repeatMenu.getSubMenu();
      if (repeatSubMenu != null) {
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
        MenuItem item = repeatSubMenu.findItem(itemId);
        if (item != null) {
          item.setChecked(true);
        }
      }     
    }

		return super.onPrepareOptionsMenu(menu);
	}
	
  @Override
  protected void onRestart() {
    super.onRestart();
    // Only expandable playlists are fetched again: an EXPANDED status expands again, a SAVED one
    // loads with a 24-hour age, and any other status does nothing.
    if (playlistExpandable) {
      ActivityLifecycleHelper.onRestart();
      PlaylistStatus status = Audio143872_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        long maxAgeMillis = DateUtils.HOUR_IN_MILLIS * 24;
        loadPlaylist(maxAgeMillis);
      }
    }
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle inState) {
    super.onRestoreInstanceState(inState);
    // Kept until onResume applies it.
    listState = inState.getParcelable("listState");
  }
  
	/**
	 * Activity is resumed
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
		  getListView().onRestoreInstanceState(listState);
		  listState = null;
		}
    ActivityLifecycleHelper.onResume(this);
	}

  @Override
  public Object onRetainNonConfigurationInstance() {
    retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Save the instance state
   * @param outState  the Bundle to write the instance state to
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The keys written here are the ones that onCreate and onRestoreInstanceState read back.
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);
    if (pendingItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingItem);
    }
    outState.putString("LastBad7Html", lastHtml);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The dialog's scroll offset is saved only while the dialog is showing.
    if (showingTrackInfo && trackInfoView != null) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", progressPending);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }

  /**
	 * Activity is started
	 */
	@Override
	protected void onStart() {
		super.onStart();
    ActivityLifecycleHelper.onStart(this);
    
    MenuHelper.updateActionBar(getSupportActionBar(), themeIndex);

    // Load Podcast preferences
    playerType = PodcastPreferences.getPlayerType(this);
    
		// Binds once per start; bindRequested stays set until onStop unbinds, which covers the gap
		// before the connection reports back.
		if (! serviceBound && ! bindRequested) {
			bindRequested = true;
      // Start service to handle background playing
		  Intent startIntent = new Intent("com.CyleRia.AghaniNansyAjram.audio.action.START", null, this,
		      AudioService.class);
		  // The start intent and the play button both send a player type of 0.
		  startIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
			bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
		}
		
    // Dynamically register for broadcast messages
    if (audioServiceReceiver == null) {
  		// The audio filter lists five actions, matching the branches of AudioServiceReceiver.
  		IntentFilter audioIntentFilter = new IntentFilter("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED");
  		audioIntentFilter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED");
      audioIntentFilter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED");
      audioIntentFilter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED");
      audioIntentFilter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.ERROR");
  		audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
  		audioServiceReceiver = new Audio143872$AudioServiceReceiver(this);
  		if (audioServiceReceiver != null) {
  		  registerReceiver(audioServiceReceiver, audioIntentFilter);
  		}
    }
    if (ringtoneReceiver == null) {
      IntentFilter ringtoneIntentFilter =
          new IntentFilter("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET");
      ringtoneIntentFilter.addAction("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR");
      ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Audio143872$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
      }
    }
    if (playlistManagerReceiver == null) {
      IntentFilter playlistManagerIntentFilter = new IntentFilter(
          "com.CyleRia.AghaniNansyAjram.Audio143872.PlaylistManager.broadcast.PLAYLIST_LOADED");
      playlistManagerIntentFilter.addAction(
          "com.CyleRia.AghaniNansyAjram.Audio143872.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      playlistManagerIntentFilter.addAction(
          "com.CyleRia.AghaniNansyAjram.Audio143872.PlaylistManager.broadcast.PLAYLIST_SAVED");
      playlistManagerIntentFilter.addAction(
          "com.CyleRia.AghaniNansyAjram.Audio143872.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      playlistManagerIntentFilter.addAction(
          "com.CyleRia.AghaniNansyAjram.Audio143872.PlaylistManager.broadcast.ERROR");
      playlistManagerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Audio143872$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, playlistManagerIntentFilter);
      }
    }
    
    // Refreshes the controls from whatever service state is already known.
    updateSeekBar();
		
	}

	/**
	 * Activity is stopped
	 */
	@Override
	protected void onStop() {
    super.onStop();

    // Save the playlist if possible
    if (playlistExpandable
        && ! Audio143872_PlaylistManager.isSavingOrExpanding(this)) {
	    // Saves only expandable playlists, and not while the manager is already saving or
	    // expanding.
	    savePlaylist();
	  }	
	  
    // Cancels the cache refresh task that bindCacheService started.
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    if (serviceBound) {
      unbindService(audioConnection);
      serviceBound = false;
      bindRequested = false;
    }
    // bindCacheService bound the cache service and registered its receiver.
    if (cacheEnabled) {
      unbindService(cacheConnection);
      cacheEnabled = false;
    }
    if (cacheReceiver != null) {
      unregisterReceiver(cacheReceiver);
      cacheReceiver = null;
    }
    
		if (audioServiceReceiver != null) {
		  unregisterReceiver(audioServiceReceiver);
		  audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
		  unregisterReceiver(ringtoneReceiver);
		  ringtoneReceiver = null;
		}
    if (playlistManagerReceiver != null) {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }
    
    // Cleared so that the next start looks these views up again.
    trackTitleView = null;
    seekBar = null;
    hideProgressAction();

    ActivityLifecycleHelper.onStop(this);
	}

  @Override 
  protected void onUserLeaveHint() {
    AudioService service = audioService;
  }

  // Used by the connections, listeners and tasks

  private Audio143872$AudioCacheServiceReceiver cacheReceiver;

  // A fixed setting; the connections hand it to the service as its resume setting.
  static boolean isAutoRefresh() {
    return sAutoRefresh;
  }

  /**
   * The last step of connecting to the audio service: binds the cache service, registers its
   * receiver, and starts the task that brings the items' cache states in line with the player.
   */
  void bindCacheService() {
    // Binding is skipped while cacheEnabled is true.
    if (! cacheEnabled) {
      bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }
    if (cacheReceiver == null) {
      IntentFilter filter = new IntentFilter();
      // Registers for nine cache actions, each with the AudioCache broadcast prefix.
      for (String action : new String[] { "CANCELLED", "ERROR", "SAVED", "LOADED",
          "STATUS_CHANGE", "DELETED", "DOWNLOADED", "DOWNLOADING", "ALREADY_IN_CACHE" }) {
        filter.addAction("com.CyleRia.AghaniNansyAjram.AudioCache.broadcast." + action);
      }
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      cacheReceiver = new Audio143872$AudioCacheServiceReceiver();
      // The activity is set before registering, so the first broadcast already finds it.
      cacheReceiver.activity = this;
      registerReceiver(cacheReceiver, filter);
    }
    // Any earlier refresh task is cancelled before the new one replaces it.
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
    }
    trackInfoTask = new CacheRefreshTask8();
    // The task gets this activity through its player field before it starts.
    trackInfoTask.player = this;
    trackInfoTask.execute();
  }
}
