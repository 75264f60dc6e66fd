/*
 * Runs a list screen for a fixed set of audio tracks. It shows the playlist in a ListView, sends
 * play, pause, seek, track and mode commands to a bound AudioService, and mirrors the service's
 * state back into the music controls. The playlist is built directly from string-array resources,
 * or, when those resources mark it as expandable, it is loaded, expanded and saved by
 * Audio143878_PlaylistManager, whose results arrive as broadcasts that PlaylistManagerReceiver
 * applies. AudioServiceReceiver turns player broadcasts into seek bar, time, title and button
 * updates, but only while the service holds this activity's playlist. Receivers and the player
 * binding are set up in onStart and released in onStop. Shuffle and repeat modes persist in a
 * named preferences file, list position persists in the activity's own preferences, and row
 * context menus dispatch on their group id.
 */
package com.CyleRia.AghaniNansyAjram;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
 * The activity is its own click listener, so the play, pause, prev, next, shuffle and repeat views
 * wired in onCreate all arrive in onClick, which tells them apart by view id.
 */
public class Audio143878 extends SherlockListActivity implements View.OnClickListener {
  /**
   * AudioServiceReceiver is a custom BroadcastReceiver. It receives broadcasts
   * from AudioService and updates the activity's UI accordingly.
   */
  public static class AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Held for the receiver's whole lifetime; onStop unregisters the receiver and drops the field,
	 * so a stopped activity gets no more updates through it.
	 */
	final Audio143878 audio;

	public AudioServiceReceiver(Audio143878 audio) {
	  super();
	  this.audio = audio;
	}

