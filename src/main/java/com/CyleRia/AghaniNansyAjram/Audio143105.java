/*
 * Shows a playlist of tracks with play controls, a seek bar and a track info dialog, and drives
 * playback through a bound audio service and an audio cache service. The playlist either comes
 * straight from resource arrays or, when it is expandable, is loaded or expanded by
 * Audio143105_PlaylistManager. The manager's results come back as broadcasts to the playlist
 * receiver. onStart binds the audio service and registers receivers. onStop unbinds both services
 * and unregisters every receiver, so service callbacks only reach a started activity. Repeat and
 * shuffle modes live in shared preferences and are pushed to both the local playlist and the
 * service. Static helpers that take the activity let other classes in the package, such as the
 * receivers, reach private members.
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

public class Audio143105 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Reused by showToast, so a quick series of mode changes replaces the message rather than
	 * stacking several toasts.
	 */
	private Toast toast = null;
	private static boolean enabled = true;
	/**
	 * Never assigned in this class, so it stays 0 and adapter positions equal playlist indexes. It
	 * is added to positions in list clicks, context menus and the go-to-current-track action.
	 */
	private int listOffset;
	private PlayerType playerType = PlayerType.STREAM;
	private ImageView backgroundImage;

	// Audio service related
	AudioService audioService;
	/**
	 * Means the cache service is bound. bindCacheService skips binding while it is true, onStop
	 * unbinds only when it is true, and this class only ever clears it.
	 */
	boolean serviceReady;
	/**
	 * Means the audio service is bound. onStop unbinds only when it is set and clears it together
	 * with bindRequested.
	 */
	boolean serviceBound = false;
	/**
	 * Connection for the audio service, which is bound in onStart or playTrack.
	 */
	private ServiceConnection audioServiceConnection = new SecondaryPlaybackServiceConnection(
			this);
	private Audio143105$AudioServiceReceiver audioServiceReceiver;

	// Audio cache service-related
	AudioCacheService audioCacheService;
	/**
	 * Connection for the cache service, which is bound in bindCacheService.
	 */
	private ServiceConnection secondaryServiceConnection = new SecondaryCacheServiceConnection(
			this);
	private Audio143105$AudioCacheServiceReceiver cacheReceiver;
	private ImageButton playButton;
	private ImageButton pauseButton;

	// Ringtone set receiver
	private Audio143105$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * This flag and the next two gate both the context menu entries and their handlers. None of
	 * them is changed in this class.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;

	// Playlist manager receiver
	private Audio143105$PlaylistManagerReceiver playlistReceiver;
	/**
	 * The playlist this screen shows. It can differ from the service's playlist; isPlayingPlaylist
	 * compares the two.
	 */
	Playlist playlist;
	/**
	 * Cancelled and replaced on each bindCacheService call, and cancelled in onStop.
	 */
	private CacheRefreshTask4 playlistLoadTask;
	RemoteTrackInfoTask pendingPlaylistTask;

	// Share functionality
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	/**
	 * Blinks while playback is paused. startBlinking and stopBlinking start and stop it.
	 */
	LoadingIndicator loadingIndicator = new LoadingIndicator(new SecondaryVisibilityBlinkRunnable(this));

	// Track Info dialog
	boolean pendingFlag = false;
	/**
	 * Created while the activity is built, so runnables posted to it run on the activity's main
	 * thread.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * The item whose info dialog is being fetched. It is saved across recreation as
	 * GettingTrackInfo. When it comes back non-null, onCreate loads the playlist with a max age of
	 * 0.
	 */
	AudioItem pendingItem;
	/**
	 * volatile, so a value written from another thread is seen at once. isNewStatus compares a
	 * live stream's URI against it.
	 */
	volatile String mLastBad7Html;
	/**
	 * The running metadata fetch. onDestroy cancels it, and clearTrackInfoTask drops it.
	 */
	TrackInfoTask trackInfoTask;
	private View mTrackInfoView;
	/**
	 * This field and the ones below hold the track info dialog's content. They are saved in
	 * onSaveInstanceState and restored in onCreate, so dialog 2 can be filled again after
	 * recreation.
	 */
	boolean mShowingTrackInfo;
	String mTrackInfoTitle;
	String mTrackInfoAlbum;
	String mTrackInfoArtist;
	String mTrackInfoYear;
	String mTrackInfoShoutcast;
	String mTrackInfoDescription;
	int mTrackInfoScrollY;

	// Display rotation support
	private int displayRotationValue = -1;

	// Seek bar support
	SeekBar seekBar;
	/**
	 * updateSeekBar posts it one second ahead while the service is playing.
	 */
	Runnable positionUpdater = new SecondaryProgressUpdateRunnable(this);
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	/**
	 * The last text given to setTrackTitle. It is kept even when the view is missing and is saved
	 * as StatusText.
	 */
	String statusText;

	// Theme support
	int themeId = -1;

	// Home-as-up support
	private static HomeUpHelper listHelper = new HomeUpHelper();

	// Config changes support
	private boolean configChanging;

	// ListView state
	private Parcelable listState;

	// Refresh support
	boolean needsListRefresh;
	/**
	 * Null before the options menu exists, or when the refresh entry was removed.
	 * showProgressIndicator then defers through progressPending.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * A spinner requested before the refresh menu item existed. onCreateOptionsMenu shows it once
	 * the item is found.
	 */
	private boolean progressPending;
	/**
	 * Keeps the refresh menu entry. It is set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;

	// Bind to service
	private boolean bindRequested = false;

	static String formatTime(final int position) {
		return TimeFormatter.format(position);
	}

	/**
	 * Builds the share text as title (artist, album, year), using each part only when it is
	 * non-empty, then the URI when the item allows sharing it. Example: title A, no artist, album
	 * B, year Y gives "A (B, Y)". An untitled item uses its URI alone. A null item passes an empty
	 * string to the listening_to template.
	 */
	private String getListeningText(final AudioItem item) {
		String tmp = "";
		if (item != null) {
			tmp = item.getTitle();
			if (tmp != null && tmp.length() > 0) {
				final String artist = item.getArtist();
				final String album = item.getAlbum();
				final String year = item.getYear();
				final boolean haveArtist = ((artist != null) && (artist.length() > 0));
				final boolean haveAlbum = ((album != null) && (album.length() > 0));
				final boolean haveYear = ((year != null) && (year.length() > 0));
				if (haveArtist || haveAlbum || haveYear) {
					tmp += " (";
					if (haveArtist) {
						tmp += artist;
						if (haveAlbum) {
							tmp += ", " + album;
						}
						if (haveYear) {
							tmp += ", " + year;
						}
					}
					else if (haveAlbum) {
						tmp += album;
						if (haveYear) {
							tmp += ", " + year;
						}
					}
					else if (haveYear) {
						tmp += year;
					}
					tmp += ")";
				}
				// Only titled items get the URI appended here; untitled items already show only
				// the URI.
				if (item.shouldShareUri()) {
					if (tmp.length() > 0) {
						tmp += " ";
					}
					tmp += item.getUri();
				}
			}
			else {
				final String uri = item.getUri();
				if ((uri != null) && (uri.length() > 0)) {
					tmp = item.getUri();
				}
				else {
					tmp = "";
				}
			}
		}
		return getString(R.string.listening_to, tmp);
	}

	/**
	 * Checks in order: external storage mounted, a playlist, a valid index, an item that is not a
	 * live stream, and, for type 1, a phone radio. Each failure shows its own toast. On success,
	 * SetRingtoneService receives the item, the playlist folder and the type.
	 */
	private void startRingtoneSet(final int position, final int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (!item.getType().isLiveStream()) {
						// Only the ringtone type needs canSetRingtone. Notification (2) and alarm
						// (4) sounds pass on devices without a phone radio.
						if (canSetRingtone() || (type != 1)) {
							final Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
						else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, getString(
								R.string.unable_to_set_live_stream,
								getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(
					R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON file, passing the given max age. onCreate
	 * passes 0 when it is restoring a pending track info dialog and 86,400,000 ms (one day)
	 * otherwise. The receiver handles the manager's LOADED and NOT_LOADED broadcasts.
	 */
	private void loadPlaylist(final long maxAgeMillis) {
		final Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143105.PlaylistManager.action.LOAD", null,
				this, Audio143105_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME",
				"Audio143105_playlist.json");
		intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use and otherwise swaps the playlist into the existing one. It
	 * then restores the scroll position that savePlaybackState stored.
	 */
	private void refreshList(final ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio143105));
			}
			else {
				final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// listIndex is the first visible row and listTop its pixel offset, both written by
			// savePlaybackState; each defaults to 0.
			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				final int index = prefs.getInt("listIndex", 0);
				final int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// Runs only once per fresh start: onCreate sets needsListRefresh only when there is no
			// saved state. Playback restarts from track 0 if the service is idle, or if it is
			// active on a different playlist.
			if (needsListRefresh && (playlist != null) && (audioService != null)) {
				final boolean sameFiles = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isActive() && !sameFiles)) {
					playTrack(0);
				}
				needsListRefresh = false;
			}
		}
	}

	static void refreshListFor(final Audio143105 activity, final ListView list) {
		activity.refreshList(list);
	}

	// Fills the track info fields from the item and its stream metadata
	static void applyTrackInfo(final Audio143105 activity, final AudioItem item, final LoadedTrack track) {
		// Compared by reference against LoadedTrack.empty(). Any other non-null track gets the
		// stream details.
		if (track != null && track != LoadedTrack.empty()) {
			final String lineSeparator = System.getProperty("line.separator");
			// The stream title goes two line breaks below the item title.
			if (track.getStreamTitle().length() > 0) {
				activity.mTrackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + track.getStreamTitle();
			}
			else {
				activity.mTrackInfoTitle = item.getTitle();
			}
			// A status of 0 reads as offline and any other value as online. The current and unique
			// listeners, peak, max and bitrate follow, one per line.
			activity.mTrackInfoShoutcast = new StringBuilder()
					.append(track.getStatus() != 0
							? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(activity.getString(R.string.metadata_current_listeners,
							Integer.valueOf(track.getCurrentListeners()), Integer.valueOf(track.getUniqueListeners())))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(track.getPeakListeners()))).append(lineSeparator)
					.append(activity.getString(R.string.metadata_max_listeners,
							Integer.valueOf(track.getMaxListeners()))).append(lineSeparator)
					.append(activity.getString(R.string.metadata_bitrate,
							Integer.valueOf(track.getBitrate()))).toString();
		}
		else {
			activity.mTrackInfoTitle = item.getTitle();
			activity.mTrackInfoShoutcast = "";
		}
		// Artist, album and year are always blank here, so onPrepareDialog hides those sections.
		activity.mTrackInfoArtist = "";
		activity.mTrackInfoAlbum = "";
		activity.mTrackInfoYear = "";
		activity.mTrackInfoDescription = item.getDescription();
	}

	/**
	 * Ends a fetch: it drops the task and the pending item, then posts the item and track to
	 * uiHandler rather than touching the views directly.
	 */
	void fetchTrackInfo(final AudioItem item, final LoadedTrack track) {
		trackInfoTask = null;
		pendingItem = null;
		if (uiHandler != null) {
			uiHandler.post(new SecondaryTrackLoadRunnable(this, item, track));
		}
	}

	private void updateShuffleIndicator(final PlaylistMode playlistMode) {
		final ImageView shuffle = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			// Any mode other than SHUFFLE shows the off icon.
			switch (playlistMode) {
				case SEQUENTIAL:
					shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies the mode to the local playlist and to the service's playlist, stores it as
	 * PLAYLIST_MODE and shows a toast only when the message is non-empty.
	 */
	private void setShuffleMode(final PlaylistMode playlistMode,
			final String toastMessage) {
		final Playlist audioServicePlaylist = (audioService != null) ?
				audioService.getPlaylist() : null;
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				// The service's copy is shuffled again only when its order differs from the
				// freshly shuffled local playlist. With no local playlist it is always shuffled.
				if ((playlist != null) ? !audioServicePlaylist.hasSameOrder(playlist) : true) {
					audioServicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playlistMode);
		final SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.AghaniNansyAjram.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE",
						playlistMode.name());
				editor.commit();
			}
		}
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	private void updateRepeatIndicator(final RepeatMode repeatMode) {
		final ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeat != null) {
			// Any mode outside the three handled cases shows the off icon.
			switch (repeatMode) {
				case OFF:
					repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Unlike setShuffleMode, the service gets the mode through its own setter rather than through
	 * its playlist. The mode is stored as REPEAT_MODE.
	 */
	private void setRepeatMode(final RepeatMode repeatMode,
			final String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		final SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.AghaniNansyAjram.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE",
						repeatMode.name());
				editor.commit();
			}
		}
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	/**
	 * Exactly one of play and pause is visible. Playing only counts when the service plays this
	 * activity's playlist, so playback of another playlist shows the play button. Both views are
	 * looked up on first use and then cached.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		isPlaying = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	static boolean isLogEnabled() {
		return true;
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the path the
	 * cache service gives for that URI.
	 */
	static boolean isTrackCached(final Audio143105 activity, final String uri) {
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getFilePath(uri)).exists();
	}

	private boolean isNewStatus(final String html) {
		// A null value is never new. Any other value is new when it differs from mLastBad7Html,
		// including when that is still null.
		return html != null && !html.equals(mLastBad7Html);
	}

	/**
	 * Marks the index as current and hands the playlist to the service with resume turned off. It
	 * then starts the service's play action for that index. The item is read from the adapter at
	 * this position, so the position must be a valid adapter row.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		final AudioItem file = (AudioItem)getListAdapter().getItem(position);
		if (file != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setResumeEnabled(false);
			final Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", position);
			startService(intent);
			// Dropping the cached title view makes updateSeekBar fetch the title from the
			// service's now-playing text once the service is prepared.
			trackTitleView = null;
			// When not bound yet, binds with the same intent and sets bindRequested so onStart
			// does not bind again. When already bound, the seek bar is refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}

	static void fetchTrackInfoFor(final Audio143105 activity, final AudioItem item, final LoadedTrack track) {
		activity.fetchTrackInfo(item, track);
	}

	// Hands the loaded playlist to the audio service, keeping its current track
	static void syncServicePlaylist(final Audio143105 activity, final Playlist localPlaylist) {
		if (activity.audioService != null && localPlaylist != null) {
			final Playlist audioLocalPlaylist = activity.audioService.getPlaylist();
			if (audioLocalPlaylist != null) {
				Playlist.prepareComparison();
				// When the service already holds a playlist equal to this one, the current index
				// is left as it is. When the service holds a different playlist, the method
				// returns without changing the service.
				if (!audioLocalPlaylist.isEqualTo(activity.playlist)) {
					if (!audioLocalPlaylist.isSamePlaylist(localPlaylist)) {
						return;
					}
					// The service's index is kept only if its item there is the service's current
					// item. Otherwise the current item is looked up in the new playlist, first as
					// an item and then by URI. Example: the service index is -1, and the service
					// is playing X, which sits at 5 in the new playlist, so the index becomes 5.
					int index = audioLocalPlaylist.getCurrentIndex();
					if ((index == -1) || !AudioItem.isSame(audioLocalPlaylist.getItem(index), activity.audioService.getCurrentItem())) {
						final AudioItem item = activity.audioService.getCurrentItem();
						if (item != null) {
							index = localPlaylist.indexOf(item);
							if (index == -1) {
								index = localPlaylist.indexOfUri(item.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's own current
					// index.
					if (localPlaylist.isValidIndex(index)) {
						localPlaylist.setCurrentIndex(index);
					}
				}
				// Copies the service's player state into the new playlist before the service
				// receives it.
				localPlaylist.setPlayerState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(localPlaylist);
			activity.audioService.notifyPlaylistChanged();
		}
	}

	static void updatePlayPauseButtonsFor(final Audio143105 activity, final boolean isPlaying) {
		activity.updatePlayPauseButtons(isPlaying);
	}

	/**
	 * Reuses one Toast and replaces its text. Null or empty messages show nothing.
	 */
	private void showToast(final String message) {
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

	static boolean isTraceEnabled() {
		return false;
	}

	static boolean isNewStatusFor(final Audio143105 activity, final String html) {
		return activity.isNewStatus(html);
	}

	/**
	 * Types 1, 2 and 4 come from onContextItemSelected, where menu group 3 sends 4. Any other
	 * value throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(final int type) {
		String rc;
		switch (type) {
			case 1:
				rc = getString(R.string.ringtone);
				break;
			case 2:
				rc = getString(R.string.notification_sound);
				break;
			case 4:
				rc = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return rc;
	}

	/**
	 * The view is looked up on first use and cached. If it is missing, the call does nothing.
	 */
	private void setTimeTotal(final String total) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(total);
		}
	}

	static boolean isNowPlayingLogEnabled() {
		return true;
	}

	static int resetTrackInfoScroll(final Audio143105 activity) {
		activity.mTrackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Same lazy lookup as setTimeTotal. onStop does not clear this cached view.
	 */
	final void setTimeCurrent(final String current) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(current);
		}
	}

	static boolean isCacheLogEnabled() {
		return false;
	}

	static AudioItem clearPendingItem(final Audio143105 activity) {
		activity.pendingItem = null;
		return null;
	}

	/**
	 * Builds a named playlist without tracks, carrying the saved modes, and makes it the manager's
	 * current playlist. It then asks the manager to fill it from the four resource arrays and save
	 * it to the JSON file. The progress indicator stays on until PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING status arrives.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143105.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio143105_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this).setName("Audio143105/playlist_606234_499528_143105").
				setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).
				setRepeatMode(getRepeatMode()).setActivityName(getClass().getName()).build();
		if (playlist != null) {
			Audio143105_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio143105_track_files);
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio143105_track_titles);
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio143105_track_descriptions);
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio143105_track_types);
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME",
					"Audio143105_playlist.json");
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showProgressIndicator();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Stores the text in statusText before the view lookup, so the text survives even when the
	 * view is missing.
	 */
	final void setTrackTitle(final String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	static TrackInfoTask clearTrackInfoTask(final Audio143105 activity) {
		activity.trackInfoTask = null;
		return null;
	}

	/**
	 * Reads REPEAT_MODE from preferences, defaulting to OFF. valueOf never returns null, so the
	 * playlist and service fallbacks only run when the preferences object is null. A stored name
	 * that is not a RepeatMode makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		final SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.AghaniNansyAjram.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(
					prefs.getString("REPEAT_MODE",
							RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		final SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.AghaniNansyAjram.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			playlistMode = PlaylistMode.valueOf(
					prefs.getString("PLAYLIST_MODE",
							PlaylistMode.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			}
			else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its top offset for refreshList, using 0 when the list has
	 * no children. With a playlist, it also stores the player state and the current index.
	 */
	private void savePlaybackState() {
		final int index = getListView().getFirstVisiblePosition();
		final View view = getListView().getChildAt(0);
		final int top = (view == null) ? 0 : view.getTop();
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState",
							playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * False when the service or the playlist is missing. Otherwise, isSamePlaylist decides.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null) && (playlist != null) &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Acts only once currentTimeView has been looked up, because it forces that view visible;
	 * otherwise the indicator keeps running.
	 */
	static void stopBlinking(final Audio143105 activity) {
		if (activity.loadingIndicator != null && activity.currentTimeView != null) {
			activity.loadingIndicator.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * False only when a telephony service exists and reports PHONE_TYPE_NONE. A missing telephony
	 * service counts as allowed.
	 */
	private boolean canSetRingtone() {
		final TelephonyManager telephony =
				(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return (telephony == null) || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Prefers the service's now-playing text while the service is prepared, ignoring the no-track
	 * placeholder. Next comes the local playlist's current item, and then the app title. A URI is
	 * appended when the item allows sharing it.
	 */
	private Intent buildShareIntent() {
		String listeningTo = "";
		if (audioService != null && audioService.isPrepared()) {
			final String trackName = audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
				listeningTo = getString(R.string.listening_to, trackName);
			}
			final AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.shouldShareUri()) {
				if (listeningTo.length() > 0) {
					listeningTo += " ";
				}
				listeningTo += item.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			listeningTo = getListeningText(playlist.getCurrentItem());
		}
		if (listeningTo.length() == 0) {
			listeningTo = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
		}
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
		return intent;
	}

	/**
	 * Without the menu item, the spinner is deferred through progressPending until
	 * onCreateOptionsMenu finds the item.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	/**
	 * Unlike the receiver's Preparing case, this looks the seek bar up when it is not cached.
	 */
	static void resetSeekBar(final Audio143105 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setTimeCurrent("0:00");
	}

	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Also cancels a deferred request, so a menu created later shows no spinner.
		progressPending = false;
	}

	final void updateSeekBar() {
		// Looked up on every call because onStop clears the cached seek bar.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is enabled only when the service plays this playlist. Max and progress come
			// from the service in its own units, and -1 means unknown, shown as 0:00.
			if ((audioService != null) && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					final int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					final int duration = audioService.getDuration();
					if (duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
					}
					else {
						setTimeTotal("0:00");
					}
					// positionUpdater runs one second later only while playing. A paused or
					// stopped service gets no timed updates.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(positionUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A new seek listener is attached on every call while the bar is enabled.
				seekBar.setOnSeekBarChangeListener(new SecondarySeekListener(this));
				final boolean isPlaying = audioService.isPlaying();
				updatePlayPauseButtons(isPlaying);
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Makes this activity's playlist the manager's current playlist before sending SAVE with the
	 * JSON file name.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143105.PlaylistManager.action.SAVE", null,
				this, Audio143105_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME",
				"Audio143105_playlist.json");
		Audio143105_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static void startBlinking(final Audio143105 activity) {
		if (activity.loadingIndicator != null) {
			activity.loadingIndicator.start();
		}
	}

	/**
	 * Both indicators follow the saved preferences, not the playlist's own modes.
	 */
	static void updateModeIndicators(final Audio143105 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(final Audio143105 activity) {
		activity.playTrack(0);
	}

	static boolean clearListRefresh(final Audio143105 activity) {
		activity.needsListRefresh = false;
		return false;
	}

	static RemoteTrackInfoTask clearPlaylistTask(final Audio143105 activity) {
		activity.pendingPlaylistTask = null;
		return null;
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(final View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play always hands the local playlist to the service first, so playback
					// switches to this screen's playlist at its current index, or at 0 when there
					// is no playlist.
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					final Intent intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					final int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", index);
					intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// When the service plays this playlist, prev and next go through the service.
				// Otherwise only the local current index moves and the list redraws, without
				// starting playback.
				if (isPlayingPlaylist()) {
					final Intent intent = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.previous();
					final BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					final Intent intent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					final BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Toggles between the two modes, judged by the saved preference.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
				// for each step.
				final RepeatMode repeatMode = getRepeatMode();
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
				}
			}
		}

	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean rc = false;
		// onCreateContextMenu stores the adapter position as the item id and the action as the
		// group id, and listOffset turns the position into a playlist index. Each handled group
		// returns true even when it did nothing, so only other groups reach the superclass.
		final int index = item.getItemId();
		if (index != -1) {
			final int position = listOffset + index;
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneEnabled) {
						startRingtoneSet(position, 1);
					}
					rc = true;
					break;
				case 2:
					if (notificationEnabled) {
						startRingtoneSet(position, 2);
					}
					rc = true;
					break;
				case 3:
					if (alarmEnabled) {
						startRingtoneSet(position, 4);
					}
					rc = true;
					break;
				case 4:
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							final AudioItem item2 = playlist.getItem(position);
							if (item2 != null) {
								String listeningTo = getListeningText(item2);
								if (listeningTo.length() == 0) {
									listeningTo = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					rc = true;
					break;
				case 6:
					if (playlist != null) {
						final AudioItem item2 = playlist.getItem(position);
						if (item2 != null) {
							item2.getType().isLiveStream();
							// Dialog 3 is the progress dialog. onPrepareDialog starts the fetch
							// for pendingItem.
							pendingItem = item2;
							showDialog(3);
						}
					}
					rc = true;
					break;
				// Groups 11 and 12 differ only in the autoplay flag. They download through the
				// bound cache service or, when it is not bound, send a DOWNLOAD intent to start
				// it. Items that are not cacheable and live streams are skipped.
				case 11:
					if (playlist != null) {
						final AudioItem item2 = playlist.getItem(position);
						if (item2 != null) {
							if (item2.isCacheable()) {
								if (item2.getType().isLiveStream() == false) {
									if (audioCacheService != null) {
										audioCacheService.download(item2.getUri(), false, true);
									}
									else {
										final Intent intent = new Intent(
												"com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD",
												null, getApplicationContext(), AudioCacheService.class);
										intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI",
												item2.getUri());
										intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY",
												true);
										startService(intent);
									}
								}
							}
						}
					}
					rc = true;
					break;
				case 12:
					if (playlist != null) {
						final AudioItem item2 = playlist.getItem(position);
						if (item2 != null) {
							if (item2.isCacheable()) {
								if (item2.getType().isLiveStream() == false) {
									if (audioCacheService != null) {
										audioCacheService.download(item2.getUri(), false, false);
									}
									else {
										final Intent intent = new Intent(
												"com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD",
												null, getApplicationContext(), AudioCacheService.class);
										intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI",
												item2.getUri());
										intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY",
												false);
										startService(intent);
									}
								}
							}
						}
					}
					rc = true;
					break;
				// Cancelling needs the bound cache service; without it nothing happens.
				case 13:
					if (playlist != null) {
						if (audioCacheService != null) {
							final AudioItem item2 = playlist.getItem(position);
							if (item2 != null) {
								audioCacheService.cancelDownload(item2.getUri());
							}
						}
					}
					rc = true;
					break;
				case 19:
					if (playlist != null) {
						final AudioItem item2 = playlist.getItem(position);
						if (item2 != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(item2.getUri());
							}
							else {
								final Intent intent = new Intent(
										"com.CyleRia.AghaniNansyAjram.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI",
										item2.getUri());
								startService(intent);
							}
						}
					}
					rc = true;
					break;
				// Groups 14 and 15 both play the chosen track.
				case 14:
					playTrack(position);
					rc = true;
					break;
				case 15:
					playTrack(position);
					rc = true;
					break;
				case 16:
					// Pause (16) and stop (17) act only when the chosen row is the service's
					// current track of this playlist. Resume is turned off first.
					if (audioService != null && playlist != null) {
						final boolean isPlayingTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
						if (isPlayingTrack) {
							audioService.notifyPlaylistChanged();
							audioService.setResumeEnabled(false);
							final Intent intent = new Intent(audioService.getPauseAction(), null,
									this, audioService.getClass());
							startService(intent);
						}
					}
					rc = true;
					break;
				case 17:
					if (audioService != null && playlist != null) {
						final boolean isPlayingTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
						if (isPlayingTrack) {
							audioService.notifyPlaylistChanged();
							audioService.setResumeEnabled(false);
							final Intent intent = new Intent(audioService.getStopAction(), null,
									this, audioService.getClass());
							startService(intent);
						}
					}
					rc = true;
					break;
				// Rewind seeks the playing track to 0 and clears its cached progress. For any
				// other track it only clears the cached progress, which needs the cache service.
				// The list redraws only when something changed.
				case 18:
					if (audioService != null && playlist != null) {
						boolean changes = false;
						final boolean isPlayingTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
						if (isPlayingTrack) {
							audioService.notifyPlaylistChanged();
							audioService.setResumeEnabled(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(position), 0);
							}
							changes = true;
						}
						else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
							changes = true;
						}
						if (changes) {
							final BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					rc = true;
					break;
			}
		}
		if (!rc) {
			rc = super.onContextItemSelected(item);
		}
		return rc;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID leaves the inflated layout with its own id.
			stub.setInflatedId(View.NO_ID);
			final View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				final TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// If the colour cannot be parsed, the title keeps its default colour.
						final int textColor = ColorParser.parseColor("#bebebe");
						trackTitle.setTextColor(textColor);
					}
					catch (IllegalArgumentException e) {
					}
				}
			}
		}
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
		final ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		final ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		final View shuffle = findViewById(R.id.indicator_shuffle_box);
		if (shuffle != null) {
			shuffle.setOnClickListener(this);
		}
		final View repeat = findViewById(R.id.indicator_repeat_box);
		if (repeat != null) {
			repeat.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = MenuHelper.getThemeId(this);
		}
		// Apply theme and Home-as-up
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, listHelper.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, actionBar, themeId);
		}
		final ListView list = getListView();
		registerForContextMenu(list);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.setImage(backgroundImage, getResources()
					, R.drawable.audio143105_background_image);
		}
		// Set when the saved state shows the track info dialog or a pending fetch; the playlist
		// load then asks for a max age of 0.
		boolean wantRecreate = false;
		if (savedInstanceState != null) {
			mShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			mLastBad7Html = savedInstanceState.getString("LastBad7Html");
			String logMsg =  "got mLastBad7Html: " + mLastBad7Html;
			pendingItem = savedInstanceState.<AudioItem>getParcelable("GettingTrackInfo");
			wantRecreate = mShowingTrackInfo || (pendingItem != null);
			mTrackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			mTrackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			mTrackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			mTrackInfoYear = savedInstanceState.getString("TrackInfoYear");
			mTrackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			mTrackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			mTrackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Load the playlist
		needsListRefresh = (savedInstanceState == null) ? true : false;
		// When the manager is already loading or expanding, no new request is sent; the playlist
		// receiver picks up its result, and the spinner is shown if it is expanding.
		if (!Audio143105_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio143105_track_types,
					R.array.Audio143105_track_files);
			// An expandable playlist goes through the manager and gets the refresh menu entry.
			// Otherwise the tracks are read straight from the four resource arrays and shown at
			// once.
			if (playlistExpandable) {
				needRefreshAction = true;
				// 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day.
				loadPlaylist(wantRecreate ? 0 : (24 * 60 * 60 * 1000));
			}
			else {
				playlist =
						new PlaylistBuilder(this).setName("Audio143105/playlist_606234_499528_143105").
								setTracks(this,
										R.array.Audio143105_track_files,
										R.array.Audio143105_track_titles,
										R.array.Audio143105_track_descriptions,
										R.array.Audio143105_track_types).
								setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).
								setRepeatMode(getRepeatMode()).setActivityName(getClass().getName()).build();
				refreshList(list);
			}
		}
		else {
			// After recreation the saved flags are kept; only a fresh start works them out again.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio143105_track_types,
						R.array.Audio143105_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio143105_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}
		// Set volume control
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Add custom layouts
		final LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		ActivityLifecycleHelper.onCreate(this, contentLayout);
		// Apply the theme
		ThemeHelper.apply(this);
		// Get the current display rotation value
		final WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			displayRotationValue = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view,
			final android.view.ContextMenu.ContextMenuInfo menuInfo) {
		// Entries are added only for a valid playlist index. Each entry uses its action as the
		// group and the adapter position as its id. The ringtone entry also needs a phone radio,
		// and the cache entries need a cacheable item that is not a live stream.
		super.onCreateContextMenu(menu, view, menuInfo);
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		final int position = info.position + listOffset;
		if ((playlist != null) && playlist.isValidIndex(position)) {
			final AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6,
						info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && canSetRingtone()) {
				menu.add(1,
						info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2,
						info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3,
						info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4,
						info.position, 0, R.string.audio_context_menu_share);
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

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		// Dialog ids: 0 is the about dialog, 2 the track info dialog built around mTrackInfoView,
		// and 3 the indeterminate progress shown while info is fetched. mTrackInfoView is kept so
		// onPrepareDialog and onSaveInstanceState can fill and read it.
		switch (id) {
			case 0:
				dialog = AboutDialogBuilder.createAboutDialog(this);
				break;
			case 2:
				final LayoutInflater factory = LayoutInflater.from(this);
				mTrackInfoView = factory.inflate(R.layout.audio_track_info, null);
				final AlertDialog.Builder builder =
						new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).
								setView(mTrackInfoView).setPositiveButton(android.R.string.ok, new ClickDismissListener(this));
				builder.setOnCancelListener(new CancelListener2(this));
				dialog = builder.create();
				break;
			case 3:
				final ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new CancelDownloadListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					// The share provider gets an intent built now, so its text describes the track
					// at the time the menu is created.
					actionProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh entry is kept only when needRefreshAction is set. A spinner requested
		// earlier is shown now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgressIndicator();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService audioServiceLocal = audioService;
		// Cancels a running info fetch and drops the references to the service, the pending item
		// and the background image.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView list, final View view,
			final int index, final long id) {
		final int position = listOffset + index;
		// Tapping any row plays that row.
		if (position >= 0) {
			playTrack(position);
		}
		super.onListItemClick(list, view, index, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean rc = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				rc = true;
				break;
			case R.id.refresh:
				// Saves the scroll position before expanding, so refreshList can restore it when
				// the new playlist arrives.
				savePlaybackState();
				expandPlaylist();
				rc = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				rc = true;
				break;
			// The shuffle entries leave rc false, so MenuHelper and the superclass also see them.
			case R.id.shuffle_mode_on:
				setShuffleMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// The repeat entries are handled only when a playlist exists; without one they
				// fall through to MenuHelper.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					rc = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					rc = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					rc = true;
				}
				break;
			case R.id.goto_current_track:
				final AudioService audioService2 = audioService;
				// Scrolls to the service's current index. With listOffset at 0, that index is the
				// list row.
				if (isPlayingPlaylist() && audioService2.isActive()) {
					getListView().setSelection(audioService2.getPlaylist().getCurrentIndex() - listOffset);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				rc = true;
				break;
		}
		if (!rc) {
			rc = MenuHelper.handleOptionsItem(this, item);
		}
		if (!rc) {
			rc = super.onOptionsItemSelected(item);
		}
		return rc;
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// Saves the scroll position on every pause so refreshList can restore it.
		savePlaybackState();
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// For dialog 2, each optional section (artist, album, year, stream details, description)
		// shows its heading, divider and text only when its field is non-empty. An empty title
		// shows the no-title string.
		if (id == 2) {
			if (mShowingTrackInfo && (mTrackInfoView != null)) {
				TextView textView = (TextView)mTrackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if ((mTrackInfoTitle != null) && (mTrackInfoTitle.length() > 0)) {
						textView.setText(mTrackInfoTitle);
					}
					else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				final View trackInfoArtistHeading = mTrackInfoView.findViewById(R.id.artist_heading);
				final View trackInfoArtistLine = mTrackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)mTrackInfoView.findViewById(R.id.artist_text);
				if ((mTrackInfoArtist != null) && (mTrackInfoArtist.length() > 0)) {
					if (trackInfoArtistHeading != null) {
						trackInfoArtistHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoArtistLine != null) {
						trackInfoArtistLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(mTrackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (trackInfoArtistHeading != null) {
						trackInfoArtistHeading.setVisibility(View.GONE);
					}
					if (trackInfoArtistLine != null) {
						trackInfoArtistLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				final View trackInfoAlbumHeading = mTrackInfoView.findViewById(R.id.album_heading);
				final View trackInfoAlbumLine = mTrackInfoView.findViewById(R.id.album_line);
				textView = (TextView)mTrackInfoView.findViewById(R.id.album_text);
				if ((mTrackInfoAlbum != null) && (mTrackInfoAlbum.length() > 0)) {
					if (trackInfoAlbumHeading != null) {
						trackInfoAlbumHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoAlbumLine != null) {
						trackInfoAlbumLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(mTrackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (trackInfoAlbumHeading != null) {
						trackInfoAlbumHeading.setVisibility(View.GONE);
					}
					if (trackInfoAlbumLine != null) {
						trackInfoAlbumLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				final View trackInfoYearHeading = mTrackInfoView.findViewById(R.id.year_heading);
				final View trackInfoYearLine = mTrackInfoView.findViewById(R.id.year_line);
				textView = (TextView)mTrackInfoView.findViewById(R.id.year_text);
				if ((mTrackInfoYear != null) && (mTrackInfoYear.length() > 0)) {
					if (trackInfoYearHeading != null) {
						trackInfoYearHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoYearLine != null) {
						trackInfoYearLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(mTrackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (trackInfoYearHeading != null) {
						trackInfoYearHeading.setVisibility(View.GONE);
					}
					if (trackInfoYearLine != null) {
						trackInfoYearLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				final View trackInfoShoutcastHeading = mTrackInfoView.findViewById(R.id.shoutcast_heading);
				final View trackInfoShoutcastLine = mTrackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)mTrackInfoView.findViewById(R.id.shoutcast_text);
				if ((mTrackInfoShoutcast != null) && (mTrackInfoShoutcast.length() > 0)) {
					if (trackInfoShoutcastHeading != null) {
						trackInfoShoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoShoutcastLine != null) {
						trackInfoShoutcastLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(mTrackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (trackInfoShoutcastHeading != null) {
						trackInfoShoutcastHeading.setVisibility(View.GONE);
					}
					if (trackInfoShoutcastLine != null) {
						trackInfoShoutcastLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				final View trackInfoDescriptionHeading = mTrackInfoView.findViewById(R.id.description_heading);
				final View trackInfoDescriptionLine = mTrackInfoView.findViewById(R.id.description_line);
				textView = (TextView)mTrackInfoView.findViewById(R.id.description_text);
				if ((mTrackInfoDescription != null) && (mTrackInfoDescription.length() > 0)) {
					if (trackInfoDescriptionHeading != null) {
						trackInfoDescriptionHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoDescriptionLine != null) {
						trackInfoDescriptionLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(mTrackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)mTrackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollRunnable4(this, scrollView));
						}
					}
				}
				else {
					if (trackInfoDescriptionHeading != null) {
						trackInfoDescriptionHeading.setVisibility(View.GONE);
					}
					if (trackInfoDescriptionLine != null) {
						trackInfoDescriptionLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) {
			// Dialog 3 starts the fetch. A live stream uses StreamMetadataTask unless isNewStatus
			// rejects its URI, in which case empty metadata is reported at once. Assets are opened
			// from the playlist folder, and other items are fetched by URI. With no pending item,
			// an error runnable is posted.
			if (pendingItem != null) {
				final AudioItem item = pendingItem;
				final boolean isRemote = item.getType().isLiveStream();
				if (isRemote) {
					if (isNewStatus(item.getUri())) {
						pendingItem = item;
						final PlayerErrorListener listener =
								new PlayerErrorListener(this, item);
						final StreamMetadataTask htmlTask = new StreamMetadataTask(listener);
						trackInfoTask = htmlTask;
						htmlTask.execute(item.getUri());
					}
					else {
						final LoadedTrack track = LoadedTrack.empty();
						fetchTrackInfo(item, track);
					}
				}
				else {
					pendingItem = item;
					final TrackInfoCallback4 listener =
							new TrackInfoCallback4(this, item);
					if (item.isAsset()) {
						final RemoteTrackInfoTask metadataTask = new RemoteTrackInfoTask(listener);
						trackInfoTask = metadataTask;
						try {
							final String file = item.getUri();
							final String folder = (playlist != null) ? playlist.getFolder() : null;
							final String fileName;
							// The asset path is folder/file, or just the file when the folder is
							// null or empty. Example: folder a and file b.mp3 open a/b.mp3.
							if ((folder == null) || "".equals(folder)) {
								fileName = file;
							}
							else {
								fileName = folder + "/" + file;
							}
							final AssetFileDescriptor assetFd = getAssets().openFd(fileName);
							metadataTask.execute(assetFd);
						}
						catch (final IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
							if (uiHandler != null) {
								final PlayerTrackRunnable r =
										new PlayerTrackRunnable(this, item);
								uiHandler.post(r);
							}
						}
					}
					else {
						final RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(listener);
						trackInfoTask = remoteTask;
						remoteTask.execute(item.getUri());
					}
				}
			}
			else {
				if (uiHandler != null) {
					final TrackInfoErrorRunnable4 r = new TrackInfoErrorRunnable4(this);
					uiHandler.post(r);
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Each time the menu opens, ticks the submenu entries that match the saved modes; unknown
		// repeat modes tick off.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			final SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				final PlaylistMode playlistMode = getPlaylistMode();
				final int resId = (playlistMode == PlaylistMode.SEQUENTIAL) ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				item = submenu.findItem(resId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			final SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				final RepeatMode repeatMode = getRepeatMode();
				int resourceId;
				switch (repeatMode) {
					case OFF:
						resourceId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						resourceId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						resourceId = R.id.repeat_mode_all;
						break;
					default:
						resourceId = R.id.repeat_mode_off;
						break;
				}
				item = submenu.findItem(resourceId);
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
		// Only expandable playlists react. An EXPANDED status starts a new expansion, and SAVED
		// starts a load with a one-day max age.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			final PlaylistStatus status = Audio143105_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restore list state
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		// Stores the dialog fields, progress flags and title so onCreate can rebuild them.
		super.onSaveInstanceState(savedInstanceState);
		// Save list state
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (pendingItem != null) {
			final AudioItem item = pendingItem;
			savedInstanceState.putParcelable("GettingTrackInfo", item);
		}
		savedInstanceState.putString("LastBad7Html", mLastBad7Html);
		savedInstanceState.putBoolean("ShowingTrackInfo", mShowingTrackInfo);
		// The scroll offset is read only while the info dialog is shown. Otherwise it is not
		// saved, and onCreate reads 0.
		if (mShowingTrackInfo && (mTrackInfoView != null)) {
			final View view = mTrackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				mTrackInfoScrollY = view.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", mTrackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", mTrackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", mTrackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", mTrackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", mTrackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", mTrackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", mTrackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		// Connect to the music player service
		if (!serviceBound) {
			if (bindRequested == false) {
				bindRequested = true;
				final Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.audio.action.START",
						null, this, AudioService.class);
				intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
		// onStop nulls each receiver, so every start registers fresh ones, once each.
		if (audioServiceReceiver == null) {
			final IntentFilter filter =
					new IntentFilter("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio143105$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio143105$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.CyleRia.AghaniNansyAjram.Audio143105.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143105.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143105.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143105.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143105.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio143105$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		// Update the Seek Bar
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves an expandable playlist unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio143105_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}

		// bindCacheService bound the cache service and registered its receiver.
		if (serviceReady) {
			unbindService(secondaryServiceConnection);
			serviceReady = false;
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
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// The cached views are dropped so the next start looks them up again. The spinner is
		// hidden, which also clears any deferred request.
		trackTitleView = null;
		seekBar = null;
		hideProgressIndicator();
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService audioServiceLocal = audioService;
	}

	// Used by the connections, listeners and tasks

	// A fixed setting; the connections hand it to the service as its resume setting.
	static boolean isEnabled() {
		return enabled;
	}

	void hideProgress() {
		// Only clears pendingItem.
		clearPendingItem(this);
	}

	void showTrackInfoDialog() {
		// Only clears trackInfoTask.
		clearTrackInfoTask(this);
	}

	// A new track info dialog starts at the top.
	void setTrackInfoTitle() {
		resetTrackInfoScroll(this);
	}

	/**
	 * True when the URI's file exists in the cache; see isTrackCached.
	 */
	boolean isNotOnFreeList(final String uri) {
		return isTrackCached(this, uri);
	}

	/**
	 * The last step of connecting to the audio service: binds the cache service, registers its
	 * receiver, and starts the task that brings the items' cache states in line with the player.
	 */
	void bindCacheService() {
		// Skipped while serviceReady says the cache service is already bound.
		if (!serviceReady) {
			bindService(new Intent(this, AudioCacheService.class), secondaryServiceConnection,
					BIND_AUTO_CREATE);
		}
		if (cacheReceiver == null) {
			final IntentFilter filter = new IntentFilter();
			// One receiver covers all nine AudioCache broadcast actions.
			for (final String action : new String[] { "CANCELLED", "ERROR", "SAVED", "LOADED",
					"STATUS_CHANGE", "DELETED", "DOWNLOADED", "DOWNLOADING", "ALREADY_IN_CACHE" }) {
				filter.addAction("com.CyleRia.AghaniNansyAjram.AudioCache.broadcast." + action);
			}
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Audio143105$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, filter);
		}
		// Any earlier task is cancelled so only one runs; onStop also cancels it.
		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
		}
		playlistLoadTask = new CacheRefreshTask4();
		playlistLoadTask.activity = this;
		playlistLoadTask.execute();
	}

}
