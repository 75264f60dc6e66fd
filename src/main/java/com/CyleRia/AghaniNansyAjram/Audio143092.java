/*
 * A list screen that plays a fixed set of tracks, built from resource arrays, through a bound
 * audio service and a bound cache service. onCreate either builds the playlist directly or, when
 * it is expandable, asks the playlist manager service to load a saved copy or expand it. The
 * manager's broadcasts then come back through the playlist receiver. onStart binds the audio
 * service and registers the receivers, and onStop reverses that and saves the playlist. User
 * actions go to the services as intents, shuffle and repeat choices are stored in shared
 * preferences, and the player receiver keeps the controls in step. Track info is fetched by a
 * background task and shown in a dialog whose text is saved and restored across recreation.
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

public class Audio143092 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Returned by isEnabled.
	 */
	private static boolean enabled = true;

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;

	/**
	 * DIALOG_TRACK_INFO shows the trackInfo text fields. DIALOG_GETTING_TRACK_INFO is the spinner
	 * shown while those fields are fetched, and its onPrepareDialog branch starts the fetch.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * -1 means not read yet. onCreate fills it from MenuHelper, and it selects the action bar
	 * theme and the app title used in share text.
	 */
	int themeIndex = -1;
	/**
	 * Scroll offset of the track info dialog. It is saved in onSaveInstanceState only while the
	 * dialog shows, and onCreate reads it back with 0 as the default.
	 */
	int trackInfoScrollY;
	/**
	 * The text shown by the track info dialog. setTrackInfo sets these fields, and they are saved
	 * and restored with the instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	/**
	 * The item whose info is being fetched. When it is non-null it is saved in the bundle, and
	 * onCreate then treats track info as being restored.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running fetch. onDestroy cancels it and postTrackInfo clears it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Uri compared by isNotLastBadHtml; a live stream with this uri skips the metadata fetch. The
	 * field is volatile, so a write from another thread is seen by the UI thread.
	 */
	volatile String lastHtml;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * List scroll state taken in onRestoreInstanceState. onResume applies it once and then drops
	 * it.
	 */
	private Parcelable listState;
	/**
	 * Set when showProgress runs before the options menu exists; onCreateOptionsMenu then shows
	 * the progress. It is kept across recreation.
	 */
	private boolean progressPending;
	/**
	 * The refresh action item. It is null before the menu is created and when the refresh item was
	 * removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * True when the tracks arrive through the playlist manager's load or expand path instead of
	 * being built directly in onCreate.
	 */
	private boolean playlistExpandable;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	/**
	 * Cached title view. playTrack and onStop set it to null so the next setTrackTitle looks the
	 * view up again, and updateSeekBar treats null as the cue to reload the title.
	 */
	private TextView trackTitleView;
	/**
	 * The last text passed to setTrackTitle, including an empty one. It is compared with the
	 * no-track string to decide whether to clear the title after a stop.
	 */
	String statusText;
	private ImageView backgroundImage;
	/**
	 * True while the track info dialog should show its fields; it is saved and restored across
	 * recreation.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indices, and subtracted again when scrolling to the
	 * current track.
	 */
	private int listOffset;
	/**
	 * Player type read from preferences in onStart.
	 */
	private PlayerType streamType = PlayerType.STREAM;
	/**
	 * The activity's playlist. It is compared with the service's playlist through isSamePlaylist
	 * rather than by reference.
	 */
	Playlist playlist;
	PendingTask pendingPlaylistTask;

	/**
	 * Package-private so the receivers can update these views. onStop sets seekBar to null, and
	 * updateSeekBar looks it up again.
	 */
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * Null means the service is unbound; most player actions are skipped until the connection sets
	 * this field. onDestroy sets it back to null.
	 */
	AudioService audioService;
	/**
	 * The bound cache service. When it is null, cache actions fall back to intents sent to
	 * AudioCacheService where the code provides one.
	 */
	AudioCacheService cacheService;
	private Audio143092$AudioServiceReceiver audioServiceReceiver;
	private Audio143092$SetRingtoneReceiver ringtoneReceiver;
	private Audio143092$AudioCacheServiceReceiver cacheReceiver;
	private Toast toast = null;
	/**
	 * serviceBound is true once connected. bindRequested stops onStart from binding again while a
	 * bind is pending, and onStop resets both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * These flags gate the ringtone, notification, alarm and share entries of the context menu and
	 * the share action of the options menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	/**
	 * bindCacheService binds only while this is false, and onStop unbinds while it is true.
	 */
	boolean cacheActive;
	/**
	 * True only on a fresh start with no saved state. refreshList may play track 0 once and then
	 * clears the flag.
	 */
	boolean needsInitialSync;
	private Audio143092$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * The cache refresh task. A new one replaces it on each bindCacheService call, and onStop
	 * cancels it.
	 */
	private CacheRefreshTask loadTask;
	boolean pendingSeek = false;
	/**
	 * Used to post track info results and failures back to the UI thread.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * Display rotation read at the end of onCreate.
	 */
	private int displayRotation = -1;
	private ServiceConnection audioConnection = new PlayerServiceConnection2(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection2(this);
	/**
	 * The player receiver starts this timer while paused and stops it in the other states.
	 */
	LoadingIndicator positionTimer = new LoadingIndicator(new VisibilityToggleTask(this));
	/**
	 * updateSeekBar posts this updater on the seek bar one second later while the service is
	 * playing.
	 */
	Runnable seekBarUpdater = new ProgressUpdateTask(this);

	/**
	 * Shared by all instances; onCreate asks it whether the action bar shows home-as-up.
	 */
	private static HomeUpHelper actionBarHelper = new HomeUpHelper();


	/**
	 * Builds the share line for an item inside the listening_to string. For title "Song", artist
	 * "A", no album and year "2001", the inner text is "Song (A, 2001)". The item's uri is
	 * appended after a space when shouldShareUri is true. An item with no title uses its uri, or
	 * an empty string when the uri is empty, and a null item formats an empty string.
	 */
	private String buildTrackTitle(AudioItem item) {
		String trackTitle = "";
		if (item != null) {
			trackTitle = item.getTitle();
			if (trackTitle != null && trackTitle.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// The parenthesised part is added only when at least one of artist, album or year
				// is present, in the order artist, album, year, separated by commas.
				if (hasArtist || hasAlbum || hasYear) {
					trackTitle += " (";
					if (hasArtist) {
						trackTitle += artist;
						if (hasAlbum) {
							trackTitle += ", " + album;
						}
						if (hasYear) {
							trackTitle += ", " + year;
						}
					} else if (hasAlbum) {
						trackTitle += album;
						if (hasYear) {
							trackTitle += ", " + year;
						}
					} else if (hasYear) {
						trackTitle += year;
					}
					trackTitle += ")";
				}
				if (item.shouldShareUri()) {
					if (trackTitle.length() > 0) {
						trackTitle += " ";
					}
					trackTitle += item.getUri();
				}
			} else {
				// No title: fall back to the item's uri
				trackTitle = item.getUri();
				if (trackTitle == null || trackTitle.length() <= 0) {
					trackTitle = "";
				} else {
					trackTitle = item.getUri();
				}
			}
		}
		// The result comes from the format string, so it contains the resource text even when
		// trackTitle is empty.
		String listeningTo = getString(R.string.listening_to, trackTitle);
		return listeningTo;
	}

	/**
	 * Checks the preconditions in turn and shows a toast for the first that fails: external
	 * storage mounted, a playlist, a valid index, not a live stream, and a phone radio when the
	 * type is a ringtone. Only when all of them pass is SetRingtoneService started with the item,
	 * the playlist folder and the type. The ringtone receiver gets the service's broadcasts.
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem;
				if (playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				} else {
					audioItem = null;
				}
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						// getRingtoneTypeName throws for any type other than the three
						// RingtoneManager types, so callers pass only those.
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!hasPhoneRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved playlist file, accepting a copy up to
	 * maxAgeMillis old. The playlist receiver handles the replies.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143092.PlaylistManager.action.LOAD", null, this,
				Audio143092_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143092_playlist.json");
		intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Binds the list to the current playlist, creating the adapter on first use and swapping the
	 * playlist into it afterwards, then scrolls back to the row stored by savePosition. Nothing
	 * happens when listView is null.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio143092));
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				// Uses getListView rather than the parameter. listIndex and listTop default to 0,
				// so a first run starts at the top.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// This runs once per fresh start. It plays track 0 when the service is idle,
			// or when it is active and holds a different playlist.
			if (needsInitialSync && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||, so this reads: idle, or active with a different
				// playlist.
				if (audioService.isIdle() || audioService.isActive() && !samePlaylist) {
					playTrack(0);
				}
				// Cleared even when no track was started, so a later refresh does not auto-play.
				needsInitialSync = false;
			}
		}
	}

	/**
	 * The empty metadata is compared by identity, so only the LoadedTrack.empty() instance
	 * counts as "no metadata". Artist, album and year are always cleared here, so the dialog hides
	 * those rows.
	 */
	void setTrackInfo(AudioItem item, LoadedTrack metadata) {
		if (metadata != null && metadata != LoadedTrack.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// With item title "Radio" and stream title "Live", the title becomes "Radio", two line
			// separators, then "Live".
			if (metadata.getStreamTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getStreamTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online or offline by a nonzero status, then current and unique
			// listeners, peak listeners, max listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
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
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Called when a fetch finishes. The task and pending item are cleared first, so
	 * onSaveInstanceState no longer saves a fetch in progress, and then the result is handed to
	 * TrackInfoResultRunnable on the UI thread.
	 */
	void postTrackInfo(AudioItem item, LoadedTrack metadata) {
		trackInfoTask = null;
		pendingTrackInfoItem = null;
		if (mainHandler != null) {
			mainHandler.post(new TrackInfoResultRunnable(this, item, metadata));
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	void updateShuffleIndicator(PlaylistMode playlistMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and the service's playlist, stores it under
	 * PLAYLIST_MODE, updates the icon and shows the message if one is given.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
			// Only SHUFFLE reorders the playlist; switching back to SEQUENTIAL does not call
			// shuffle.
			if (playlistMode == PlaylistMode.SHUFFLE) {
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
			servicePlaylist.setPlaylistMode(playlistMode);
			// The service copy is reshuffled only when its order differs from the freshly shuffled
			// local playlist. With no local playlist it is always reshuffled.
			if (playlistMode == PlaylistMode.SHUFFLE
					&& (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(playlistMode);
		SharedPreferences sharedPreferences = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity",
				Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				// commit writes before returning, and getPlaylistMode reads this key back on each
				// call.
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Any mode other than ONE_TRACK or ALL_TRACKS shows the off icon.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Follows the same pattern as setPlaylistMode for the repeat mode, stored under REPEAT_MODE.
	 * The service receives the mode directly rather than through its playlist.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences sharedPreferences = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity",
				Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Exactly one of play and pause is visible when both views exist. Pause shows only when the
	 * caller reports playing and this playlist is the service's, so a service playing another
	 * playlist leaves the play button visible here.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause;
		if (playing && isPlaylistPlaying()) {
			showPause = true;
		} else {
			showPause = false;
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Checks whether a file exists at the cache service's path for the uri. The result is false
	 * while the cache service is unbound or the uri is null or empty.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	// True when the uri is not the one whose status page last failed
	boolean isNotLastBadHtml(String uri) {
		return uri != null && !uri.equals(lastHtml);
	}

	/**
	 * Makes trackIndex current, pushes this playlist to the service, turns resume off and starts
	 * the service's play action with the index. If the service is not yet marked bound, the same
	 * intent is also used to bind; otherwise the seek bar is refreshed at once.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		// Nothing is sent while audioService is null, even though the local playlist's current
		// index has already moved.
		if ((AudioItem) getListAdapter().getItem(trackIndex) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setResumeEnabled(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Forces setTrackTitle to look the view up again.
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Reuses one Toast, so a new message replaces the shown text instead of queueing another
	 * toast. Null and empty messages are ignored.
	 */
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
	 * Maps the three RingtoneManager types to their display names for toasts. Any other value
	 * throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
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
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	/**
	 * Looks up the view lazily and does nothing when the layout has no such view.
	 */
	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * Same lazy lookup as setTotalTime; the receivers also call this method.
	 */
	final void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Builds a playlist with the activity's name, stored modes and activity name but no track
	 * arrays, and makes it the manager's current playlist. It then asks the manager to fill it
	 * from the four resource arrays and save it to the same file loadPlaylist reads. Progress
	 * shows until hideProgress runs from the playlist receiver.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143092.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio143092_PlaylistManager.class);
		Playlist expandedPlaylist = new PlaylistBuilder(this)
				.setName("Audio143092/playlist_606234_499528_143092")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setActivityName(getClass().getName())
				.build();
		if (expandedPlaylist != null) {
			Audio143092_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio143092_track_files);
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio143092_track_titles);
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio143092_track_descriptions);
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio143092_track_types);
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME",
					"Audio143092_playlist.json");
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * statusText is recorded even when the view is missing, so the clear-after-stop rule and the
	 * saved bundle still see it.
	 */
	final void setTrackTitle(String title) {
		this.statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * When preferences exist, the stored REPEAT_MODE name is returned, with OFF as the default;
	 * valueOf throws if the stored name is unknown. The playlist, service and OFF fallbacks apply
	 * only when getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences sharedPreferences = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity",
				Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			repeatMode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * Mirrors getRepeatMode for PLAYLIST_MODE, with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences sharedPreferences = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity",
				Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			playlistMode = PlaylistMode.valueOf(
					sharedPreferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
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
	 * Stores the first visible row and its pixel offset for refreshList's setSelectionFromTop,
	 * plus the playlist's player state and current index. With row 12 scrolled 30 px above the
	 * top, it stores listIndex 12 and listTop -30.
	 */
	private void savePosition() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		// With no child views, for example an empty list, the offset is 0.
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True when bound and the service holds this playlist, whatever the player state. The controls
	 * use it to decide between talking to the service and only moving the local selection.
	 */
	final boolean isPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as having a radio, so the ringtone option stays available.
	 */
	private boolean hasPhoneRadio() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Picks the share text in this order. First, the prepared service's now-playing text, skipping
	 * the no-track text, with the current item's uri added when shared. Next, the local playlist's
	 * current item through buildTrackTitle. Last, listening_to with the app title.
	 */
	private Intent createShareIntent() {
		String nowPlaying = "";
		if (audioService != null && audioService.isPrepared()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0
					&& !nowPlayingText.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, nowPlayingText);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.shouldShareUri()) {
				if (nowPlaying.length() > 0) {
					nowPlaying = nowPlaying + " ";
				}
				nowPlaying = nowPlaying + currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlaying = buildTrackTitle(playlist.getCurrentItem());
		}
		String shareText = nowPlaying.length() == 0
				? getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeIndex)) : nowPlaying;
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * The progress view replaces the refresh icon when the menu exists; otherwise progressPending
	 * defers it to onCreateOptionsMenu.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			// Menu not created yet; show progress once it is
			progressPending = true;
		}
	}

	/**
	 * Clears the pending flag as well, so a later menu creation does not show progress again.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Looks the seek bar up again on each call. When the service holds this playlist, the bar is
	 * enabled. Once the service is prepared, the max is set to the duration and the position and
	 * both time texts are filled, with -1 from the service shown as 0:00. In every other case the
	 * bar is disabled.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlaylistPlaying()) {
				seekBar.setEnabled(true);
				// A bound but unprepared service leaves the bar enabled at 0, with no max or time
				// update.
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					// The updater is posted only while playing, one second later on the seek bar's
					// queue.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekBarUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is set on each call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener2(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The intent carries only the file name. The playlist itself reaches the manager as its static
	 * current playlist, set just before the service starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143092.PlaylistManager.action.SAVE", null, this,
				Audio143092_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143092_playlist.json");
		Audio143092_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Carries playback position over before the service takes newPlaylist. If the service holds a
	 * different playlist, the method returns and the service keeps its own. For the same playlist
	 * with changed contents, the service's index is kept when it still points at the service's
	 * current item; otherwise that item is looked up in newPlaylist by identity and then by uri,
	 * so a track that moved from index 3 to 5 is found at 5. The player state is copied across as
	 * well.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				// The comparison uses the activity's playlist field, which the playlist receiver
				// has already set to newPlaylist.
				if (!servicePlaylist.isEqualTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or one out of range leaves newPlaylist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service had no playlist, which hands over newPlaylist
			// unchanged.
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(Audio143092.this);
		super.onBackPressed();
	}

	// Implementation of OnClickListener _________________________________________________

	@Override
	public void onClick(View v) {
		// Dispatches the control buttons and indicator boxes that onCreate registered. A null view
		// is ignored.
		int viewId;

		if (v != null) {
			viewId = v.getId();
		} else {
			return;
		}

		if (viewId == R.id.play) {
			if (audioService != null) {
				// Play pushes this playlist to the service first, so it takes over from any other
				// playlist, and starts at the local current index, or 0 when there is no playlist.
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

				intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX",
						playlist != null? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
				startService(intent);
			}
		} else if (viewId == R.id.pause) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

				startService(intent);
			}
		} else if (viewId == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

				startService(intent);
			}
		} else if (viewId == R.id.prev) {
			// When the service holds this playlist the service moves; otherwise only the local
			// selection changes and the rows are redrawn.
			if (isPlaylistPlaying()) {
				Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());

				startService(intent);
			} else if (playlist != null) {
				// This playlist is not the one in the service; only move its selection.
				playlist.previous();
				BaseAdapter arrayAdapter = (BaseAdapter)getListAdapter();
				if (arrayAdapter != null) {
					arrayAdapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(Audio143092.this,
				        R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}

		} else if (viewId == R.id.next) {
			if (isPlaylistPlaying()) {
				Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());

				startService(intent);
			} else if (playlist != null) {
				// This playlist is not the one in the service; only move its selection.
				playlist.next(AdvanceReason.MANUAL);
				BaseAdapter arrayAdapter = (BaseAdapter)getListAdapter();
				if (arrayAdapter != null) {
					arrayAdapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(Audio143092.this,
						R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}

		} else if (viewId == R.id.indicator_shuffle_box) {
			// A two-state toggle read back from preferences.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off));
			}
		} else if (viewId == R.id.indicator_repeat_box) {
			RepeatMode repeatMode = getRepeatMode();

			// Cycles off, one track, all tracks, then off again.
			switch (repeatMode) {
			case ALL_TRACKS:
				setRepeatMode(RepeatMode.OFF,
				        getString(R.string.repeat_is_off));
				break;
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK,
				        getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS,
				        getString(R.string.repeating_all_songs));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The group id picks the action, and the item id carries the list position from
	 * onCreateContextMenu, turned into a playlist index by adding listOffset. Groups that are not
	 * matched, and items with id -1, go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean selected = true;
		int selectedId = item.getItemId();
		Intent intent;

		if (selectedId != -1) {
			selectedId = listOffset + selectedId;

			switch(item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(selectedId, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsRingtone(selectedId, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsRingtone(selectedId, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					String nowPlaying = null;

					// A share entry builds its text with buildTrackTitle for the selected item
					// rather than the playing one.
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(selectedId);
						intent = null;

						if (audioItem != null) {
							nowPlaying = buildTrackTitle(audioItem);

							if (nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeIndex));
							}

							intent = new Intent(android.content.Intent.ACTION_SEND); 
							intent.setType("text/plain"); 
							intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
						} else {
							Toast.makeText(Audio143092.this,
							        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						intent = null;
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6: // track info
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(selectedId);

					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						// Stores the item and shows the spinner dialog; that dialog's
						// onPrepareDialog branch starts the fetch.
						pendingTrackInfoItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			// Downloads go straight to the bound cache service. When it is unbound, the same
			// request is sent as an intent to AudioCacheService. Group 11 downloads with autoplay
			// and group 12 without.
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selectedId);

					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, true);
						} else {
							intent = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(selectedId);

					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, false);
						} else {
							intent = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; no intent is sent when it is unbound.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(selectedId);

					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14: // "Play", like tapping it.
				playTrack(selectedId);
				break;
			case 15:
				playTrack(selectedId);
				break;
			case 16: // pause, if this is the track being played
				// Acts only when this playlist is in the service and the selected index is its
				// current track.
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedId)) {
					audioService.notifyPlaylistChanged();
					audioService.setResumeEnabled(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17: // stop, if this is the track being played
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedId)) {
					audioService.notifyPlaylistChanged();
					audioService.setResumeEnabled(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18: // back to the start of the track
				if (audioService != null && playlist != null) {
					boolean rewound;

					// Rewinding the playing track seeks the player to 0 and resets the cache
					// service's progress for its uri. For any other track only that progress is
					// reset, which needs the cache service bound.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedId)) {
						audioService.notifyPlaylistChanged();
						audioService.setResumeEnabled(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(selectedId), 0);
						}
						rewound = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(selectedId), 0);
						rewound = true;
					} else {
						rewound = false;
					}

					// Redraws the rows only when something was actually reset.
					if (rewound) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: // delete local
				if (playlist != null) {
					final AudioItem item2 = playlist.getItem(selectedId);

					if (item2 != null) {
						// Same bound-or-intent split as the download entries.
						if (cacheService != null) {
							cacheService.deleteCachedFile(item2.getUri());
						} else {
							intent = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", item2.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				selected = super.onContextItemSelected(item);
				break;
			}
		} else {
			selected = super.onContextItemSelected(item);
		}
		return selected;
	}

	/**
	 * Sets up the layout, controls, theme and background, restores the saved state, then either
	 * starts a playlist load or builds the playlist in place, depending on whether it is
	 * expandable and whether the manager is already busy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls layout is inflated into the stub; if inflation returns null, the stub is
		// hidden.
		ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);

		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			musicControlsStub.setInflatedId(View.NO_ID);
			final View musicControls = musicControlsStub.inflate();

			if (musicControls != null) {
				TextView trackTitle = (TextView)musicControls.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// If parsing fails, the layout's own color stays.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						;
					}
				}
			} else {
				musicControlsStub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) this.findViewById(R.id.pause);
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

		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}

		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}

		// themeIndex starts at -1, so this reads the theme on each creation.
		if (themeIndex == -1) {
			themeIndex = MenuHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, actionBarHelper.shouldUseHomeAsUp(
					this, "list"));
			MenuHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = getListView();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.setImage(backgroundImage, getResources(),
					R.drawable.audio143092_background_image);
		}

		boolean restoringTrackInfo;

		// Reads back the values onSaveInstanceState wrote, under the same keys.
		if (savedInstanceState != null) {
			boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastHtml;

			pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending fetch also counts as restoring track info, which turns the allowed
			// playlist age below to 0.
			restoringTrackInfo = pendingTrackInfoItem != null ? true : wasShowingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// setTrackTitle shows the restored status text, and statusText stays set for the
			// clear-after-stop rule.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}

		// Only a fresh start may auto-play track 0; see refreshList.
		needsInitialSync = savedInstanceState == null;

		// When the manager is already loading or expanding, no new request is made here; only the
		// refresh flags and progress state are set up.
		if (!Audio143092_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(
					Audio143092.this,
					R.array.Audio143092_track_types,
					R.array.Audio143092_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// Load from the saved playlist; accept a day-old copy unless track info is being restored.
				final long maxAgeMillis = !showingTrackInfo && !restoringTrackInfo?
						86400000L : 0L;
				loadPlaylist(maxAgeMillis);
			} else {
				// Tracks that are not expandable are built directly from the four resource arrays
				// and shown at once.
				playlist = new PlaylistBuilder(this)
				.setName("Audio143092/playlist_606234_499528_143092")
				.setTracks(Audio143092.this,
						R.array.Audio143092_track_files,
						R.array.Audio143092_track_titles,
						R.array.Audio143092_track_descriptions,
						R.array.Audio143092_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setActivityName(getClass().getName())
				.build();
				refreshList(listView);
			}
		} else {
			// After recreation these flags come from the bundle instead.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						Audio143092.this,
						R.array.Audio143092_track_types,
						R.array.Audio143092_track_files);
				needRefreshAction = playlistExpandable;
			}

			// Shows progress at once if an expansion is still running; the request is held until
			// the menu exists.
			if (Audio143092_PlaylistManager.isExpanding(Audio143092.this)) {
				showProgress();
			}
		}

		// While this screen is in front, the volume keys change the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout parent = (LinearLayout)findViewById(R.id.contentLayout);
		ActivityLifecycleHelper.onCreate(this, parent);

		ThemeHelper.apply(this);

		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Entries use the list position as their item id and a group id that onContextItemSelected
	 * switches on. The cache entries are added only for cacheable items that are not live streams.
	 * Nothing is added when the index is out of range.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// information about the item for which you are creating the context menu
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The position comes from the ListView registered in onCreate; listOffset turns it into a
		// playlist index.
		int itemId = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(itemId)) {
			final AudioItem audioItem = playlist.getItem(itemId);

			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs a phone radio, the same check setAsRingtone makes.
			if (ringtoneEnabled && hasPhoneRadio()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
			// The cache entries that onContextItemSelected handles, for the items it may cache.
			if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
				menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
				menu.add(12, info.position, 0, R.string.audio_context_menu_download);
				menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
				menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
				menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * Activity's managed dialogs call this once per id. onPrepareDialog fills in the contents each
	 * time the dialog is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogBuilder.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);

			// Kept in a field so onPrepareDialog and onSaveInstanceState can reach its views.
			trackInfoView = factory.inflate(R.layout.audio_track_info,
					null);

			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok,
					new DialogClickListener2(this))
					.setOnCancelListener(new DialogCancelListener2(this))
					.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog;
			
			progressDialog = new ProgressDialog(Audio143092.this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the spinner goes to TaskCancelListener.
			progressDialog.setOnCancelListener(
					new TaskCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Inflates the list menu, then the default menu. The share and refresh items are kept or
	 * removed according to their flags.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider =
						(ShareActionProvider)shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					// The share intent reflects the state at the time the menu is created.
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);

		// Progress requested before the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressPending) {
				showProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return(super.onCreateOptionsMenu(menu));
	}

	/**
	 * Cancels any track info fetch, drops the service reference and releases the background image
	 * drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService audioService;

		audioService = this.audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		this.audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * A tap plays the tapped track. trackIndex is the list position plus listOffset.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = listOffset + position;

		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Items left unhandled here go to MenuHelper and then the superclass. That includes the
	 * shuffle items and the repeat items when there is no playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (this.audioService != null) {
				Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());

				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before reloading so refreshList can restore it.
			savePosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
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
			AudioService audioService = this.audioService;
			// The service's current index minus listOffset gives the list row.
			if (isPlaylistPlaying() && audioService.isActive()) {
				getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - listOffset);
			} else {
				Toast.makeText(Audio143092.this,
						R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		default:
			break;
		}

		if (!handled) {
			handled = MenuHelper.handleOptionsItem(this, item)
					|| super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();

		// Stores the scroll position for refreshList on each pause.
		savePosition();

		retainingInstance = false;
	}

	/**
	 * For the info dialog, fills in the text only while showingTrackInfo is true. Each section is
	 * shown only when its text is non-empty: title, artist, album, year, stream status and
	 * description. For the spinner dialog, starts the fetch that suits the item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						// An empty title still shows a placeholder, unlike the other sections,
						// which are hidden.
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// ScrollRunnable3 is posted to the scroll view's queue, so it runs
							// after the current pass.
							scrollView.post(new ScrollRunnable3(this, scrollView));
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
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// This runs each time the spinner is shown, including after recreation with a restored
			// pending item, so the fetch starts again.
			AudioItem audioItem = pendingTrackInfoItem;
			if (audioItem != null) {
				if (audioItem.getType().isLiveStream()) {
					// A live stream whose uri equals lastHtml skips the fetch and reports empty
					// metadata; setTrackInfo then shows the title alone.
					if (isNotLastBadHtml(audioItem.getUri())) {
						pendingTrackInfoItem = audioItem;
						ItemCallback streamCallback = new ItemCallback(this, audioItem);
						StreamMetadataTask streamTask = new StreamMetadataTask(streamCallback);
						trackInfoTask = streamTask;
						streamTask.execute(new String[]{audioItem.getUri()});
					} else {
						postTrackInfo(audioItem, LoadedTrack.empty());
					}
				} else {
					pendingTrackInfoItem = audioItem;
					ItemInfoCallback trackCallback = new ItemInfoCallback(this, audioItem);
					// Bundled assets are opened from the playlist folder. Folder "music" with uri
					// "a.mp3" opens "music/a.mp3", and a null or empty folder opens the uri as it
					// is.
					if (audioItem.isAsset()) {
						RemoteTrackInfoTask assetTask = new RemoteTrackInfoTask(trackCallback);
						trackInfoTask = assetTask;
						try {
							String uri = audioItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							String assetPath = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
							assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (mainHandler != null) {
								mainHandler.post(new ShowInfoRunnable(this, audioItem));
							}
						}
					} else {
						RemoteTrackInfoTask urlTask = new RemoteTrackInfoTask(trackCallback);
						trackInfoTask = urlTask;
						urlTask.execute(new String[]{audioItem.getUri()});
					}
				}
			} else if (mainHandler != null) {
				mainHandler.post(new ToastFailureRunnable(this));
			}
		}
	}

	/**
	 * Checks the submenu items that match the stored shuffle and repeat modes each time the menu
	 * is prepared.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);

		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();

			if (shuffleMenu != null) {
				MenuItem checkItem = shuffleMenu.findItem(
						getPlaylistMode() == PlaylistMode.SEQUENTIAL? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (checkItem != null) {
					checkItem.setChecked(true);
				}
			}
		}

		shuffleItem = menu.findItem(R.id.repeat_mode);
		if (shuffleItem != null) {
			SubMenu repeatMenu = shuffleItem.getSubMenu();

			if (repeatMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int checkId;
				switch (repeatMode) {
				case OFF:
					checkId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					checkId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					checkId = R.id.repeat_mode_all;
					break;
				default:
					checkId = R.id.repeat_mode_off;
					break;
				}
				MenuItem checkItem = repeatMenu.findItem(checkId);
				if (checkItem != null) {
					checkItem.setChecked(true);
				}
			}
		}
		return(super.onPrepareOptionsMenu(menu));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only the expandable path rereads the manager's status. EXPANDED expands again, SAVED
		// reloads the file with the one-day limit, and any other status does nothing.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			final PlaylistStatus status = 
					Audio143092_PlaylistManager.readStatus(Audio143092.this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, which applies it to the list.
		listState = savedInstanceState.getParcelable("listState");
	}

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
		return( super.onRetainNonConfigurationInstance() );
	}

	/**
	 * The keys written here must match the ones onCreate reads.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		// Only a fetch in progress is saved; onCreate then treats track info as being restored.
		if (pendingTrackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo",
					pendingTrackInfoItem);
		}

		savedInstanceState.putString("LastBad7Html", lastHtml);

		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// When the dialog is not showing, no offset is stored and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", 
						trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction",
				needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service unless it is already bound or a bind is pending, then registers the
	 * player, ringtone and playlist receivers. Each receiver is created only when null, since
	 * onStop sets them to null. The cache receiver is set up by bindCacheService instead.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);

		MenuHelper.updateActionBar(getSupportActionBar(), themeIndex);

		streamType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			// A START action with player type 0; audioConnection handles the connection once the
			// service is bound.
			Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio143092$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio143092$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.AghaniNansyAjram.Audio143092.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143092.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143092.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143092.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143092.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio143092$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Brings the seek bar in line with the current service state before any broadcast arrives.
		updateSeekBar();
	}

	/**
	 * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels the cache task, unbinds both services, unregisters the receivers and
	 * drops the cached views.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			if (!Audio143092_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if (serviceBound) {
			unbindService(audioConnection);
			// bindRequested is reset so the next onStart binds again.
			serviceBound = false;
			bindRequested = false;
		}

		// bindCacheService bound the cache service and registered its receiver.
		if (cacheActive) {
			unbindService(cacheConnection);
			cacheActive = false;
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

		// The views are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;

		// Removes the progress view and clears the pending flag, so progress does not carry over
		// to the next start.
		hideProgress();
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

	// A fixed setting; the connections hand it to the service as its resume setting.
	static boolean isEnabled() {
		return enabled;
	}

	/**
	 * The last step of connecting to the audio service: binds the cache service, registers its
	 * receiver, and starts the task that brings the items' cache states in line with the player.
	 */
	void bindCacheService() {
		if (!cacheActive) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Created once. onStop unregisters it and sets it to null, so the next call registers a
		// new one.
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter();
			for (String action : new String[] { "CANCELLED", "ERROR", "SAVED", "LOADED", "STATUS_CHANGE",
					"DELETED", "DOWNLOADED", "DOWNLOADING", "ALREADY_IN_CACHE" }) {
				filter.addAction("com.CyleRia.AghaniNansyAjram.AudioCache.broadcast." + action);
			}
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// The no-argument constructor leaves activity unset, so it is assigned straight after.
			cacheReceiver = new Audio143092$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, filter);
		}
		// A previous refresh task is cancelled before the new one starts.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new CacheRefreshTask();
		loadTask.activity = this;
		loadTask.execute();
	}

}