	/**
	 * Every branch is skipped unless the service is playing this activity's playlist, so
	 * broadcasts about a playlist started from another screen leave these controls untouched.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	  String action = intent.getAction();
	  if (audio.isPlayingPlaylist()) {
		if ("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED".equals(action)) {
		  String stateName = intent
			  .getStringExtra("com.CyleRia.AghaniNansyAjram.extra.STATE");
		  intent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE",
			  0);
		  // Enum valueOf throws when the name is null or matches no PlayerState constant, so a
		  // STATE_CHANGED broadcast must always carry a valid state name.
		  PlayerState state = PlayerState.valueOf(stateName);
		  switch (state) {
		  case Stopped:
			// onStop nulls the seek bar reference, so it may need to be found again before it can
			// be reset to zero.
			if (audio.seekBar == null) {
			  audio.seekBar = (SeekBar) audio
				  .findViewById(R.id.seekbar);
			}
			if (audio.seekBar != null) {
			  audio.seekBar.setProgress(0);
			}
			audio.setTimeCurrent("0:00");
			audio.updatePlayPauseButtons(false);
			if (audio.loadingIndicator != null
				&& audio.timeCurrent != null) {
			  audio.loadingIndicator.stop();
			  audio.timeCurrent.setVisibility(View.VISIBLE);
			}
			// The title is blanked only when it is not already the no-track string, so a
			// placeholder set by NOW_PLAYING_TEXT_CHANGED survives a stop.
			if (audio.statusText != null
				&& audio.statusText.equals(audio
					.getString(R.string.no_track)) == false) {
			  // Blank out the old track info:
			  audio.setTrackTitle("");
			}
			break;
		  case Preparing:
			// The service's now-playing text is shown as soon as preparation begins, and position
			// and time are reset because the new track starts from zero.
			if (audio.audioService != null) {
			  audio.setTrackTitle(audio.audioService.getNowPlayingText());
			}
			audio.updatePlayPauseButtons(true);
			if (audio.loadingIndicator != null
				&& audio.timeCurrent != null) {
			  audio.loadingIndicator.stop();
			  audio.timeCurrent.setVisibility(View.VISIBLE);
			}
			if (audio.seekBar != null) {
			  audio.seekBar.setProgress(0);
			}
			audio.setTimeCurrent("0:00");
			break;
		  case Playing:
			// updateSeekBar reloads max, position and total time from the service and schedules
			// progressUpdater, so progress polling resumes each time playback starts.
			audio.updateSeekBar();
			audio.updatePlayPauseButtons(true);
			if (audio.loadingIndicator != null
				&& audio.timeCurrent != null) {
			  audio.loadingIndicator.stop();
			  audio.timeCurrent.setVisibility(View.VISIBLE);
			}
			break;
		  case Paused:
			audio.updatePlayPauseButtons(false);
			// The loading indicator runs only in the Paused state; the Stopped, Preparing and
			// Playing branches stop it and make the current time visible again.
			if (audio.loadingIndicator != null) {
			  audio.loadingIndicator.start();
			}
			break;
		  default:
			break;
		  }
		  // Either way, we should update the playlist:
		  BaseAdapter playlistAdapter = (BaseAdapter) audio
			  .getListAdapter();
		  // The adapter is refreshed after every state change, whatever the state, so rows that
		  // depend on the player state are redrawn.
		  if (playlistAdapter != null) {
			playlistAdapter.notifyDataSetChanged();
		  }
		} else if ("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED"
			.equals(action)) {
		  if (audio.seekBar != null) {
			// The position uses the same units as the bar's max, which updateSeekBar takes from
			// getDuration; a broadcast without the extra moves the bar to zero.
			int time = intent.getIntExtra(
				"com.CyleRia.AghaniNansyAjram.extra.SEEK_POSITION", 0);
			audio.seekBar.setProgress(time);
			audio.setTimeCurrent(TimeFormatter.format(time));
		  }
		} else if ("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED"
			.equals(action)) {
		  String text = intent
			  .getStringExtra("com.CyleRia.AghaniNansyAjram.extra.NOW_PLAYING_TEXT");
		  // A null or empty text falls back to the no-track string; a non-empty text is replaced
		  // by an empty one when the player is stopped and the title is not already the no-track
		  // string.
		  if (text == null || text.length() == 0) {
			text = audio.getString(R.string.no_track);
		  } else {
			if (audio.audioService != null) {
			  PlayerState state = audio.audioService.getState();
			  if (state == PlayerState.Stopped) {
				if (audio.statusText != null
					&& audio.statusText
					.equals(audio
						.getString(R.string.no_track)) == false) {
				  // Blank out the old track info:
				  text = "";
				}
			  }
			}
		  }
		  audio.setTrackTitle(text);
		} else if ("com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED"
			.equals(action)) {
		} else if ("com.CyleRia.AghaniNansyAjram.broadcast.ERROR".equals(action)) {
		  String errorMsg = intent
			  .getStringExtra("com.CyleRia.AghaniNansyAjram.extra.ERROR_MESSAGE");
		  // An error replaces the title only when the broadcast carries a message; a message-less
		  // error changes nothing.
		  if (errorMsg != null) {
			audio.setTrackTitle(errorMsg);
		  }
		}
	  }
	}

  }

  /**
   * Registered by bindCacheService for nine cache broadcast actions and unregistered in onStop; it
   * has no constructor taking the activity, so bindCacheService sets its audio field right after
   * creating it.
   */
  public static class AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio143878 audio;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
  }

  /**
   * SetRingtoneReceiver is a custom BroadcastReceiver. It receives broadcasts
   * from SetRingtoneService.
   */
  public static class SetRingtoneReceiver extends BroadcastReceiver {
	final Audio143878 audio;

	public SetRingtoneReceiver(Audio143878 audio) {
	  super();
	  this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	  String action = intent.getAction();
	  if ("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET".equals(action)) {
	  } else if ("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR".equals(action)) {
	  }
	}
  }

	/**
	 * Applies playlist manager results: a loaded or expanded playlist replaces the activity's
	 * playlist, a missing stored playlist triggers expansion, and an expansion error clears the
	 * refresh progress.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * A reference to the activity instance, cached in the constructor
     */
    final Audio143878 audio;

    /**
     * Default constructor. Requires an instance of the activity to work with.
     * @param audio The instance of the activity that owns the
     * PlaylistManagerReceiver.
     */
    public PlaylistManagerReceiver(Audio143878 audio) {
      super();
      this.audio = audio;
    }

    /**
     * Handler for broadcasts from the playlist manager.
     * @param context Context of the activity
     * @param intent The Intent that has been broadcast
     */
    @Override
    public void onReceive(
      Context context,
      Intent intent) {
      String action = intent.getAction();

      if ("com.CyleRia.AghaniNansyAjram.Audio143878.PlaylistManager.broadcast.PLAYLIST_LOADED"
        .equals(action)) {
        boolean match = true;
		// By operator precedence this reads as: no service, or a service whose playlist is
		// non-null and not this one. So match stays true only when a service exists and holds
		// either no playlist or this playlist, which also guarantees audioService is non-null at
		// the setPlaylist call below.
		if (audio.audioService == null
			|| audio.audioService.getPlaylist() != null
			&& !audio.audioService.getPlaylist().isSamePlaylist(audio.playlist)) {
		  match = false;
		}
        // Modes are read before the playlist is replaced, so the user's shuffle and repeat choices
        // carry over to the playlist the manager produced.
        RepeatMode savedRepeatMode = audio.getRepeatMode();
        PlaylistMode savedPlaylistMode = audio.getPlaylistMode();
        Playlist newPlaylist = Audio143878_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null) {
          audio.playlist = newPlaylist;
          // Copy mode info:
          audio.playlist.setRepeatMode(savedRepeatMode);
          audio.playlist.setPlaylistMode(savedPlaylistMode);
          // playlist already points at newPlaylist at this step, so inside switchToPlaylist the
          // service's playlist is compared against the new one.
          audio.switchToPlaylist(audio.playlist);

          // Installs or refreshes the adapter for the new playlist and, on a fresh start, may
          // start track 0.
          audio.restoreListState(audio.getListView());
          audio.updateShuffleIcon(audio.getPlaylistMode());
          audio.updateRepeatIcon(audio.getRepeatMode());

          // Only the loaded branch asks the manager to save again; expansion requests its own save
          // through the SAVE_AFTER_EXPANDING extra sent by expandPlaylist.
          audio.savePlaylist();

          // The service gets the new playlist a second time only when it held no playlist or this
          // one, never when it was playing some other playlist.
          if (match) {
            audio.audioService.setPlaylist(audio.playlist);
            audio.audioService.notifyPlaylistChanged();
          }
          audio.updateSeekBar();
		  // A service paused on this playlist restarts the loading indicator, matching what the
		  // Paused branch of AudioServiceReceiver does.
		  if (audio.audioService != null) {
			if (audio.isPlayingPlaylist()
				&& audio.audioService.getState() == PlayerState.Paused) {
			  if (audio.loadingIndicator != null) {
				audio.loadingIndicator.start();
			  }
			}
		  }
        }
      } else if ("com.CyleRia.AghaniNansyAjram.Audio143878.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        .equals(action)) {
        // The stored playlist could not be used, so it is rebuilt through expansion; that result
        // comes back here as PLAYLIST_EXPANDED.
        audio.expandPlaylist();
      } else if ("com.CyleRia.AghaniNansyAjram.Audio143878.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
        .equals(action)) {
        boolean match = true;
		if (audio.audioService == null
			|| audio.audioService.getPlaylist() != null
			&& !audio.audioService.getPlaylist().isSamePlaylist(audio.playlist)) {
		  match = false;
		}
        RepeatMode savedRepeatMode = audio.getRepeatMode();
        PlaylistMode savedPlaylistMode = audio.getPlaylistMode();
        Playlist newPlaylist = Audio143878_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null) {
          audio.playlist = newPlaylist;
          // Copy mode info:
          audio.playlist.setRepeatMode(savedRepeatMode);
          audio.playlist.setPlaylistMode(savedPlaylistMode);
          audio.switchToPlaylist(audio.playlist);

          audio.restoreListState(audio.getListView());
          audio.updateShuffleIcon(audio.getPlaylistMode());
          audio.updateRepeatIcon(audio.getRepeatMode());

          if (match) {
            audio.audioService.setPlaylist(audio.playlist);
            audio.audioService.notifyPlaylistChanged();
          }
        }
        // Hidden whether or not a playlist came back, so the refresh action does not stay in its
        // progress state once expansion has reported.
        audio.hideRefreshProgress();
      } else if ("com.CyleRia.AghaniNansyAjram.Audio143878.PlaylistManager.broadcast.PLAYLIST_SAVED"
        .equals(action)) {
      } else if ("com.CyleRia.AghaniNansyAjram.Audio143878.PlaylistManager.broadcast.ERROR"
        .equals(action)) {
        String status = intent
          .getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS");
        if (status != null) {
          // valueOf throws for a status name that is not a PlaylistStatus constant; of the
          // statuses, only ERROR_EXPANDING has an effect here.
          PlaylistStatus code = PlaylistStatus.valueOf(status);
          switch (code) {
          case ERROR_EXPANDING:
            audio.hideRefreshProgress();
            break;
          default:
            break;
          }
        }
      }
    }

  }

  /**
   * Static, so one helper serves all instances; onCreate asks it whether the action bar home
   * button should act as up for the list screen.
   */
  private static HomeUpHelper homeUpHelper = new HomeUpHelper();

  /**
   * Inflated by onCreateDialog for the track info dialog and reused by onPrepareDialog to fill its
   * fields and by onSaveInstanceState to read its scroll position.
   */
  private View trackInfoView;

  /**
   * Started by bindCacheService, which cancels any earlier one first, and cancelled and dropped
   * again in onStop.
   */
  private InfoTask infoTask;

  private AudioServiceReceiver audioServiceReceiver;

  private AudioCacheServiceReceiver cacheReceiver;

  private TextView trackTitleView;

  private ImageView backgroundImage;

  private ImageButton playButton;

  private ImageButton pauseButton;

  /**
   * Package-visible so the receivers can reach it; setTimeCurrent looks it up lazily and keeps it.
   */
  TextView timeCurrent;

  private TextView timeTotal;

  /**
   * Returned by isEnabled; nothing in this class reassigns it.
   */
  private static boolean defaultTrue = true;

  private SetRingtoneReceiver ringtoneReceiverHolder;

  /**
   * Reread from PodcastPreferences in every onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;

  private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";

  private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";

  private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";

  private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";

  private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";

  private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";

  private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";

  private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

  private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

  /**
   * Bundle key for lastHtml, written in onSaveInstanceState and read back in onCreate.
   */
  private static final String KEY_BAD7_HTML = "LastBad7Html";

  private static final String KEY_IS_EXPANDABLE = "PlaylistIsExpandable";

  /**
   * The file name every load, save and expand request passes to the playlist manager.
   */
  private static final String PLAYLIST_FILENAME = "Audio143878_playlist.json";

  /**
   * Name given to each playlist this activity builds, both the one built from resources in
   * onCreate and the empty one built before expansion.
   */
  private static final String PLAYLIST_PATH = "Audio143878/playlist_606234_499528_143878";

  /**
   * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds, the maximum age passed when loading a stored
   * playlist.
   */
  private static final long DAY_MILLISECONDS = 24 * 60 * 60 * 1000L;

  /**
   * -1 means the theme has not been resolved yet; onCreate fills it from MenuHelper and it is
   * later used for the action bar and the app title.
   */
  int themeId = -1;

  private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";

  private static final String KEY_STATUS_TEXT = "StatusText";

  private static final String KEY_PROGRESS_WANTED = "StartProgressWhenActionReady";

  /**
   * Vertical scroll of the track info dialog's scroll view, saved in onSaveInstanceState and read
   * back in onCreate with 0 as default.
   */
  int trackInfoScrollY;

  /**
   * These six strings back the track info dialog: fillTrackInfo sets them, onPrepareDialog hides
   * every field whose string is null or empty, and onSaveInstanceState keeps them across
   * recreation.
   */
  String trackInfoTitle;

  String trackInfoAlbum;

  String trackInfoArtist;

  String trackInfoYear;

  String trackInfoShoutcast;

  String trackInfoDescription;

  /**
   * The item whose info is being fetched; the context menu sets it, it is saved as a Parcelable,
   * and a non-null value after recreation makes onCreate treat info as still needed.
   */
  AudioItem pendingItem;

  /**
   * Decides in onCreateOptionsMenu whether the refresh action stays in the menu; it is set when
   * the playlist is expandable and survives recreation.
   */
  private boolean needRefreshAction;

  /**
   * The running metadata task for pendingItem; postTrackInfo clears it when a result arrives and
   * onDestroy cancels it.
   */
  TrackInfoTask trackInfoTask;

  /**
   * Declared volatile so a write on one thread is seen by others; hasNewHtml compares against it.
   */
  volatile String lastHtml;

  boolean showingTrackInfo;

  /**
   * ListView state read in onRestoreInstanceState, applied once in onResume and then cleared.
   */
  private Parcelable listState;

  /**
   * The refresh action item, or null before the options menu is built or when the refresh action
   * was removed from it.
   */
  private MenuItem refreshItem;

  /**
   * Last text passed to setTrackTitle; compared with the no-track string by the receivers and
   * saved in the instance state.
   */
  String statusText;

  /**
   * True only on a fresh start without saved state; restoreListState clears it once it has decided
   * whether to auto-play track 0.
   */
  boolean firstLoad;

  /**
   * Package-visible; onStop unbinds the player only when this is true, then resets it.
   */
  boolean serviceBound = false;

  /**
   * Set before each player bindService call, in onStart and playTrack, so onStart does not bind
   * again while a bind is pending; onStop clears it together with serviceBound.
   */
  private boolean bindRequested = false;

  /**
   * These four flags gate both the context menu entries offered and their handling in
   * onContextItemSelected.
   */
  private boolean ringtoneEnabled = true;

  private boolean notificationEnabled = true;

  private boolean alarmEnabled = true;

  private boolean shareEnabled = true;

  boolean staleFlag = false;

  /**
   * Whether the track resources require the playlist manager; decided in onCreate, saved across
   * recreation, and it turns on the save in onStop and the status check in onRestart.
   */
  private boolean playlistIsExpandable;

  /**
   * Remembers a request for refresh progress made before the refresh item existed;
   * onCreateOptionsMenu applies it once the item is created.
   */
  private boolean progressWanted;

  /**
   * Set in onRetainNonConfigurationInstance and cleared again in onPause.
   */
  private boolean retainingInstance;

  /** Offset added to list positions to get playlist indexes. */
  private int listOffset;

  /**
   * Handler used to post updates to the activity from other threads.
   */
  private final Handler handler = new Handler();

  /** The display rotation when the activity was created. */
  private int rotation = -1;

  /**
   * Connection for the AudioService binding made in onStart or playTrack and released in onStop.
   */
  private ServiceConnection playerConnection = new PlayerServiceConnection10(this);

  /**
   * Connection used for the AudioCacheService binding made in bindCacheService and released in
   * onStop while cacheReady is true.
   */
  private ServiceConnection playlistConnection = new PlaylistServiceConnection(this);

  /**
   * The activity's playlist; it can be null until a built, loaded or expanded playlist arrives, so
   * nearly every method checks it first.
   */
  Playlist playlist;

  /**
   * Cleared in onDestroy; every use in this class checks it for null first or goes through
   * isPlayingPlaylist, which does.
   */
  AudioService audioService;

  /**
   * Used directly for downloads, progress and deletion when present; when it is null the context
   * menu sends intents to AudioCacheService instead.
   */
  AudioCacheService audioCacheService;

  /**
   * True while the cache service binding is held; onStop unbinds and clears it, and
   * bindCacheService binds only while it is false.
   */
  boolean cacheReady;

  /**
   * Found again on every updateSeekBar call and nulled in onStop.
   */
  SeekBar seekBar;

  PendingTask loadTask;

  private boolean shareMenuEnabled = true;

  private PlaylistManagerReceiver playlistManagerReceiver;

  /**
   * Posted on the seek bar 1000 ms after updateSeekBar sees the service playing.
   */
  Runnable progressUpdater = new ProgressUpdateRunnable8(this);

  /**
   * Started when the player pauses and stopped by the receivers on the other states.
   */
  LoadingIndicator loadingIndicator =
	  new LoadingIndicator(new TimeBlinkCallback(this));

  /**
   * Creates the status text for an AudioItem.
   * @param item
   * @return The status text to display.
   */
  private String buildTitle(AudioItem item) {
	// Builds "title (album, artist, year)" leaving out empty parts: title Song, no album, artist
	// Band and year 2001 gives "Song (" then "Band" then ", 2001" then ")", so "Song (Band,
	// 2001)". With no title, the URI alone is used.
	String status = "";
	if (item != null) {
	  String artistTrack = item.getTitle();
	  if (artistTrack != null && artistTrack.length() > 0) {
		status = item.getTitle();
		String album = item.getAlbum();
		String artist = item.getArtist();
		String year = item.getYear();
		boolean show1 = album != null && album.length() > 0;
		boolean show2 = artist != null && artist.length() > 0;
		boolean show3 = year != null && year.length() > 0;
		// The parentheses are added only when at least one of album, artist and year is non-empty;
		// with none, the title stands alone.
		if (show1 || show2 || show3) {
		  status = status + " (";
		  if (show1) {
			status = status + album;
			if (show2) {
			  status = status + ", " + artist;
			}
			if (show3) {
			  status = status + ", " + year;
			}
		  } else if (show2) {
			status = status + artist;
			if (show3) {
			  status = status + ", " + year;
			}
		  } else if (show3) {
			status = status + year;
		  }
		  status = status + ")";
		}
		// A shareable URI is appended after a single space, or on its own when the status is still
		// empty.
		if (item.shouldShareUri()) {
		  if (status.length() > 0) {
			status = status + " ";
		  }
		  status = status + item.getUri();
		}
	  } else {
		// There is no title for this item.
		String url = item.getUri();
		if (url != null && url.length() > 0) {
		  status = item.getUri();
		}
	  }
	}
	// A null item, or one with neither title nor URI, passes an empty status into the listening_to
	// format string.
	return getString(R.string.listening_to, status);
  }

  /**
   * Fills the track info fields from a stream item and its server metadata.
   * @param item The stream item.
   * @param metadata Metadata read from the stream server, or null.
   */
  void fillTrackInfo(AudioItem item, LoadedTrack metadata) {
	// A reference comparison against the shared empty instance, so only real metadata fills the
	// server section; otherwise the title is the item's alone and the server text is blank.
	if (metadata != null && metadata != LoadedTrack.empty()) {
	  String newline = System.getProperty("line.separator");
	  // A non-empty stream title goes below the item title, separated by one blank line built from
	  // the platform line separator.
	  if (metadata.getStreamTitle().length() > 0) {
		trackInfoTitle = item.getTitle() + newline + newline
			+ metadata.getStreamTitle();
	  } else {
		trackInfoTitle = item.getTitle();
	  }
	  // Five lines: online when the status is non-zero and offline at zero, then current and
	  // unique listeners, peak, maximum and bitrate, each through its format string.
	  trackInfoShoutcast = new StringBuilder()
		  .append(metadata.getStatus() != 0
			  ? getString(R.string.metadata_status_online)
			  : getString(R.string.metadata_status_offline))
		  .append(newline)
		  .append(getString(R.string.metadata_current_listeners,
			  Integer.valueOf(metadata.getCurrentListeners()),
			  Integer.valueOf(metadata.getUniqueListeners())))
		  .append(newline)
		  .append(getString(R.string.metadata_peak_listeners,
			  Integer.valueOf(metadata.getPeakListeners())))
		  .append(newline)
		  .append(getString(R.string.metadata_max_listeners,
			  Integer.valueOf(metadata.getMaxListeners())))
		  .append(newline)
		  .append(getString(R.string.metadata_bitrate,
			  Integer.valueOf(metadata.getBitrate())))
		  .toString();
	} else {
	  trackInfoTitle = item.getTitle();
	  trackInfoShoutcast = "";
	}
	// Artist, album and year are always cleared, so onPrepareDialog hides those three fields for
	// items filled here.
	trackInfoArtist = "";
	trackInfoAlbum = "";
	trackInfoYear = "";
	trackInfoDescription = item.getDescription();
  }

  private void postTrackInfo(
	  AudioItem item,
	  LoadedTrack result) {
	// The running task and pending item are cleared first so a later request starts fresh, then
	// the result goes through the handler, created with the activity, to be applied on its thread.
	this.trackInfoTask = null;
	this.pendingItem = null;

	if (this.handler != null) {
	  this.handler.post(new AltItemPrepareRunnable(
		  this, item, result));
	}

  }

  /**
   * Expands the playlist through the playlist manager service and shows the
   * refresh progress.
   */
  final void expandPlaylist() {

	// Targets the manager's EXPAND action; the receiver handles the outcome as PLAYLIST_EXPANDED
	// or as an ERROR broadcast with the ERROR_EXPANDING status.
	Intent intent = new Intent(
		"com.CyleRia.AghaniNansyAjram.Audio143878.PlaylistManager.action.EXPAND",
		null, getApplicationContext(),
		Audio143878_PlaylistManager.class);

	// Builds a named playlist with no tracks, carrying the current modes, and publishes it through
	// setCurrentPlaylist before the service is started.
	PlaylistBuilder builder =
		new PlaylistBuilder(this);
	Playlist newPlaylist =
		builder.setName(PLAYLIST_PATH)
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setActivityName(this.getClass().getName())
			.build();

	if (newPlaylist != null) {
	  Audio143878_PlaylistManager.setCurrentPlaylist(newPlaylist);

	  // The four array resource ids give the manager the track files, titles, descriptions and
	  // types to expand from.
	  intent.putExtra(
		  "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID",
		  R.array.Audio143878_track_files);

	  intent.putExtra(
		  "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID",
		  R.array.Audio143878_track_titles);

	  intent.putExtra(
		  "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
		  R.array.Audio143878_track_descriptions);

	  intent.putExtra(
		  "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID",
		  R.array.Audio143878_track_types);

	  intent.putExtra(
		  "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME",
		  PLAYLIST_FILENAME);

	  intent.putExtra(
		  "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
		  true);

	  startService(intent);
	  // Shows progress at once, or defers it until onCreateOptionsMenu creates the refresh item.
	  showRefreshProgress();
	} else {
	  Toast.makeText(
		  this,
		  R.string.unable_to_expand_playlist,
		  Toast.LENGTH_LONG).show();
	  // When the builder returns null, the toast explains it and the existing playlist is shown
	  // again.
	  restoreListState(getListView());
	}
  }

  final PlaylistMode getPlaylistMode() {
	// Prefers the stored preference, defaulting to SEQUENTIAL when none is stored; valueOf throws
	// for a stored name that is not a PlaylistMode. The playlist, service and SEQUENTIAL fallbacks
	// are reached only when no preferences object is returned.
	PlaylistMode result = null;
	SharedPreferences prefs =
		getSharedPreferences(PREFS, 0);
	if (prefs != null) {
	  result = PlaylistMode.valueOf(prefs
		  .getString(KEY_PLAYLIST_MODE,
			  PlaylistMode.SEQUENTIAL.name()));
	}
	if (result == null) {
	  // No preference; try the playlist, then the service:
	  if (playlist != null) {
		result = playlist.getPlaylistMode();
	  } else if (audioService != null) {
		result = audioService.getPlaylistMode();
	  } else {
		result = PlaylistMode.SEQUENTIAL;
	  }
	}
	return result;
  }

  /**
   * Gets the current repeat mode from saved preferences, or else from the
   * current playlist or the audio service.
   *
   * @return The repeat mode.
   */
  final RepeatMode getRepeatMode() {
	// Same order as getPlaylistMode: stored preference with OFF as default, then playlist, then
	// service, then OFF; a stored name that is not a RepeatMode makes valueOf throw.
	RepeatMode mode = null;
	SharedPreferences prefs = getSharedPreferences(
		PREFS, 0);
	if (prefs != null) {
	  mode = RepeatMode
		  .valueOf(prefs.getString(KEY_REPEAT_MODE,
			  RepeatMode.OFF.name()));
	}
	if (mode == null) {
	  // No preference; try the playlist, then the service:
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

  private void restoreListState(
	  ListView listView) {
	if (listView != null) {
	  // The first call creates the adapter over playlist; later calls point the existing adapter
	  // at the current playlist object, which a manager broadcast may have replaced.
	  if (getListAdapter() == null) {
		setListAdapter(new PlaylistAdapter(
			this, playlist,
			R.layout.audio_list_row_audio143878));
	  } else {
		PlaylistAdapter adapter =
			(PlaylistAdapter) getListAdapter();
		if (adapter != null) {
		  adapter.setPlaylist(playlist);
		}
	  }

	  SharedPreferences prefs =
		  getPreferences(MODE_PRIVATE);
	  if (prefs != null) {
		// Reapplies what saveListState stored: the first visible row and its pixel offset from the
		// top, both 0 when nothing was saved.
		int firstIndex =
			prefs.getInt(KEY_LISTVIEW_INDEX, 0);
		int top = prefs.getInt(KEY_LISTVIEW_TOP, 0);
		getListView().setSelectionFromTop(firstIndex,
			top);
	  }

	  // Auto-play happens once per fresh start and only when both playlist and service exist; an
	  // earlier call with either missing leaves firstLoad set, so a later call can still start
	  // track 0.
	  if (firstLoad) {
		if (playlist != null
			&& audioService != null) {
		  boolean active = playlist.isSamePlaylist(audioService
			  .getPlaylist());
		  // An idle service starts track 0; an active one only when it is on another
		  // playlist.
		  if (audioService.isIdle()) {
			playTrack(0);
		  } else if (audioService.isActive()) {
			if (!active) {
			  playTrack(0);
			}
		  }
		  firstLoad = false;
		}
	  }
	}
  }

  /**
   * Hands a newly loaded playlist to the audio service, carrying over the
   * current track when the service was playing the stored playlist.
   * @param newPlaylist The loaded playlist.
   */
  private void switchToPlaylist(Playlist newPlaylist) {
	if (audioService != null && newPlaylist != null) {
	  Playlist activePlaylist = audioService.getPlaylist();
	  if (activePlaylist != null) {
		Playlist.prepareComparison();
		// An equal playlist keeps its current index and only gets the player state; a playlist
		// that is neither equal nor the same playlist makes the method return without touching the
		// service.
		if (!activePlaylist.isEqualTo(playlist)) {
		  if (!activePlaylist.isSamePlaylist(newPlaylist)) {
			return;
		  }
		  // Make sure the current track is carried over to the new
		  // playlist so that playing can continue where it left off.
		  int index = activePlaylist.getCurrentIndex();
		  // The index is recomputed when the active playlist has none (-1) or its item there is
		  // not the service's current item, first by item then by URI: if the current track sits
		  // at position 6 in the new list, index becomes 6.
		  if (index == -1
			  || !AudioItem.isSame(activePlaylist.getItem(index),
			  audioService.getCurrentItem())) {
			AudioItem currentItem = audioService
				.getCurrentItem();
			if (currentItem != null) {
			  index = newPlaylist
				  .indexOf(currentItem);
			  if (index == -1) {
				index = newPlaylist
					.indexOfUri(currentItem
						.getUri());
			  }
			} else {
			  // There is no current item. Don't select an item:
			  index = -1;
			}
		  }
		  // An index of -1 or out of range leaves the new playlist's own current index unchanged.
		  if (newPlaylist.isValidIndex(index)) {
			newPlaylist.setCurrentIndex(index);
		  }
		}
		newPlaylist.setPlayerState(audioService
			.getState());
	  }
	  // Reached whenever service and new playlist exist and no early return happened, including
	  // when the service held no playlist at all.
	  audioService.setPlaylist(newPlaylist);
	  audioService.notifyPlaylistChanged();
	}
  }

  private void setPlaylistMode(
	  PlaylistMode mode,
	  String msg) {

	// The activity's playlist is updated and, for SHUFFLE, reshuffled first; the service's
	// playlist follows.
	if (playlist != null) {
	  playlist.setPlaylistMode(mode);
	  if (mode == PlaylistMode.SHUFFLE) {
		playlist.shuffle();
	  }
	}
	Playlist activePlaylist = null;
	if (audioService != null) {
	  activePlaylist = audioService.getPlaylist();
	}
	if (activePlaylist != null) {
	  activePlaylist.setPlaylistMode(mode);
	  if (mode == PlaylistMode.SHUFFLE) {
		// Checked after ours was shuffled: an order that still matches, as when both references
		// are one object, is not shuffled a second time.
		if (playlist == null
			|| !activePlaylist.hasSameOrder(playlist)) {
		  // The service's playlist is not our playlist, so shuffle it
		  // separately:
		  activePlaylist.shuffle();
		}
	  }
	}

	updateShuffleIcon(mode);

	// Persists the mode in the PREFS file that getPlaylistMode reads, so the choice outlives the
	// activity.
	SharedPreferences prefs = getSharedPreferences(
		PREFS, 0);
	if (prefs != null) {
	  SharedPreferences.Editor editor = prefs.edit();
	  if (editor != null) {
		editor.putString(KEY_PLAYLIST_MODE,
			mode.name());
		editor.commit();
	  }
	}

	if (msg != null && msg.length() > 0) {
	  showToast(msg);
	}
  }

  private void updateShuffleIcon(PlaylistMode mode) {
	ImageView img = (ImageView) findViewById(
		R.id.indicator_shuffle);
	if (img != null) {
	  // Any mode other than SHUFFLE shows the off icon.
	  switch (mode) {
		case SEQUENTIAL:
		  img.setImageDrawable(getResources()
			  .getDrawable(
				  R.drawable.ic_indicator_shuffle_off));
		  break;
		case SHUFFLE:
		  img.setImageDrawable(getResources()
			  .getDrawable(
				  R.drawable.ic_indicator_shuffle_on));
		  break;
		default:
		  img.setImageDrawable(getResources()
			  .getDrawable(
				  R.drawable.ic_indicator_shuffle_off));
		  break;
	  }
	}
  }

  /**
   * Applied to the service, the playlist, the icon and the preference in that order; the toast
   * appears only for a non-empty message, so menu-driven changes that pass null stay silent.
   */
  private void setRepeatMode(RepeatMode mode,
	  String msg) {
	if (audioService != null) {
	  audioService.setRepeatMode(mode);
	}
	if (playlist != null) {
	  playlist.setRepeatMode(mode);
	}
	updateRepeatIcon(mode);
	SharedPreferences prefs = getSharedPreferences(
		PREFS, 0);
	if (prefs != null) {
	  SharedPreferences.Editor editor = prefs.edit();
	  if (editor != null) {
		editor.putString(KEY_REPEAT_MODE,
			mode.name());
		editor.commit();
	  }
	}
	if (msg != null && msg.length() > 0) {
	  showToast(msg);
	}
  }

  /**
   * Modes outside the three known ones show the off icon.
   */
  private void updateRepeatIcon(RepeatMode mode) {
	ImageView img = (ImageView) findViewById(
		R.id.indicator_repeat);
	if (img != null) {
	  switch (mode) {
		case OFF:
		  img.setImageDrawable(getResources()
			  .getDrawable(
				  R.drawable.ic_indicator_repeat_off));
		  break;
		case ONE_TRACK:
		  img.setImageDrawable(getResources()
			  .getDrawable(
				  R.drawable.ic_indicator_repeat_one));
		  break;
		case ALL_TRACKS:
		  img.setImageDrawable(getResources()
			  .getDrawable(
				  R.drawable.ic_indicator_repeat_all));
		  break;
		default:
		  img.setImageDrawable(getResources()
			  .getDrawable(
				  R.drawable.ic_indicator_repeat_off));
		  break;
	  }
	}
  }

  /**
   * Shows the pause button while our playlist is playing, the play button
   * otherwise.
   * @param pauseEnabled
   */
  private void updatePlayPauseButtons(
	  boolean pauseEnabled) {

	// Exactly one of play and pause is visible: pause shows only when asked for and the service is
	// on this playlist, so pauseEnabled true while another screen's playlist plays still shows
	// play.
	boolean playing =
		pauseEnabled && isPlayingPlaylist();

	// Looked up lazily because the controls come from the stub inflated in onCreate.
	if (playButton == null) {
	  playButton = (ImageButton) findViewById(
		  R.id.play);
	}
	if (playButton != null) {
	  if (playing) {
		playButton.setVisibility(View.GONE);
	  } else {
		playButton.setVisibility(View.VISIBLE);
	  }
	}
	if (pauseButton == null) {
	  pauseButton = (ImageButton) findViewById(
		  R.id.pause);
	}
	if (pauseButton != null) {
	  if (playing) {
		pauseButton.setVisibility(View.VISIBLE);
	  } else {
		pauseButton.setVisibility(View.GONE);
	  }
	}
  }

  /**
   * Checks whether the given URI has been downloaded to the audio cache.
   * @param uri
   */
  boolean isCached(String uri) {
	// False without a cache service or without a URI; otherwise true when the path the cache
	// service gives for that URI exists as a file.
	return audioCacheService != null && uri != null && uri.length() > 0
		&& new File(audioCacheService.getFilePath(uri)).exists();
  }

  /**
   * @param html
   */
  boolean hasNewHtml(String html) {
	// True for any non-null value that differs from lastHtml, including when lastHtml is null.
	return html != null && !html.equals(lastHtml);
  }

  private void playTrack(int index) {
	// Requires an adapter to be set, since getListAdapter() is dereferenced; the item is read from
	// the adapter at the same index set on the playlist.
	if (playlist != null) {
	  playlist.setCurrentIndex(index);
	}
	AudioItem item = (AudioItem) getListAdapter().getItem(
		index);
	if (item != null && audioService != null) {
	  audioService.setPlaylist(playlist);
	  audioService.notifyPlaylistChanged();
	  // Resume is disabled before the play intent, as the context menu pause, stop and rewind
	  // actions also do.
	  audioService.setResumeEnabled(false);
	  Intent intent = new Intent(
		  audioService.getPlayAction(), null, this,
		  audioService.getClass());
	  intent.putExtra(
		  "com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", index);
	  startService(intent);
	  // Dropping the cached title view makes the next updateSeekBar call refresh the title from
	  // the service.
	  trackTitleView = null;
	  // When not yet bound, the play intent also serves as the bind intent; once bound, the seek
	  // bar is refreshed at once.
	  if (!serviceBound) {
		bindRequested = true;
		bindService(intent, playerConnection,
			Context.BIND_AUTO_CREATE);
	  } else {
		updateSeekBar();
	  }
	}
  }

  /**
   * Loads the audio playlist file.
   * @param expiredMillisecs
   */

  private void loadPlaylist(long expiredMillisecs) {
	// Asks the manager to load the stored file under the given maximum age; the outcome arrives as
	// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	Intent intent = new Intent(
		"com.CyleRia.AghaniNansyAjram.Audio143878.PlaylistManager.action.LOAD",
		null, this,
		Audio143878_PlaylistManager.class);
	intent.putExtra(
		"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME",
		PLAYLIST_FILENAME);
	intent.putExtra(
		"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS",
		expiredMillisecs);
	startService(intent);
  }

  /**
   * Saves the current list state to preferences.
   */
  private void saveListState() {
	int firstIndex = getListView().getFirstVisiblePosition();
	View v = getListView().getChildAt(0);
	// With no child views, as for an empty list, the top offset is 0.
	int top = v == null ? 0 : v.getTop();
	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	if (prefs != null) {
	  SharedPreferences.Editor editor = prefs.edit();
	  if (editor != null) {
		editor.putInt(KEY_LISTVIEW_INDEX, firstIndex);
		editor.putInt(KEY_LISTVIEW_TOP, top);
		// Player state and current index are stored only when a playlist exists; list position is
		// stored either way.
		if (playlist != null) {
		  PlayerState playerState = playlist.getPlayerState();
		  editor.putString(KEY_PLAYER_STATE, playerState.name());
		  editor.putInt(KEY_TRACK_INDEX, playlist.getCurrentIndex());
		}
		editor.commit();
	  }
	}
  }

  final void savePlaylist() {
	Intent intent = new Intent(
		"com.CyleRia.AghaniNansyAjram.Audio143878.PlaylistManager.action.SAVE",
		null, this,
		Audio143878_PlaylistManager.class);
	intent.putExtra(
		"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME",
		PLAYLIST_FILENAME);
	// The playlist is published to the manager before startService, since the intent itself
	// carries only the file name.
	Audio143878_PlaylistManager.setCurrentPlaylist(playlist);
	startService(intent);
  }

  /**
   * Shows a Toast that displays a message for a short period of time.
   * @param msg The message
   */
  private void showToast(String msg) {
	if (msg != null && msg.length() > 0) {
	  // One Toast is reused, so a new message replaces the text of the one already showing instead
	  // of queuing behind it.
	  if (toast == null) {
		toast = Toast.makeText(this, "",
			Toast.LENGTH_SHORT);
	  }
	  if (toast != null) {
		toast.setText(msg);
		toast.show();
	  }
	}
  }

  /**
   * The Toast reused by showToast().
   */
  private Toast toast = null;

  /**
   * Checks whether the device has telephony.
   * @return false only if the device reports no phone type.
   */
  private boolean hasPhoneService() {
	// Defaults to true when no TelephonyManager is returned, so only a reported PHONE_TYPE_NONE
	// hides the ringtone features.
	boolean result = true;
	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	if (tm != null) {
	  result = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	return result;
  }

  private String typeName(int ringtoneType) {
	int resId;
	// Accepts only the three RingtoneManager types the context menu uses; any other value throws
	// IllegalArgumentException.
	switch (ringtoneType) {
	case RingtoneManager.TYPE_RINGTONE:
	  resId = R.string.ringtone;
	  break;
	case RingtoneManager.TYPE_ALARM:
	  resId = R.string.alarm_sound;
	  break;
	case RingtoneManager.TYPE_NOTIFICATION:
	  resId = R.string.notification_sound;
	  break;
	default:
	  throw new IllegalArgumentException(
		  "Invalid type: " + ringtoneType);
	}
	return getString(resId);
  }

  /**
   * Launches a ringtone set service.
   * @param pos
   * @param ringtoneType
   */
  private void setRingtone(
	  int pos,
	  int ringtoneType) {
	// Checks run in order: external storage mounted, playlist present, valid index, not a live
	// stream, and, for ringtones only, telephony; each failure shows its own long toast instead of
	// starting the service.
	String storageState = Environment.getExternalStorageState();
	if (Environment.MEDIA_MOUNTED.equals(storageState)) {
	  if (playlist != null) {
		AudioItem item = null;
		if (playlist.isValidIndex(pos)) {
		  item = playlist.getItem(pos);
		}
		if (item != null) {
		  if (item.getType().isLiveStream()) {
			String msg = getString(
				R.string.unable_to_set_live_stream,
				typeName(ringtoneType));
			Toast.makeText(this, msg,
				Toast.LENGTH_LONG).show();
		  } else {
			if ((!hasPhoneService())
				&& (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
			  Toast.makeText(
				  this,
				  R.string.unable_to_set_ringtone_on_wifi,
				  Toast.LENGTH_LONG).show();
			} else {
			  String path = playlist.getFolder();
			  Intent intent =
				  new Intent(
					  this,
					  SetRingtoneService.class);
			  // The service receives the item, the playlist folder and the ringtone type as
			  // extras; its result comes back through SetRingtoneReceiver.
			  intent.putExtra(
				  "com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_ITEM",
				  item);
			  intent.putExtra(
				  "com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_FOLDER",
				  path);
			  intent.putExtra(
				  "com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_TYPE",
				  ringtoneType);
			  startService(intent);
			}
		  }
		} else {
		  Toast.makeText(
			  this,
			  R.string.error_could_not_get_selected_item,
			  Toast.LENGTH_LONG).show();
		}

	  } else {
		Toast.makeText(
			this,
			R.string.error_no_playlist,
			Toast.LENGTH_LONG).show();
	  }
	} else {
	  String msg = getString(
		  R.string.unable_to_set_no_external_storage,
		  typeName(ringtoneType));
	  Toast.makeText(this, msg, Toast.LENGTH_LONG)
		  .show();
	}
  }

  /**
   * Sets the total time label.
   * @param text Total time to show in the UI.
   */
  private void setTimeTotal(String text) {
	if (timeTotal == null) {
	  timeTotal = (TextView) findViewById(R.id.time_total);
	}
	if (timeTotal != null) {
	  timeTotal.setText(text);
	}
  }

  /**
   * Sets the current time label.
   * @param text
   */
  final void setTimeCurrent(String text) {
	// Found lazily and kept, because the receivers call this before or after the view has been
	// looked up.
	if (timeCurrent == null) {
	  timeCurrent = (TextView) findViewById(R.id.time_current);
	}
	if (timeCurrent != null) {
	  timeCurrent.setText(text);
	}
  }

  /**
   * Shows the progress view in place of the refresh action.
   */
  private void showRefreshProgress() {
	if (refreshItem != null) {
	  refreshItem
		  .setActionView(R.layout.actionbar_indeterminate_progress);
	  // Clearing the flag keeps onCreateOptionsMenu from applying the progress view a second time.
	  progressWanted = false;
	} else {
	  // The action bar item is not ready yet.
	  // Keep a flag for later:
	  progressWanted = true;
	}
  }

  /**
   * Removes the progress view from the refresh action.
   */
  final void hideRefreshProgress() {
	if (refreshItem != null) {
	  refreshItem.setActionView(null);
	}
	// The flag is cleared even with no refresh item, cancelling any deferred request.
	progressWanted = false;
  }

  /**
   * Sets the track title (displayed in the music controls).
   * @param text The text to display (e.g. current track info, station info,
   * etc.).
   */
  final void setTrackTitle(String text) {
	// statusText is stored before the view lookup, so the text is remembered and saved even when
	// the view cannot be found.
	statusText = text;
	if (trackTitleView == null) {
	  trackTitleView = (TextView) findViewById(R.id.track_title);
	}
	if (trackTitleView != null) {
	  trackTitleView.setText(text);
	}
  }

  /**
   * Returns true if the audio service is using this activity's playlist.
   */
  final boolean isPlayingPlaylist() {
	// The gate for reacting to player events; it is false with no service or no playlist.
	return audioService != null && playlist != null
		&& playlist.isSamePlaylist(audioService.getPlaylist());
  }

  final void updateSeekBar() {
	// Looked up on every call rather than kept, since onStop nulls the field.
	seekBar = (SeekBar) findViewById(R.id.seekbar);

	if (seekBar != null) {
	  if (audioService != null && isPlayingPlaylist()) {
		seekBar.setEnabled(true);
		// Max, position and total time are read only once the service reports a prepared track; -1
		// from getPosition or getDuration is shown as 0:00.
		if (audioService.isPrepared()) {
		  int max = audioService.getDuration();
		  seekBar.setMax(max);
		  // The title comes from the service only when the title view reference has been dropped,
		  // as after playTrack or onStop.
		  if (trackTitleView == null) {
			setTrackTitle(audioService.getNowPlayingText());
		  }
		  int position = audioService.getPosition();
		  if (position != -1) {
			seekBar.setProgress(position);
			setTimeCurrent(TimeFormatter.format(position));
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
			// While playing, one progressUpdater run is scheduled 1000 ms later.
			seekBar.postDelayed(progressUpdater, 1000L);
		  }
		} else {
		  seekBar.setProgress(0);
		}
		// A new seek listener is attached on each call while this playlist is active.
		seekBar.setOnSeekBarChangeListener(new AltProgressSeekListener(this));

		updatePlayPauseButtons(audioService.isPlaying());

	  } else {
		// Disabled when the service is missing or playing another playlist, so seeking works only
		// on this playlist's track.
		seekBar.setEnabled(false);
	  }
	}
  }

  @Override
  protected void onActivityResult(
	  int requestCode,
	  int resultCode,
	  Intent data) {
	super.onActivityResult(requestCode, resultCode,
		data);
  }

  @Override
  public void onBackPressed() {
	// The helper runs before the default back handling, which finishes the activity.
	ActivityLifecycleHelper.onBackPressed(this);
	super.onBackPressed();
  }

  /**
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public void onClick(View v) {
	if (v != null) {
	  int id = v.getId();
	  if (id == R.id.play) {
		if (audioService != null) {
		  audioService.setPlaylist(playlist);
		  audioService.notifyPlaylistChanged();
		  // Play sends the playlist to the service again and starts at its current index, or 0
		  // with no playlist, passing player type 0 as onStart does.
		  Intent intent = new Intent(
			  audioService.getPlayAction(), null, this,
			  audioService.getClass());
		  int index = 0;
		  if (playlist != null) {
			index = playlist.getCurrentIndex();
		  }
		  intent.putExtra(
			  "com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", index);
		  intent.putExtra(
			  "com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE",
			  0);
		  startService(intent);
		}
	  } else if (id == R.id.pause) {
		if (audioService != null) {
		  Intent intent = new Intent(
			  audioService.getPauseAction(), null, this,
			  audioService.getClass());
		  startService(intent);
		}
	  } else if (id == R.id.stop) {
		if (audioService != null) {
		  Intent intent = new Intent(
			  audioService.getStopAction(), null, this,
			  audioService.getClass());
		  startService(intent);
		}
	  } else if (id == R.id.prev) {
		// With this playlist active, prev and next go to the service; otherwise they only move the
		// playlist's current index and redraw the list.
		if (isPlayingPlaylist()) {
		  Intent intent = new Intent(
			  audioService.getPreviousAction(), null, this,
			  audioService.getClass());
		  startService(intent);
		} else if (playlist != null) {
		  playlist.previous();
		  BaseAdapter playlistAdapter =
			  (BaseAdapter) getListAdapter();
		  if (playlistAdapter != null) {
			playlistAdapter
				.notifyDataSetChanged();
		  }
		} else {
		  Toast.makeText(
			  this,
			  R.string.error_no_playlist,
			  Toast.LENGTH_LONG).show();
		}

	  } else if (id == R.id.next) {
		if (isPlayingPlaylist()) {
		  Intent intent = new Intent(
			  audioService.getNextAction(), null, this,
			  audioService.getClass());
		  startService(intent);
		} else if (playlist != null) {
		  playlist.next(AdvanceReason.MANUAL);
		  BaseAdapter playlistAdapter =
			  (BaseAdapter) getListAdapter();
		  if (playlistAdapter != null) {
			playlistAdapter
				.notifyDataSetChanged();
		  }
		} else {
		  Toast.makeText(
			  this,
			  R.string.error_no_playlist,
			  Toast.LENGTH_LONG).show();
		}

	  } else if (id == R.id.indicator_shuffle_box) {
		// Shuffle toggles: SEQUENTIAL turns it on, and any other mode turns it off.
		if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
		  // Turn shuffle on:
		  setPlaylistMode(PlaylistMode.SHUFFLE,
			  getString(R.string.audio_shuffle_is_on));
		} else {
		  // Turn shuffle off:
		  setPlaylistMode(
			  PlaylistMode.SEQUENTIAL,
			  getString(R.string.audio_shuffle_is_off));
		}
	  } else if (id == R.id.indicator_repeat_box) {
		RepeatMode mode = getRepeatMode();
		// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each step.
		switch (mode) {
		case OFF:
		  setRepeatMode(RepeatMode.ONE_TRACK,
			  getString(R.string.repeating_current_song));
		  break;
		case ONE_TRACK:
		  setRepeatMode(RepeatMode.ALL_TRACKS,
			  getString(R.string.repeating_all_songs));
		  break;
		case ALL_TRACKS:
		  setRepeatMode(RepeatMode.OFF,
			  getString(R.string.repeat_is_off));
		  break;
		default:
		  break;
		}
	  }
	}
  }

  /**
   * Handles the list's context menu; the group id selects the action.
   * @param item The context menu item that was selected.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
	boolean result;
	// The item id is the row position stored by onCreateContextMenu; adding listOffset gives the
	// playlist index, so row 3 with an offset of 2 is item 5.
	int index = item.getItemId();
	if (index != AdapterView.INVALID_POSITION) {
	  index += listOffset;
	  // The group id picks the action, so these numbers must match the groups used when the menu
	  // is built.
	  switch (item.getGroupId()) {
	  case 1:
		// The flags are checked here as well as when building the menu.
		if (ringtoneEnabled) {
		  setRingtone(index, RingtoneManager.TYPE_RINGTONE);
		}
		break;
	  case 2:
		if (notificationEnabled) {
		  setRingtone(
			  index,
			  RingtoneManager.TYPE_NOTIFICATION);
		}
		break;
	  case 3:
		if (alarmEnabled) {
		  setRingtone(index, RingtoneManager.TYPE_ALARM);
		}
		break;
	  case 4:
		if (shareEnabled) {
		  Intent sendIntent = null;
		  if (playlist != null) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
			  String title = buildTitle(audioItem);
			  // Falls back to listening_to with the app title when buildTitle returns an empty
			  // string.
			  if (title.length() == 0) {
				title = getString(
					R.string.listening_to,
					MenuHelper.getAppTitle(this, themeId));
			  }
			  sendIntent = new Intent(
				  Intent.ACTION_SEND);
			  sendIntent.setType("text/plain");
			  sendIntent.putExtra(
				  Intent.EXTRA_TEXT, title);
			} else {
			  Toast.makeText(
				  this,
				  R.string.error_could_not_get_selected_item,
				  Toast.LENGTH_LONG).show();
			}
		  } else {
			Toast.makeText(this,
				R.string.error_no_playlist,
				Toast.LENGTH_LONG).show();
		  }
		  if (sendIntent != null) {
			startActivity(sendIntent);
		  }
		}
		break;
	  case 6:
		if (playlist != null) {
		  AudioItem audioItem = playlist.getItem(index);
		  if (audioItem != null) {
			audioItem.getType().isLiveStream();
			pendingItem = audioItem;
			// pendingItem is what onPrepareDialog reads when the progress dialog opens.
			showDialog(ID_GET_TRACK_INFO);
		  }
		}
		break;
	  case 11:
		if (playlist != null) {
		  AudioItem audioItem = playlist.getItem(index);
		  if (audioItem != null) {
			// Groups 11 and 12 differ only in the autoplay flag; both require a cacheable item
			// that is not a live stream and use the bound cache service when present, otherwise a
			// DOWNLOAD intent.
			if (audioItem.isCacheable()) {
			  if (!audioItem.getType().isLiveStream()) {
				if (audioCacheService != null) {
				  audioCacheService.download(audioItem.getUri(), false, true);
				} else {
				  Intent intent = new Intent(
					  "com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD",
						  null, getApplicationContext(),
						  AudioCacheService.class);
				  intent.putExtra(
					  "com.CyleRia.AghaniNansyAjram.extra.FROM_URI",
					  audioItem.getUri());
				  intent.putExtra(
					  "com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY",
					  true);
				  startService(intent);
				}
			  }
			}
		  }
		}
		break;
	  case 12:
		if (playlist != null) {
		  AudioItem audioItem = playlist.getItem(index);
		  if (audioItem != null) {
			if (audioItem.isCacheable()) {
			  if (!audioItem.getType().isLiveStream()) {
				if (audioCacheService != null) {
				  audioCacheService.download(audioItem.getUri(), false, false);
				} else {
				  Intent intent = new Intent(
					  "com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD",
					  null, getApplicationContext(),
					  AudioCacheService.class);
				  intent.putExtra(
					  "com.CyleRia.AghaniNansyAjram.extra.FROM_URI",
					  audioItem.getUri());
				  intent.putExtra(
					  "com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY",
					  false);
				  startService(intent);
				}
			  }
			}
		  }
		}
		break;
	  case 13:
		// Cancelling uses only the bound cache service; with none bound nothing happens.
		if (playlist != null && audioCacheService != null) {
		  AudioItem audioItem = playlist.getItem(index);
		  if (audioItem != null) {
			audioCacheService.cancelDownload(audioItem.getUri());
		  }
		}
		break;
	  // Groups 14 and 15 both play the item through playTrack.
	  case 14:
		playTrack(index);
		break;
	  case 15:
		playTrack(index);
		break;
	  case 16:
		if (audioService != null
			&& playlist != null) {
		  // Pause acts only on the track the service is currently playing from this playlist; any
		  // other row is ignored, and stop below follows the same rule.
		  if (playlist
			  .isSamePlaylist(audioService.getPlaylist())) {
			if (playlist.isCurrentIndex(index)) {
			  audioService.notifyPlaylistChanged();
			  audioService.setResumeEnabled(false);
			  Intent intent = new Intent(
				  audioService.getPauseAction(), null, this,
				  audioService.getClass());
			  startService(intent);
			}
		  }
		}
		break;
	  case 17:
		if (audioService != null
			&& playlist != null) {
		  if (playlist
			  .isSamePlaylist(audioService.getPlaylist())) {
			if (playlist.isCurrentIndex(index)) {
			  audioService.notifyPlaylistChanged();
			  audioService.setResumeEnabled(false);
			  Intent intent = new Intent(
				  audioService.getStopAction(), null, this,
				  audioService.getClass());
			  startService(intent);
			}
		  }
		}
		break;
	  case 18:
		if (audioService != null
			&& playlist != null) {
		  boolean changed = false;
		  // For the current track the player seeks to 0 as well as resetting the cached progress;
		  // for any other track only the cached progress is reset, which needs the cache service.
		  if (playlist
			  .isSamePlaylist(audioService.getPlaylist())
			  && playlist.isCurrentIndex(index)) {
			audioService.notifyPlaylistChanged();
			audioService.setResumeEnabled(false);
			audioService.seekTo(0);
			if (audioCacheService != null) {
			  audioCacheService.setProgress(
				  playlist.getUri(index), 0);
			}
			changed = true;
		  } else if (audioCacheService != null) {
			audioCacheService.setProgress(
				playlist.getUri(index), 0);
			changed = true;
		  }
		  if (changed) {
			BaseAdapter playlistAdapter =
				(BaseAdapter) getListAdapter();
			if (playlistAdapter != null) {
			  playlistAdapter
				  .notifyDataSetChanged();
			}
		  }
		}
		break;
	  case 19:
		if (playlist != null) {
		  AudioItem audioItem = playlist.getItem(index);
		  if (audioItem != null) {
			// Deletion goes to the bound cache service, or as a DELETE intent when none is bound.
			if (audioCacheService != null) {
			  audioCacheService.deleteCachedFile(
				  audioItem.getUri());
			} else {
			  Intent intent =
				  new Intent(
					  "com.CyleRia.AghaniNansyAjram.AudioCache.action.DELETE",
					  null,
					  getApplicationContext(),
					  AudioCacheService.class);
			  intent.putExtra(
				  "com.CyleRia.AghaniNansyAjram.extra.FROM_URI",
				  audioItem.getUri());
			  startService(intent);
			}
		  }
		}
		break;
	  default:
		// Unknown groups return super's result directly, skipping the result = true below.
		return super.onContextItemSelected(item);
	  }
	  result = true;
	} else {
	  // INVALID_POSITION as item id means the item was not tied to a row, so super handles it.
	  result = super.onContextItemSelected(item);
	}
	return result;
  }

  /**
   * Overrides onCreate method
   * @param savedInstanceState Used to pass instance-specific state information
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.audio_list);

	// The music controls are inflated from a ViewStub; NO_ID keeps the inflated root's own id, and
	// when inflation yields nothing the stub is hidden.
	ViewStub stub = (ViewStub) findViewById(
		R.id.music_controls);
	if (stub != null) {
	  stub.setLayoutResource(
		  R.layout.music_controls);
	  stub.setInflatedId(View.NO_ID);
	  View controlsView = stub.inflate();
	  if (controlsView == null) {
		stub.setVisibility(View.GONE);
	  } else {
		TextView titleText =
			(TextView) controlsView
				.findViewById(R.id.track_title);
		if (titleText != null) {
		  try {
			titleText.setTextColor(ColorParser
				.parseColor("#bebebe"));
		  } catch (IllegalArgumentException e) {
			// Keep the default color.
		  }
		}
	  }
	}

	// play and pause are kept in fields for updatePlayPauseButtons; the other control views are
	// only wired to onClick.
	if (playButton == null) {
	  playButton = (ImageButton) findViewById(
		  R.id.play);
	}
	if (playButton != null) {
	  playButton.setOnClickListener(this);
	}

	if (pauseButton == null) {
	  pauseButton = (ImageButton) findViewById(
		  R.id.pause);
	}
	if (pauseButton != null) {
	  pauseButton.setOnClickListener(this);
	}

	ImageButton prevButton = (ImageButton) findViewById(
		R.id.prev);
	if (prevButton != null) {
	  prevButton.setOnClickListener(this);
	}

	ImageButton nextButton = (ImageButton) findViewById(
		R.id.next);
	if (nextButton != null) {
	  nextButton.setOnClickListener(this);
	}

	View shuffleTouch = findViewById(
		R.id.indicator_shuffle_box);
	if (shuffleTouch != null) {
	  shuffleTouch.setOnClickListener(this);
	}
	View repeatTouch = findViewById(
		R.id.indicator_repeat_box);
	if (repeatTouch != null) {
	  repeatTouch.setOnClickListener(this);
	}

	if (themeId == -1) {
	  themeId = MenuHelper.getThemeId((Context) this);
	}

	ActionBar bar = this.getSupportActionBar();
	if (bar != null) {
	  MenuHelper.setupActionBar(bar, false,
		  homeUpHelper.shouldUseHomeAsUp(this, "list"));
	  MenuHelper.applyTheme(this, bar, themeId);
	}

	ListView listView = getListView();
	// Long presses on rows open the context menu built in onCreateContextMenu.
	registerForContextMenu(listView);

	backgroundImage = (ImageView) findViewById(
		R.id.background_image);
	if (backgroundImage != null) {
	  ImageLoader.setImage(backgroundImage, getResources(),
		  R.drawable.audio143878_background_image);
	}

	boolean needInfo = false;
	// On recreation, track info state, the last status text and the refresh flags come back from
	// the bundle written by onSaveInstanceState.
	if (savedInstanceState != null) {
	  needInfo = savedInstanceState
		  .getBoolean(KEY_SHOWING_TRACK_INFO);
	  showingTrackInfo = needInfo;
	  lastHtml = savedInstanceState
		  .getString(KEY_BAD7_HTML);
	  String message = "got mLastBad7Html: "
		  + lastHtml;
	  pendingItem = savedInstanceState
		  .getParcelable(KEY_GETTING_TRACK_INFO);
	  // A pending item means a fetch was under way, so info counts as needed even when the dialog
	  // flag was false.
	  if (pendingItem != null) {
		needInfo = true;
	  }
	  trackInfoTitle = savedInstanceState
		  .getString(KEY_TRACK_INFO_TITLE);
	  trackInfoAlbum = savedInstanceState
		  .getString(KEY_TRACK_INFO_ALBUM);
	  trackInfoArtist = savedInstanceState
		  .getString(KEY_TRACK_INFO_ARTIST);
	  trackInfoYear = savedInstanceState
		  .getString(KEY_TRACK_INFO_YEAR);
	  trackInfoShoutcast = savedInstanceState
		  .getString(KEY_TRACK_INFO_SHOUTCAST);
	  trackInfoDescription =
		  savedInstanceState
			  .getString(KEY_TRACK_INFO_DESCRIPTION);
	  trackInfoScrollY =
		  savedInstanceState
			  .getInt(KEY_TRACK_INFO_SCROLL_Y, 0);

	  statusText = savedInstanceState
		  .getString(KEY_STATUS_TEXT);
	  if (statusText != null) {
		setTrackTitle(statusText);
	  }
	  progressWanted = savedInstanceState
		  .getBoolean(KEY_PROGRESS_WANTED);
	  needRefreshAction = savedInstanceState
		  .getBoolean(KEY_NEED_REFRESH_ACTION);
	  playlistIsExpandable = savedInstanceState
		  .getBoolean(KEY_IS_EXPANDABLE);
	}

	// firstLoad is true only without saved state, so the auto-play in restoreListState does not
	// repeat after rotation.
	firstLoad = savedInstanceState == null;

	// With the manager idle, the playlist source is decided here; while it is still loading or
	// expanding, this instance waits for its broadcast instead.
	if (!Audio143878_PlaylistManager
		.isLoadingOrExpanding(this)) {

	  playlistIsExpandable =
		  Playlist.isExpandable(
			  this,
			  R.array.Audio143878_track_types,
			  R.array.Audio143878_track_files);

	  if (playlistIsExpandable) {

		needRefreshAction = true;

		// Max age 0 while track info is showing or pending, otherwise one day.
		long maxAgeMillisecs = 0;
		if (!showingTrackInfo && !needInfo) {
		  maxAgeMillisecs = DAY_MILLISECONDS;
		}
		loadPlaylist(maxAgeMillisecs);

	  } else {

		// If we are not deferring the playlist, just build it.
		PlaylistBuilder builder =
			new PlaylistBuilder(this);
		// A non-expandable playlist is built directly from the four array resources and shown at
		// once.
		playlist =
			builder.setName(PLAYLIST_PATH)
				.setTracks(
					this,
					R.array.Audio143878_track_files,
					R.array.Audio143878_track_titles,
					R.array.Audio143878_track_descriptions,
					R.array.Audio143878_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setActivityName(this.getClass().getName()).build();

		restoreListState(listView);
	  }
	} else {


	  // On a fresh start during a manager run, the expandable flag is computed here; on recreation
	  // it already came from the bundle.
	  if (savedInstanceState == null) {

		playlistIsExpandable =
			Playlist.isExpandable(this,
				R.array.Audio143878_track_types,
				R.array.Audio143878_track_files);
		needRefreshAction = playlistIsExpandable;
	  }

	  if (Audio143878_PlaylistManager.isExpanding(this)) {
		showRefreshProgress();
	  }
	}

	setVolumeControlStream(AudioManager.STREAM_MUSIC);

	LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
	ActivityLifecycleHelper.onCreate(this, layout);

	ThemeHelper.apply(this);

	// The display rotation is captured once at creation.
	WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	Display display = manager.getDefaultDisplay();
	if (display != null) {
	  rotation = display.getRotation();
	}
  }

  /**
   * Overrides default onCreateContextMenu method
   * @param menu The context menu for the current object
   * @param v The current view
   * @param menuInfo The ContextMenuInfo object for the view
   */
  @Override
  public void onCreateContextMenu(
	  ContextMenu menu,
	  View v,
	  ContextMenu.ContextMenuInfo menuInfo) {
	super.onCreateContextMenu(menu, v, menuInfo);
	AdapterView.AdapterContextMenuInfo info =
		(AdapterView.AdapterContextMenuInfo) menuInfo;
	// Rows map to playlist items through listOffset; an index outside the playlist adds no items
	// at all.
	int index = info.position + listOffset;
	if (playlist != null && playlist.isValidIndex(index)) {
	  AudioItem item = playlist.getItem(index);
	  if (item != null) {
		menu.setHeaderTitle(item.getTitle());

		// Every entry uses the row position, not the playlist index, as its item id;
		// onContextItemSelected adds listOffset back.
		menu.add(6,
			info.position, 0,
			R.string.audio_context_menu_track_info);

	  } else {
		menu.setHeaderTitle(R.string.audio_context_menu_title);
	  }

	  if (ringtoneEnabled) {
		if (!hasPhoneService()) {
		  // A device without telephony cannot use a ringtone,
		  // so don't offer it.
		} else {
		  menu.add(1,
			  info.position, 0,
			  R.string.audio_context_menu_ringtone);
		}
	  }
	  if (notificationEnabled) {
		menu.add(2,
			info.position, 0,
			R.string.audio_context_menu_notification_sound);
	  }
	  if (alarmEnabled) {
		menu.add(3,
			info.position, 0,
			R.string.audio_context_menu_alarm_sound);
	  }
	  if (shareEnabled) {
		menu.add(4,
			info.position,
			0, R.string.audio_context_menu_share);
	  }
	  // The cache entries that onContextItemSelected handles, for the items it may cache.
	  if (item != null && item.isCacheable() && !item.getType().isLiveStream()) {
		// These five cache entries are offered only for items that are cacheable and not live
		// streams.
		menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
		menu.add(12, info.position, 0, R.string.audio_context_menu_download);
		menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
		menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
		menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
	  }
	}
  }

  /**
   * Overrides default onCreateDialog method
   * @param id The ID of the dialog
   * @return Dialog displayed
   */
  @Override
  protected Dialog onCreateDialog(int id) {
	Dialog dialog;
	switch (id) {
	  // Id 0 is the about dialog; the two track info dialogs use ID_TRACK_INFO (2) and
	  // ID_GET_TRACK_INFO (3).
	  case 0:
		dialog = AboutDialogBuilder.createAboutDialog(this);
		break;
	  case ID_TRACK_INFO:
		LayoutInflater factory = LayoutInflater.from(this);
		// The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
		// onSaveInstanceState can read its scroll position.
		trackInfoView = factory.inflate(R.layout.audio_track_info, null);
		dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogDismissClickListener2(this))
			.setOnCancelListener(new DialogDismissCancelListener2(this)).create();
		break;

	  case ID_GET_TRACK_INFO:
		// An indeterminate progress dialog; the fetch itself begins in onPrepareDialog.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		dialog = progressDialog;
		progressDialog.setMessage(getString(R.string.getting_track_info));
		progressDialog.setIndeterminate(true);
		progressDialog.setOnCancelListener(new GetInfoCancelListener(this));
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
	// With sharing on, the share provider is given an intent built from the current track right
	// away.
	if (shareMenuEnabled) {
	  MenuItem item = menu.findItem(R.id.share);
	  if (item != null) {
		ShareActionProvider mShareProvider = (ShareActionProvider) item
			.getActionProvider();
		if (mShareProvider != null) {
		  mShareProvider.setShareHistoryFileName("share_history.xml");
		  Intent intent = createShareIntent();
		  mShareProvider.setShareIntent(intent);
		}
	  }
	} else {
	  menu.removeItem(R.id.share);
	}
	inflater.inflate(R.menu.default_options_menu, menu);
	// The refresh action is kept only when needRefreshAction is set, and any deferred progress is
	// applied now that the item exists.
	if (needRefreshAction) {
	  refreshItem = menu.findItem(R.id.refresh);
	  if (progressWanted) {
		showRefreshProgress();
	  }
	} else {
	  refreshItem = null;
	  menu.removeItem(R.id.refresh);
	}
	return super.onCreateOptionsMenu(menu);
  }

  /**
   * Overrides default onDestroy method
   */
  @Override
  protected void onDestroy() {
	ActivityLifecycleHelper.onDestroy(this);
	super.onDestroy();
	AudioService service = audioService;
	// The metadata task is cancelled with interruption allowed, and the pending item and service
	// reference are dropped.
	if (trackInfoTask != null) {
	  trackInfoTask.cancel(true);
	  trackInfoTask = null;
	}
	pendingItem = null;
	audioService = null;
	// Both drawables are released from the background view before the reference is dropped.
	if (backgroundImage != null) {
	  backgroundImage.setImageDrawable(null);
	  backgroundImage.setBackgroundDrawable(null);
	  backgroundImage = null;
	}
  }

  /**
   * Overrides default onListItemClick method
   * @param l The list view
   * @param v The clicked row view
   * @param position The position of the row in the list
   * @param id The row ID associated with the list item
   */
  @Override
  protected void onListItemClick(
	  ListView l,
	  View v,
	  int position,
	  long id) {
	// Negative indexes, which need a negative offset, are ignored.
	int index = listOffset + position;
	if (index >= 0) {
	  playTrack(index);
	}
	super.onListItemClick(l, v, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
	boolean handled = false;

	switch (item.getItemId()) {
	case R.id.goto_current_track:
	  AudioService svc = audioService;
	  // isPlayingPlaylist guarantees svc is non-null; the row selected is the service's current
	  // index minus listOffset, so index 7 with offset 2 selects row 5.
	  if (isPlayingPlaylist() && svc.isActive()) {
		getListView().setSelection(svc.getPlaylist().getCurrentIndex() - listOffset);
	  } else {
		Toast.makeText(
			this,
			R.string.no_current_track,
			Toast.LENGTH_LONG).show();
	  }
	  handled = true;
	  break;

	case R.id.stop:
	  if (audioService != null) {
		Intent intent = new Intent(
			audioService.getStopAction(), null, this,
			audioService.getClass());
		startService(intent);
	  }
	  handled = true;
	  break;

	case R.id.refresh:
	  // The list position is saved first so restoreListState can put it back once the expanded
	  // playlist arrives.
	  saveListState();
	  expandPlaylist();
	  handled = true;
	  break;

	case R.id.repeat_mode_off:
	  // Repeat items are marked handled only with a playlist; without one they go on to MenuHelper
	  // and super.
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

	case R.id.shuffle_mode_on:
	  // The shuffle items leave handled false, so MenuHelper and super also receive them.
	  setPlaylistMode(PlaylistMode.SHUFFLE, null);
	  break;

	case R.id.shuffle_mode_off:
	  setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
	  break;

	case R.id.share:
	  Intent sendIntent = createShareIntent();
	  startActivity(sendIntent);
	  handled = true;
	  break;

	default:
	  break;
	}
	// If not handled here, MenuHelper may handle it; if not, call super:
	return handled || MenuHelper.handleOptionsItem(this, item)
		|| super.onOptionsItemSelected(item);
  }

  /**
   * Overrides default onPause method
   */
  @Override
  protected void onPause() {
	ActivityLifecycleHelper.onPause(this);
	super.onPause();
	// List position and player state are saved each time the activity leaves the foreground.
	saveListState();
	retainingInstance = false;
  }

  /**
   * Updates the displayed values in the track info dialog just before the dialog
   * is shown. Fields that have no value are hidden completely (along
   * with their headings and lines). For the progress dialog, starts loading
   * the track info.
   *
   * @param id
   * @param dialog
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
	super.onPrepareDialog(id, dialog);
	if (id == ID_TRACK_INFO) {
	  // Each of artist, album, year, shoutcast and description shows its heading, line and text
	  // only when non-empty; the title falls back to the no-title string.
	  if (showingTrackInfo && trackInfoView != null) {
		TextView title =
			(TextView) trackInfoView.findViewById(
				R.id.title_text);
		if (title != null) {
		  if (trackInfoTitle != null
			  && trackInfoTitle.length() > 0) {
			title.setText(trackInfoTitle);
		  } else {
			title.setText(getString(R.string.track_has_no_title));
		  }
		}

		View heading =
			trackInfoView.findViewById(R.id.artist_heading);
		View line =
			trackInfoView.findViewById(R.id.artist_line);
		TextView text =
			(TextView) trackInfoView
				.findViewById(R.id.artist_text);
		if (trackInfoArtist != null
			&& trackInfoArtist.length() > 0) {
		  if (heading != null) {
			heading.setVisibility(View.VISIBLE);
		  }
		  if (line != null) {
			line.setVisibility(View.VISIBLE);
		  }
		  if (text != null) {
			text.setText(trackInfoArtist);
			text.setVisibility(View.VISIBLE);
		  }
		} else {
		  if (heading != null) {
			heading.setVisibility(View.GONE);
		  }
		  if (line != null) {
			line.setVisibility(View.GONE);
		  }
		  if (text != null) {
			text.setVisibility(View.GONE);
		  }
		}

		heading = trackInfoView.findViewById(R.id.album_heading);
		line = trackInfoView.findViewById(R.id.album_line);
		text =
			(TextView) trackInfoView.findViewById(R.id.album_text);
		if (trackInfoAlbum != null
			&& trackInfoAlbum.length() > 0) {
		  if (heading != null) {
			heading.setVisibility(View.VISIBLE);
		  }
		  if (line != null) {
			line.setVisibility(View.VISIBLE);
		  }
		  if (text != null) {
			text.setText(trackInfoAlbum);
			text.setVisibility(View.VISIBLE);
		  }
		} else {
		  if (heading != null) {
			heading.setVisibility(View.GONE);
		  }
		  if (line != null) {
			line.setVisibility(View.GONE);
		  }
		  if (text != null) {
			text.setVisibility(View.GONE);
		  }
		}

		heading = trackInfoView.findViewById(R.id.year_heading);
		line = trackInfoView.findViewById(R.id.year_line);
		text = (TextView) trackInfoView.findViewById(R.id.year_text);
		if (trackInfoYear != null
			&& trackInfoYear.length() > 0) {
		  if (heading != null) {
			heading.setVisibility(View.VISIBLE);
		  }
		  if (line != null) {
			line.setVisibility(View.VISIBLE);
		  }
		  if (text != null) {
			text.setText(trackInfoYear);
			text.setVisibility(View.VISIBLE);
		  }
		} else {
		  if (heading != null) {
			heading.setVisibility(View.GONE);
		  }
		  if (line != null) {
			line.setVisibility(View.GONE);
		  }
		  if (text != null) {
			text.setVisibility(View.GONE);
		  }
		}

		heading = trackInfoView
			.findViewById(R.id.shoutcast_heading);
		line = trackInfoView.findViewById(R.id.shoutcast_line);
		text = (TextView) trackInfoView
			.findViewById(R.id.shoutcast_text);
		if (trackInfoShoutcast != null
			&& trackInfoShoutcast.length() > 0) {
		  if (heading != null) {
			heading.setVisibility(View.VISIBLE);
		  }
		  if (line != null) {
			line.setVisibility(View.VISIBLE);
		  }
		  if (text != null) {
			text.setText(trackInfoShoutcast);
			text.setVisibility(View.VISIBLE);
		  }
		} else {
		  if (heading != null) {
			heading.setVisibility(View.GONE);
		  }
		  if (line != null) {
			line.setVisibility(View.GONE);
		  }
		  if (text != null) {
			text.setVisibility(View.GONE);
		  }
		}

		heading = trackInfoView
			.findViewById(R.id.description_heading);
		line = trackInfoView
			.findViewById(R.id.description_line);
		text = (TextView) trackInfoView
			.findViewById(R.id.description_text);
		if (trackInfoDescription != null
			&& trackInfoDescription.length() > 0) {
		  if (heading != null) {
			heading.setVisibility(View.VISIBLE);
		  }
		  if (line != null) {
			line.setVisibility(View.VISIBLE);
		  }
		  if (text != null) {
			text.setText(trackInfoDescription);
			text.setVisibility(View.VISIBLE);
			ScrollView sview = (ScrollView) trackInfoView
				.findViewById(R.id.scrollview);
			if (sview != null) {
			  final ScrollView scroller = sview;
			  // The scroll restore is posted so it runs after the dialog has laid out its text.
			  sview.post(new ScrollRestoreRunnable3(this, scroller));
			}
		  }
		} else {
		  if (heading != null) {
			heading.setVisibility(View.GONE);
		  }
		  if (line != null) {
			line.setVisibility(View.GONE);
		  }
		  if (text != null) {
			text.setVisibility(View.GONE);
		  }
		}

	  }
	} else if (id == ID_GET_TRACK_INFO) {
	  final AudioItem item = pendingItem;
	  if (item != null) {
		// Live streams fetch server metadata unless hasNewHtml is false for the URI, in which case
		// the empty result is posted straight away.
		if (item.getType().isLiveStream()) {
		  String uri = item.getUri();
		  if (hasNewHtml(uri)) {
			pendingItem = item;
			AudioItemCallback2 callback = new AudioItemCallback2(this,
				item);
			StreamMetadataTask task = new StreamMetadataTask(
				callback);
			trackInfoTask = task;
			task.execute(new String[] { item.getUri() });
		  } else {
			postTrackInfo(item,
				LoadedTrack.empty());
		  }
		} else {
		  pendingItem = item;
		  ItemMetadataCallback2 callback = new ItemMetadataCallback2(this,
			  item);
		  // Asset items are opened from the app's assets, under the playlist folder when one is
		  // set: folder music and URI a.mp3 open music/a.mp3.
		  if (item.isAsset()) {
			RemoteTrackInfoTask task2 =
				new RemoteTrackInfoTask(callback);
			trackInfoTask = task2;
			try {
			  String file = item.getUri();
			  String path = playlist != null ? playlist.getFolder() : null;
			  if (path != null
				  && !"".equals(path)) {
				file = path + "/" + file;
			  }
			  AssetFileDescriptor afd =
				  getAssets().openFd(file);
			  task2.execute(new AssetFileDescriptor[] { afd });
			} catch (IOException e) {
			  // The asset could not be opened.
			  e.printStackTrace();
			  // On a failed open, task and pending item are cleared and an error runnable is
			  // posted, so the same cleanup as postTrackInfo happens.
			  trackInfoTask = null;
			  pendingItem = null;
			  if (handler != null) {
				handler.post(new MetadataErrorRunnable(
					this, item));
			  }
			}
		  } else {
			// Every other item is fetched by its URI.
			RemoteTrackInfoTask task = new RemoteTrackInfoTask(
					callback);
			trackInfoTask = task;
			task.execute(new String[] { item.getUri() });
		  }
		}
	  } else {
		// There is no pending item to show info about.
		if (handler != null) {
		  // Without a pending item, DismissInfoRunnable is posted instead of starting any task.
		  handler.post(new DismissInfoRunnable(this));
		}
	  }
	}
  }

  /**
   * Called prior to showing the menu to check the current shuffle and
   * repeat mode items.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
	MenuItem item = menu.findItem(R.id.shuffle_mode);
	if (item != null) {
	  SubMenu subMenu = item.getSubMenu();
	  if (subMenu != null) {
		PlaylistMode mode = getPlaylistMode();
		// Checks the sub-menu item for the current shuffle mode: off for SEQUENTIAL, on for
		// anything else.
		int resID = mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
			: R.id.shuffle_mode_on;
		item = subMenu.findItem(resID);
		if (item != null) {
		  item.setChecked(true);
		}
	  }
	}

	item = menu.findItem(R.id.repeat_mode);
	if (item != null) {
	  SubMenu subMenu = item.getSubMenu();
	  if (subMenu != null) {
		RepeatMode mode = getRepeatMode();
		int resID = R.id.repeat_mode_off;
		// Modes outside the three known ones check the off item.
		switch (mode) {
		case OFF:
		  resID = R.id.repeat_mode_off;
		  break;
		case ONE_TRACK:
		  resID = R.id.repeat_mode_single;
		  break;
		case ALL_TRACKS:
		  resID = R.id.repeat_mode_all;
		  break;
		default:
		  resID = R.id.repeat_mode_off;
		  break;
		}
		item = subMenu.findItem(resID);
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
	// Only expandable playlists consult the manager on restart: EXPANDED runs expansion again,
	// SAVED reloads with a one-day maximum age, and other statuses do nothing.
	if (playlistIsExpandable) {
	  ActivityLifecycleHelper.onRestart();

	  // Inspect the PlaylistManager status:
	  PlaylistStatus state =
		  Audio143878_PlaylistManager.readStatus(this);
	  if (state == PlaylistStatus.EXPANDED) {
		expandPlaylist();
	  } else if (state == PlaylistStatus.SAVED) {
		loadPlaylist(DAY_MILLISECONDS);
	  }
	}

  }

  /**
   * Retrieves the saved list state; it is applied in onResume().
   *
   * @param savedInstanceState
   */
  @Override
  protected void onRestoreInstanceState(
	  Bundle savedInstanceState) {
	super.onRestoreInstanceState(savedInstanceState);

	// Retrieve list state. It will be applied later.
	listState =
		savedInstanceState.getParcelable(LIST_STATE_KEY);

  }

  /**
   * Overrides default onResume method
   */
  @Override
  protected void onResume() {
	super.onResume();

	if (listState != null) {
	  // Applied once and then cleared, so later resumes keep wherever the user has scrolled since.
	  getListView().onRestoreInstanceState(listState);
	  listState = null;
	}

	ActivityLifecycleHelper.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
	// The flag marks a configuration change in progress; onPause resets it.
	retainingInstance = true;
	return super.onRetainNonConfigurationInstance();
  }

  /**
   * Called before the activity is killed so that any instance-specific state can
   * be saved off in order to recreate that state later (through
   * onCreate(Bundle) ).
   * @param outState Used to save off instance-specific state information
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);

	// This preserves the list state with its selection.
	listState = getListView().onSaveInstanceState();
	// The list state goes into the bundle and also stays in listState.
	outState.putParcelable(LIST_STATE_KEY, listState);

	// Saved only when a fetch is pending; onCreate treats its presence as info still needed.
	if (pendingItem != null) {
	  outState.putParcelable(KEY_GETTING_TRACK_INFO, pendingItem);
	}
	outState.putString(KEY_BAD7_HTML, lastHtml);
	outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);

	// Scroll position is read only while the info dialog shows; otherwise the key is left out and
	// onCreate reads 0.
	if (showingTrackInfo && trackInfoView != null) {
	  View scroller = trackInfoView.findViewById(R.id.scrollview);
	  if (scroller != null) {
		trackInfoScrollY = scroller.getScrollY();
		outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
	  }
	}

	outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
	outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
	outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
	outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
	outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
	outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);

	outState.putBoolean(KEY_PROGRESS_WANTED, progressWanted);
	outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
	outState.putBoolean(KEY_IS_EXPANDABLE, playlistIsExpandable);
	outState.putString(KEY_STATUS_TEXT, statusText);
  }

  /**
   * Overrides default onStart method
   */
  @Override
  protected void onStart() {
	super.onStart();

	ActivityLifecycleHelper.onStart(this);

	ActionBar bar = getSupportActionBar();
	MenuHelper.updateActionBar(bar, themeId);

	// Selected player type might have changed:
	playerType = PodcastPreferences.getPlayerType(this);

	// Binds once per start cycle: bindRequested blocks a second bind until onStop clears it, and
	// playTrack sets the same flag.
	if (!serviceBound && !bindRequested) {
	  bindRequested = true;
	  Intent intent = new Intent(
		  "com.CyleRia.AghaniNansyAjram.audio.action.START", null, this,
		  AudioService.class);
	  intent.putExtra(
		  "com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE",
		  0);
	  bindService(intent, playerConnection,
		  Context.BIND_AUTO_CREATE);
	}

	// Each receiver is created and registered only while its field is null; onStop unregisters and
	// nulls all three, so registrations stay balanced across start and stop.
	if (audioServiceReceiver == null) {
	  // Register a custom BroadcastReceiver to receive broadcasts
	  // from the AudioService:
	  IntentFilter intentFilter = new IntentFilter(
		  "com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED");
	  intentFilter
		  .addAction("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED");
	  intentFilter
		  .addAction("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED");
	  intentFilter
		  .addAction("com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED");
	  intentFilter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.ERROR");
	  intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	  audioServiceReceiver = new AudioServiceReceiver(this);
	  if (audioServiceReceiver != null) {
		registerReceiver(audioServiceReceiver, intentFilter);
	  }
	}

	if (ringtoneReceiverHolder == null) {
	  // Register a custom BroadcastReceiver to receive broadcasts
	  // from the SetRingtoneService:
	  IntentFilter intentFilter = new IntentFilter(
		  "com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET");
	  intentFilter.addAction("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR");
	  intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	  ringtoneReceiverHolder = new SetRingtoneReceiver(this);
	  if (ringtoneReceiverHolder != null) {
		registerReceiver(ringtoneReceiverHolder, intentFilter);
	  }
	}

	if (playlistManagerReceiver == null) {
	  // Register a custom BroadcastReceiver to receive broadcasts
	  // from the PlaylistManager:
	  IntentFilter intentFilter = new IntentFilter(
		  "com.CyleRia.AghaniNansyAjram.Audio143878.PlaylistManager.broadcast.PLAYLIST_LOADED");
	  intentFilter
		  .addAction("com.CyleRia.AghaniNansyAjram.Audio143878.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	  intentFilter
		  .addAction("com.CyleRia.AghaniNansyAjram.Audio143878.PlaylistManager.broadcast.PLAYLIST_SAVED");
	  intentFilter
		  .addAction("com.CyleRia.AghaniNansyAjram.Audio143878.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	  intentFilter.addAction("com.CyleRia.AghaniNansyAjram.Audio143878.PlaylistManager.broadcast.ERROR");
	  intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	  playlistManagerReceiver = new PlaylistManagerReceiver(this);
	  if (playlistManagerReceiver != null) {
		registerReceiver(playlistManagerReceiver, intentFilter);
	  }
	}

	// Refreshes the controls on every start; with no service yet this only disables the seek bar.
	updateSeekBar();
  }

  /**
   * Overrides default onStop method
   */
  @Override
  protected void onStop() {
	super.onStop();
	// An expandable playlist is saved unless the manager is already saving or expanding.
	if (playlistIsExpandable
		&& !Audio143878_PlaylistManager.isSavingOrExpanding(this)) {
	  savePlaylist();

	}
	if (infoTask != null) {
	  infoTask.cancel(true);
	  infoTask = null;
	}
	// Unbinding resets both flags so the next onStart binds again.
	if (serviceBound) {
	  unbindService(playerConnection);
	  serviceBound = false;
	  bindRequested = false;
	}
	// bindCacheService bound the cache service and registered its receiver.
	if (cacheReady) {
	  unbindService(playlistConnection);
	  cacheReady = false;
	}
	if (cacheReceiver != null) {
	  unregisterReceiver(cacheReceiver);
	  cacheReceiver = null;
	}
	if (audioServiceReceiver != null) {
	  unregisterReceiver(audioServiceReceiver);
	  audioServiceReceiver = null;
	}
	if (ringtoneReceiverHolder != null) {
	  unregisterReceiver(ringtoneReceiverHolder);
	  ringtoneReceiverHolder = null;
	}
	if (playlistManagerReceiver != null) {
	  unregisterReceiver(playlistManagerReceiver);
	  playlistManagerReceiver = null;
	}
	// View references are dropped so later lookups find fresh ones, and any refresh progress is
	// removed.
	trackTitleView = null;
	seekBar = null;
	hideRefreshProgress();
	ActivityLifecycleHelper.onStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
	AudioService svc = audioService;
  }

  /**
   * A fixed setting; the player connection hands it to the service as its resume setting.
   */
  static boolean isEnabled() {
	return defaultTrue;
  }

  /**
   * Static bridge that lets other classes in the package show the list again through the private
   * restoreListState.
   */
  static void refreshList(Audio143878 audio) {
	audio.restoreListState(audio.getListView());
  }

  /**
   * Static bridge to the private postTrackInfo for other classes in the package.
   */
  static void handleLoadedTrack(Audio143878 audio, AudioItem item, LoadedTrack result) {
	audio.postTrackInfo(item, result);
  }

  /**
   * The last step of connecting to the audio service: binds the cache service, registers its
   * receiver, and starts the task that brings the items' cache states in line with the player.
   */
  final void bindCacheService() {
	// Binding is guarded by cacheReady, and the receiver is registered only while cacheReceiver is
	// null.
	if (!cacheReady) {
	  bindService(new Intent(this, AudioCacheService.class), playlistConnection, Context.BIND_AUTO_CREATE);
	}
	if (cacheReceiver == null) {
	  IntentFilter filter = new IntentFilter();
	  // Nine cache actions are registered, each under the AudioCache.broadcast prefix.
	  for (String action : new String[] { "CANCELLED", "ERROR", "SAVED", "LOADED", "STATUS_CHANGE",
		  "DELETED", "DOWNLOADED", "DOWNLOADING", "ALREADY_IN_CACHE" }) {
		filter.addAction("com.CyleRia.AghaniNansyAjram.AudioCache.broadcast." + action);
	  }
	  filter.addCategory(Intent.CATEGORY_DEFAULT);
	  cacheReceiver = new AudioCacheServiceReceiver();
	  cacheReceiver.audio = this;
	  registerReceiver(cacheReceiver, filter);
	}
	// Any earlier InfoTask is cancelled before a new one starts with this activity as its player.
	if (infoTask != null) {
	  infoTask.cancel(true);
	}
	infoTask = new InfoTask();
	infoTask.player = this;
	infoTask.execute();
  }

  private Intent createShareIntent() {
	String title = "";
	// Priority: the service's now-playing text when prepared and not the no-track string, plus the
	// current item's URI when it may be shared; else the playlist's current item through
	// buildTitle; else the app title.
	if (audioService != null && audioService.isPrepared()) {
	  String track = audioService.getNowPlayingText();
	  if (track != null && track.length() > 0
		  && track.equals(getString(R.string.no_track)) == false) {
		title = getString(R.string.listening_to, track);
	  }
	  AudioItem item = audioService.getCurrentItem();
	  if (item != null && item.shouldShareUri()) {
		if (title.length() > 0) {
		  title = title + " ";
		}
		title = title + item.getUri();
	  }
	} else if (playlist != null && playlist.getCurrentIndex() != -1) {
	  // Nothing is playing, but the playlist has a current item.
	  title = buildTitle(playlist.getCurrentItem());
	}
	// An empty result falls back to listening_to with the app title, so the shared text is never
	// left empty by this method.
	if (title.length() == 0) {
	  title = getString(R.string.listening_to,
		  MenuHelper.getAppTitle(this, themeId));
	}
	Intent sendIntent = new Intent(Intent.ACTION_SEND);
	sendIntent.setType("text/plain");
	sendIntent.putExtra(Intent.EXTRA_TEXT, title);
	return sendIntent;
  }

  private static final String LIST_STATE_KEY =
	  "listState";

  /**
   * Named preferences file shared by the mode getters and setters; list position uses the
   * activity's own preferences instead.
   */
  private static final String PREFS = "com.CyleRia.AghaniNansyAjram.AudioActivity";

  /**
   * The preference key string for shuffle mode.
   */
  private static final String KEY_PLAYLIST_MODE = "PLAYLIST_MODE";

  private static final String KEY_REPEAT_MODE = "REPEAT_MODE";

  /**
   * Dialog ids passed to showDialog; onCreateDialog also handles id 0 for the about dialog.
   */
  private static final int ID_TRACK_INFO = 2;

  private static final int ID_GET_TRACK_INFO = 3;

  private static final String KEY_LISTVIEW_INDEX = "listIndex";

  private static final String KEY_LISTVIEW_TOP = "listTop";

  private static final String KEY_PLAYER_STATE = "playerState";

  private static final String KEY_TRACK_INDEX = "currentTrack";
}
