/*
 * Shows a playlist of audio tracks as a list with player controls, and drives playback through a
 * bound AudioService by sending it start-service intents for play, pause, stop, next and previous.
 * The playlist is either built directly from string-array resources or, when Playlist.isExpandable
 * says so, loaded or expanded by Audio143094_PlaylistManager, whose broadcasts the playlist
 * receiver turns back into mPlaylist. onStart binds the service and registers three receivers;
 * onStop unbinds, unregisters and drops cached view references, which is why views are looked up
 * lazily. Shuffle and repeat modes live in a private preferences file and are mirrored into both
 * the local playlist and the service's playlist. Long-pressing a list item offers ringtone,
 * sharing, track info and cache actions.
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

public class Audio143094 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Keys used for instance state and for the activity's own preferences; the list index and top
	 * are written by saveListPosition and read back by updateListAdapter.
	 */
	private static final String PLAYER_STATE_KEY = "playerState";
	private static final String LIST_INDEX_KEY = "listIndex";
	private static final String LIST_TOP_KEY = "listTop";
	private static final String CURRENT_TRACK_KEY = "currentTrack";
	private static final String LIST_STATE_KEY = "listState";
	private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
	private static final String START_PROGRESS_KEY = "StartProgressWhenActionReady";
	private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
	private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
	private static final String STATUS_TEXT_KEY = "StatusText";
	/**
	 * History file handed to the ShareActionProvider in onCreateOptionsMenu.
	 */
	private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";
	/**
	 * Name of the preferences file that holds the shuffle and repeat modes, shared by the getters
	 * and setters of both modes.
	 */
	private static final String Audio143094_PREFS_FILENAME = "com.CyleRia.AghaniNansyAjram.AudioActivity";
	private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
	private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
	/**
	 * Name given to every playlist this activity builds, whether from resources in onCreate or as
	 * the empty shell that expandPlaylist hands to the playlist manager.
	 */
	private static final String Audio143094_PLAYLIST_KEY = "Audio143094/playlist_606234_499528_143094";
	/**
	 * Dialog ids passed to showDialog and dispatched in onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int PROGRESS_DIALOG = 3;
	/**
	 * Context menu group ids; the group selects the action in onContextItemSelected, while each
	 * item's id carries the list position it was opened on.
	 */
	private static final int ITEM_GROUP_SET_RINGTONE = 1;
	private static final int ITEM_GROUP_SET_NOTIFICATION_SOUND = 2;
	private static final int ITEM_GROUP_SET_ALARM_SOUND = 3;
	private static final int ITEM_GROUP_SHARE = 4;
	private static final int ITEM_GROUP_TRACK_INFO = 6;
	private static final int ITEM_GROUP_DOWNLOAD_NOW = 11;
	private static final int ITEM_GROUP_DOWNLOAD_LATER = 12;
	private static final int ITEM_GROUP_STOP_DOWNLOAD = 13;
	private static final int ITEM_GROUP_PLAY = 14;
	private static final int ITEM_GROUP_RESUME = 15;
	private static final int ITEM_GROUP_PAUSE = 16;
	private static final int ITEM_GROUP_STOP = 17;
	private static final int ITEM_GROUP_REWIND = 18;
	private static final int ITEM_GROUP_DELETE_FILE = 19;
	/**
	 * Returned by isInitialized; nothing in this class changes it.
	 */
	private static boolean sInitialized = true;
	/**
	 * Asked in onCreate whether the action bar's home button acts as up.
	 */
	private static HomeUpHelper sHelper = new HomeUpHelper();
	private Audio143094$PlaylistManagerReceiver playlistReceiver;
	// The theme we're currently theming for
	int mCurrentTheme = -1;
	/**
	 * Started by bindCacheService and cancelled in onStop or before bindCacheService starts a
	 * replacement.
	 */
	private MetadataTask mMetadataTask;
	/**
	 * Inflated when the track info dialog is first created and filled on each onPrepareDialog.
	 */
	private View mTrackInfoView;
	/**
	 * Scroll offset of the track info dialog, saved in onSaveInstanceState and restored in
	 * onCreate.
	 */
	int mTrackInfoScrollY;
	/**
	 * The track info strings are filled by setTrackInfo, survive recreation through the instance
	 * state, and onPrepareDialog hides each row whose string is null or empty.
	 */
	String mTrackInfoTitle;
	String mTrackInfoAlbum;
	String mTrackInfoArtist;
	String mTrackInfoYear;
	String mTrackInfoShoutcast;
	String mTrackInfoDescription;
	/**
	 * Item whose info is being fetched; set before the progress dialog is shown and cleared by
	 * fetchTrackInfo or on a fetch error. A non-null value is saved, so a recreated activity
	 * restarts the fetch with any saved playlist age.
	 */
	AudioItem mGettingTrackInfo;
	/**
	 * The running info task, cancelled in onDestroy.
	 */
	TrackInfoTask mTrackInfoTask;
	/**
	 * Compared with a live stream's URI by hasNewHtml and kept across recreation under the
	 * "LastBad7Html" key.
	 */
	volatile String mLastBad7Html;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType mStreamPref = PlayerType.STREAM;
	/**
	 * One reused toast, so a new message replaces the text of the shown one instead of queuing
	 * behind it.
	 */
	private Toast mEmptyToast = null;
	/**
	 * Whether the track resources describe a playlist the manager must load or expand; it decides
	 * whether onRestart reloads and onStop saves.
	 */
	private boolean mPlaylistIsExpandable;
	/**
	 * True only for a fresh creation; updateListAdapter consumes it once to start the first track.
	 */
	boolean mNeedInitialTrackSelection;
	private boolean mActivityIsRestarting;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume.
	 */
	private Parcelable mListState;
	/**
	 * The refresh menu item, null before the options menu is built or when the item was removed.
	 */
	private MenuItem mRefreshAction;
	/**
	 * Records a progress request made before the refresh item existed, so onCreateOptionsMenu can
	 * apply it.
	 */
	private boolean mStartProgressWhenActionReady;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh item; set when the playlist is expandable.
	 */
	private boolean mNeedRefreshAction;
	/**
	 * Whether the track info dialog was showing, saved across recreation.
	 */
	boolean mShowingTrackInfo;
	// Offset added to list positions to get playlist indexes
	private int mPositionOffset;
	/**
	 * Last text passed to setTrackTitle; the receivers compare it with the no_track string, and it
	 * is saved across recreation.
	 */
	String mStatusText;

	/**
	 * Posted on the seek bar by refreshPlaybackUi one second after playback is seen.
	 */
	Runnable mSeekUpdater = new AltProgressUpdateTask(this);
	/**
	 * The view fields below are looked up on first use because onStop nulls some of them.
	 */
	private TextView mTimeTotal;
	TextView mTimeCurrent;
	SeekBar mSeekBar;
	private TextView mTrackTitle;
	private ImageView mBackgroundImage;
	private ImageButton mPlayButton;
	private ImageButton mPauseButton;
	RemoteTrackInfoTask mTask2;
	/**
	 * The list's playlist; the playlist receiver replaces it after a load or an expansion.
	 */
	Playlist mPlaylist;
	/**
	 * The bound audio service or null; callers check it, and isPlayingPlaylist requires it to be
	 * non-null.
	 */
	AudioService mMusicService;
	private Audio143094$AudioServiceReceiver mBroadcastReceiver;
	/**
	 * True while the player service is bound; onStop unbinds only in that case.
	 */
	boolean mServiceActive = false;
	/**
	 * Keeps onStart from binding again while an earlier bind request is still pending; onStop
	 * clears it after unbinding.
	 */
	private boolean mBindRequested = false;
	// If true, the matching context menu item is offered
	private boolean mRingtoneEnabled = true;
	/**
	 * Like the ringtone flag, nothing in this class changes the notification, alarm or sharing
	 * flag from true.
	 */
	private boolean mNotificationEnabled = true;
	private boolean mAlarmEnabled = true;
	private boolean mSharingEnabled = true;
	// If true, the share item stays in the options menu
	private boolean mShareActionEnabled = true;
	boolean mShowMessages = false;
	/**
	 * Created with the activity, so runnables posted through it run on the thread that constructed
	 * the activity.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Display rotation captured in onCreate.
	 */
	private int mRotation = -1;
	private ServiceConnection mConnection = new AltPlayerServiceConnection(this);
	private ServiceConnection mCacheConnection = new AltCacheServiceConnection(
			this);
	/**
	 * Started while paused and stopped in the other states; each run of its task toggles
	 * pendingRefresh.
	 */
	LoadingIndicator mLoadingIndicator = new LoadingIndicator(
			new AltVisibilityToggleTask(this));
	private Audio143094$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * onStop unbinds the cache connection only when this is true.
	 */
	boolean cacheBound;
	/**
	 * Bound cache service or null; the cache actions send intents to AudioCacheService instead
	 * when it is null.
	 */
	AudioCacheService mCacheService;

	// Flipped by AltVisibilityToggleTask on each run, so the current time blinks while paused
	boolean pendingRefresh;
	/**
	 * Created and registered by bindCacheService, unregistered in onStop.
	 */
	private Audio143094$AudioCacheServiceReceiver cacheReceiver;

	/**
	 * Builds the text for sharing one item, wrapped in the listening_to string. The title comes
	 * first, followed by any artist, album and genre in parentheses and the URI when the item
	 * allows sharing it; an item without a title is described by its URI alone, and a null item by
	 * an empty description.
	 */
	private String getTrackDescription(AudioItem item) {
		String trackDescription = "";
		if (item != null) {
			trackDescription = item.getTitle();
			if (trackDescription != null && trackDescription.length() > 0) {
				// Build up description from extra track info, if any
				boolean hasArtist = false;
				boolean hasAlbum = false;
				boolean hasGenre = false;
				String artist = item.getArtist();
				if (artist != null && artist.length() > 0) {
					hasArtist = true;
				}
				String album = item.getAlbum();
				if (album != null && album.length() > 0) {
					hasAlbum = true;
				}
				String genre = item.getGenre();
				if (genre != null && genre.length() > 0) {
					hasGenre = true;
				}
				// Parentheses appear only when at least one extra is non-empty; for example artist
				// "A", no album and genre "Pop" give "Song (A, Pop)".
				if (hasArtist || hasAlbum || hasGenre) {
					trackDescription += " (";
					if (hasArtist) {
						trackDescription += artist;
						if (hasAlbum) {
							trackDescription += ", " + album;
						}
						if (hasGenre) {
							trackDescription += ", " + genre;
						}
					} else if (hasAlbum) {
						trackDescription += album;
						if (hasGenre) {
							trackDescription += ", " + genre;
						}
					} else if (hasGenre) {
						trackDescription += genre;
					}
					trackDescription += ")";
				}
				// An item that shares its URI gets it after a space, as in "Song (A) http…"; this
				// step is skipped when the URI already served as the title.
				if (item.shouldShareUri()) {
					if (trackDescription.length() > 0) {
						// Add separator between title and URL
						trackDescription += " ";
					}
					trackDescription += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri == null || uri.length() <= 0) {
					// Neither the title nor the URL is present
					trackDescription = "";
				} else {
					// Use the URL as the title
					trackDescription = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, trackDescription);
	}

	/**
	 * Asks SetRingtoneService to install the item at a playlist position as the ringtone,
	 * notification or alarm sound of the given type. Each failed check shows its own toast:
	 * storage not mounted, no playlist, invalid position, live stream, or a ringtone request on a
	 * device without telephony. Notification and alarm sounds pass the telephony check. The
	 * outcome comes back as broadcasts to SetRingtoneReceiver.
	 */
	private void setAsSound(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			final Playlist playlist = mPlaylist;
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					// Make sure it's not a live stream
					if (!item.getType().isLiveStream()) {
						// Make sure we have telephony if selecting a ringtone
						if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast toast = Toast
									.makeText(
											this,
											R.string.unable_to_set_ringtone_on_wifi,
											Toast.LENGTH_LONG);
							toast.show();
						} else {
							// Start a service to set the item as a sound
							final Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_ITEM", item);
							// The playlist folder is sent with the item, presumably so the service
							// can locate the item's file.
							intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_TYPE",
									type);
							startService(intent);
						}
					} else {
						Toast toast = Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(type)),
								Toast.LENGTH_LONG);
						toast.show();
					}
				} else {
					Toast toast = Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				// No playlist
				Toast toast = Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			// SD card not mounted
			Toast toast = Toast.makeText(this, getString(
					R.string.unable_to_set_no_external_storage,
					getSoundTypeName(type)), Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, subject to the given maximum age.
	 * Its PLAYLIST_LOADED broadcast installs the playlist, and PLAYLIST_NOT_LOADED makes the
	 * receiver call expandPlaylist.
	 */
	private void loadPlaylistIfStale(long maxAgeMillis) {
		final Intent intent = new Intent(
				"com.CyleRia.AghaniNansyAjram.Audio143094.PlaylistManager.action.LOAD", null, this,
				Audio143094_PlaylistManager.class);
		// Read in the local playlist
		intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143094"
				+ "_playlist.json");
		intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Shows mPlaylist in the list, creating the adapter on the first call and swapping the
	 * playlist afterwards. It then restores the scroll position saved by saveListPosition. On a
	 * fresh creation it starts track 0 when the service is idle or is active on another playlist.
	 * A null list view makes the whole call a no-op.
	 */
	void updateListAdapter(ListView lv) {
		if (lv != null) {
			final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			final Playlist playlist = mPlaylist;
			if (adapter == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio143094));
			} else {
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Restore index and top position
				int index = prefs.getInt(LIST_INDEX_KEY, 0);
				int top = prefs.getInt(LIST_TOP_KEY, 0);
				// Row index and pixel offset are applied together; for example (7, -20) puts row 7
				// at the top, scrolled up by 20 pixels.
				getListView().setSelectionFromTop(index, top);
			}
			// The flag is cleared only when both a playlist and a service are present, so a call
			// made before the service connects leaves the initial selection for a later call.
			if (mNeedInitialTrackSelection && playlist != null
					&& mMusicService != null) {
				// First time shown: play first track
				boolean isPlaying = playlist
						.isSamePlaylist(mMusicService.getPlaylist());
				if (mMusicService.isIdle()) {
					playTrackAt(0);
				} else if (mMusicService.isActive() && !isPlaying) {
					// Another playlist is active; start this one
					playTrackAt(0);
				}
				mNeedInitialTrackSelection = false;
			}
		}
	}

	/**
	 * Fills the track info fields for the dialog. A non-empty loaded track adds the stream title
	 * after two line separators and builds the online status and listener lines; otherwise only
	 * the item title is kept. Artist, album and year are always blanked, so onPrepareDialog hides
	 * those rows.
	 */
	void setTrackInfo(AudioItem item, LoadedTrack loadedTrack) {
		// The comparison is by reference against LoadedTrack.empty(), the value onPrepareDialog
		// passes when it skips a fetch.
		if (loadedTrack != null && loadedTrack != LoadedTrack.empty()) {
			String separator = System.getProperty("line.separator");
			if (loadedTrack.getStreamTitle().length() > 0) {
				mTrackInfoTitle = item.getTitle() + separator + separator
						+ loadedTrack.getStreamTitle();
			} else {
				mTrackInfoTitle = item.getTitle();
			}
			// Stream status lines for the info dialog
			mTrackInfoShoutcast = new StringBuilder()
					.append(loadedTrack.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							loadedTrack.getCurrentListeners(),
							loadedTrack.getUniqueListeners()))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners,
							loadedTrack.getPeakListeners()))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners,
							loadedTrack.getMaxListeners()))
					.append(separator)
					.append(getString(R.string.metadata_bitrate,
							loadedTrack.getBitrate()))
					.toString();
		} else {
			mTrackInfoTitle = item.getTitle();
			mTrackInfoShoutcast = "";
		}
		mTrackInfoArtist = "";
		mTrackInfoAlbum = "";
		mTrackInfoYear = "";
		mTrackInfoDescription = item.getDescription();
	}

	/**
	 * Completion point for a track info fetch: it clears the task and the pending item, then posts
	 * a ShowItemRunnable for the item and its loaded data instead of touching the dialogs
	 * directly.
	 */
	void fetchTrackInfo(final AudioItem item,
			final LoadedTrack loadedTrack) {
		mTrackInfoTask = null;
		// done getting track info
		mGettingTrackInfo = null;
		if (mHandler != null) {
			mHandler.post(new ShowItemRunnable(this, item, loadedTrack));
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at the
	 * path the service maps that URI to.
	 */
	boolean isCached(String uri) {
		return mCacheService != null && uri != null && uri.length() > 0
				&& new File(mCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Copies the service's playback status into a newly loaded or expanded playlist, then hands
	 * that playlist to the service. When the service's playlist differs but has the same identity,
	 * the current index moves over. The service's index is kept when its item there still matches
	 * the service's current item; otherwise the current item is searched for in the new playlist,
	 * first as an item and then by URI. For example, with no current index and the current item at
	 * position 5 of the new list, the new list's index becomes 5.
	 */
	void copyServicePlaylistStatus(Playlist playlist) {
		if (mMusicService != null && playlist != null) {
			Playlist servicePlaylist = mMusicService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				if (!servicePlaylist.isEqualTo(mPlaylist)) {
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						// A playlist with another identity is neither updated nor handed to the
						// service.
						return;
					}
					// Find the service's current track in the new playlist
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(index),
									mMusicService.getCurrentItem())) {
						AudioItem item = mMusicService.getCurrentItem();
						if (item != null) {
							index = playlist.indexOf(item);
							if (index == -1) {
								index = playlist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// The player state is copied whenever the service holds any playlist, even an
				// equal one.
				playlist.setPlayerState(mMusicService.getState());
			}
			// Also reached when the service holds no playlist, which gives it this one.
			mMusicService.setPlaylist(playlist);
			mMusicService.notifyPlaylistChanged();
		}
	}

	/**
	 * Shows the shuffle-on icon only for SHUFFLE and the off icon for any other mode; a layout
	 * without the indicator skips the update.
	 */
	void updateShuffleIndicator(PlaylistMode mode) {
		final ImageView button = (ImageView) findViewById(R.id.indicator_shuffle);
		if (button != null) {
			switch (mode) {
			case SEQUENTIAL:
				// Set icon to shuffle off
				button.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				// Set icon to shuffle on
				button.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				// Treat as sequential
				button.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies a playlist mode to the local playlist and to the service's playlist, updates the
	 * indicator, persists the mode and shows the optional toast. Choosing SHUFFLE reshuffles the
	 * local list.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {
		Playlist playlist = mPlaylist;
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		playlist = null;
		if (mMusicService != null) {
			playlist = mMusicService.getPlaylist();
		}
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				Playlist myPlaylist = mPlaylist;
				// A service playlist that already has the local playlist's new order is not
				// shuffled again, so the two stay in the same order; otherwise the service's
				// playlist is shuffled on its own.
				if (myPlaylist == null || (!playlist.hasSameOrder(myPlaylist))) {
					playlist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		// Save the mode in shared preferences
		SharedPreferences prefs = getSharedPreferences(
				Audio143094_PREFS_FILENAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE_KEY, mode.name());
				// commit writes synchronously, so getPlaylistMode sees the new mode right away.
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Picks one of three repeat icons; any value without its own case shows the off icon.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
		final ImageView button = (ImageView) findViewById(R.id.indicator_repeat);
		if (button != null) {
			switch (mode) {
			case OFF:
				// Set icon to repeat off
				button.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				// Set icon to repeat one
				button.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				// Set icon to repeat all
				button.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				// Treat as off
				button.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Unlike the playlist mode, the repeat mode is set on the service itself as well as on the
	 * local playlist, then shown, persisted and announced.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if (mMusicService != null) {
			mMusicService.setRepeatMode(mode);
		}
		Playlist playlist = mPlaylist;
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		// Save the mode in shared preferences
		SharedPreferences prefs = getSharedPreferences(
				Audio143094_PREFS_FILENAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE_KEY, mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Exactly one of the play and pause buttons is visible. Pause shows only when playback is
	 * reported and the service holds this activity's playlist, so playback of another playlist
	 * still shows play.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean isPlayingPlaylist = false;
		if (playing && isPlayingPlaylist()) {
			isPlayingPlaylist = true;
		}
		if (mPlayButton == null) {
			mPlayButton = (ImageButton) findViewById(R.id.play);
		}
		if (mPlayButton != null) {
			if (isPlayingPlaylist) {
				mPlayButton.setVisibility(View.GONE);
			} else {
				mPlayButton.setVisibility(View.VISIBLE);
			}
		}
		if (mPauseButton == null) {
			mPauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (mPauseButton != null) {
			if (isPlayingPlaylist) {
				mPauseButton.setVisibility(View.VISIBLE);
			} else {
				mPauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True for a non-null value that differs from mLastBad7Html; null always gives false, and the
	 * stored value is not updated here.
	 */
	boolean hasNewHtml(String html) {
		boolean result = false;
		if (html != null && !html.equals(mLastBad7Html)) {
			result = true;
		}
		return result;
	}

	/**
	 * Starts playback at a list position. It sets the index on the local playlist, hands the
	 * playlist to the service with resume disabled, and sends the play action with the index. When
	 * the adapter has no item at that position, or no service is bound, nothing is sent.
	 */
	void playTrackAt(int position) {
		// Select the track
		Playlist playlist = mPlaylist;
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		final AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			// Start playing the selected track
			if (mMusicService != null) {
				mMusicService.setPlaylist(playlist);
				mMusicService.notifyPlaylistChanged();
				mMusicService.setResumeEnabled(false);
				Intent playIntent = new Intent(mMusicService.getPlayAction(),
						null, this, mMusicService.getClass());
				playIntent.putExtra(
						"com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", position);
				startService(playIntent);
				// Dropping the title view forces refreshPlaybackUi to fetch the now-playing text
				// again, since it only sets the title while this reference is null.
				mTrackTitle = null;
				if (!mServiceActive) {
					// Bind to the audio service now
					mBindRequested = true;
					// Binding with the same play intent lets the connection complete before the UI
					// is refreshed; once bound, the UI is refreshed directly.
					bindService(playIntent, mConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					// Show the playback UI
					refreshPlaybackUi();
				}
			}
		}
	}

	private void showToast(String toastText) {
		if (toastText != null && toastText.length() > 0) {
			if (mEmptyToast == null) {
				mEmptyToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (mEmptyToast != null) {
				mEmptyToast.setText(toastText);
				mEmptyToast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to their display names; any other value throws, so
	 * callers pass only those constants.
	 */
	private String getSoundTypeName(int type) {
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

	private void setTimeTotal(String total) {
		if (mTimeTotal == null) {
			mTimeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (mTimeTotal != null) {
			mTimeTotal.setText(total);
		}
	}

	final void setTimeCurrent(String current) {
		if (mTimeCurrent == null) {
			mTimeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (mTimeCurrent != null) {
			mTimeCurrent.setText(current);
		}
	}

	/**
	 * Starts an expansion of the playlist from the track resources. It builds an empty playlist
	 * with this activity's name and current modes and installs it as the manager's current
	 * playlist. It then sends EXPAND with the resource array ids and the file name, asking the
	 * manager to save afterwards, and shows the refresh progress. The PLAYLIST_EXPANDED broadcast
	 * later installs the result through the playlist receiver.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent(
				"com.CyleRia.AghaniNansyAjram.Audio143094.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio143094_PlaylistManager.class);
		final Playlist playlist = new PlaylistBuilder(this)
				.setName(Audio143094_PLAYLIST_KEY)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setActivityName(this.getClass().getName())
				.build();
		if (playlist != null) {
			// The intent carries only resource ids and the file name; the playlist itself reaches
			// the manager through this static setter.
			Audio143094_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio143094_track_files);
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio143094_track_titles);
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio143094_track_descriptions);
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio143094_track_types);
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143094"
					+ "_playlist.json");
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast toast = Toast.makeText(this,
					R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
			toast.show();
			// We can still show the playlist, just without expansion
			updateListAdapter(getListView());
		}
	}

	/**
	 * The title view is looked up again after onStop or playTrackAt clear it.
	 */
	final void setTrackTitle(String trackTitle) {
		// Save the track name so it persists while
		// showing other panels
		mStatusText = trackTitle;
		if (mTrackTitle == null) {
			mTrackTitle = (TextView) findViewById(R.id.track_title);
		}
		if (mTrackTitle != null) {
			mTrackTitle.setText(trackTitle);
		}
	}

	/**
	 * Reads the repeat mode from the preferences file, defaulting to OFF. valueOf returns a
	 * constant or throws, so the fallback below runs only if getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences(
				Audio143094_PREFS_FILENAME, MODE_PRIVATE);
		if (prefs != null) {
			String repeatModeDefault = RepeatMode.OFF.name();
			mode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE_KEY,
					repeatModeDefault));
		}
		if (mode == null) {
			// Copy the mode from the playlist or the audio service
			if (mPlaylist != null) {
				mode = mPlaylist.getRepeatMode();
			} else if (mMusicService != null) {
				mode = mMusicService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Same scheme as getRepeatMode, with SEQUENTIAL as the default stored name and the same
	 * fallback order.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences(
				Audio143094_PREFS_FILENAME, MODE_PRIVATE);
		if (prefs != null) {
			String defaultMode = PlaylistMode.SEQUENTIAL.name();
			mode = PlaylistMode.valueOf(prefs.getString(PLAYLIST_MODE_KEY,
					defaultMode));
		}
		if (mode == null) {
			// Use the mode that's in force
			if (mPlaylist != null) {
				mode = mPlaylist.getPlaylistMode();
			} else if (mMusicService != null) {
				mode = mMusicService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and how far its top is scrolled, in pixels, in the activity's
	 * own preferences, for updateListAdapter to restore. An empty list stores top 0.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		// Save the position to preferences
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(LIST_INDEX_KEY, index);
				editor.putInt(LIST_TOP_KEY, top);
				// The player state and current index are saved alongside, only when a playlist
				// exists.
				if (mPlaylist != null) {
					// Save the state
					editor.putString(PLAYER_STATE_KEY, mPlaylist
							.getPlayerState().name());
					editor.putInt(CURRENT_TRACK_KEY, mPlaylist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Compares playlist identity with isSamePlaylist rather than equality, so an expanded copy of
	 * the same playlist still counts.
	 */
	final boolean isPlayingPlaylist() {
		boolean result = false;
		if (mMusicService != null && mPlaylist != null) {
			Playlist playlist = mMusicService.getPlaylist();
			result = mPlaylist.isSamePlaylist(playlist);
		}
		return result;
	}

	/**
	 * Reports telephony unless the manager exists and reports no phone type; a missing
	 * TelephonyManager counts as telephony.
	 */
	private boolean hasTelephony() {
		boolean result = true;
		final TelephonyManager tm = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		if (tm != null) {
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Builds the share intent. A prepared service contributes its now-playing text, which may
	 * belong to another playlist, and its current item's URI when sharable. Otherwise the local
	 * playlist's current item is described. With nothing to describe, the app title fills the
	 * listening_to string.
	 */
	private Intent buildShareIntent() {
		String trackDescription = "";
		if (mMusicService != null && mMusicService.isPrepared()) {
			String trackTitle = mMusicService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				trackDescription += getString(R.string.listening_to,
						trackTitle);
			}
			AudioItem item = mMusicService.getCurrentItem();
			boolean hasUri = (item != null && item.shouldShareUri());
			if (hasUri) {
				if (trackDescription.length() > 0) {
					// Append separator
					trackDescription += " ";
				}
				trackDescription += item.getUri();
			}
		} else {
			// No current track in the service; use the playlist's current item
			final Playlist playlist = mPlaylist;
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				final AudioItem item = playlist.getCurrentItem();
				trackDescription = getTrackDescription(item);
			}
		}
		if (trackDescription.length() == 0) {
			// Nothing to describe; fall back to the share subject
			trackDescription = getString(R.string.listening_to,
					MenuHelper.getAppTitle(this, mCurrentTheme));
		}
		// Share the metadata
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackDescription);
		return shareIntent;
	}

	/**
	 * Until the options menu supplies the refresh item, the request is only remembered;
	 * onCreateOptionsMenu replays it.
	 */
	private void showRefreshProgress() {
		if (mRefreshAction != null) {
			mRefreshAction
					.setActionView(R.layout.actionbar_indeterminate_progress);
			mStartProgressWhenActionReady = false;
		} else {
			mStartProgressWhenActionReady = true;
		}
	}

	/**
	 * Clears both the progress view and any pending request, so a later menu rebuild shows no
	 * progress.
	 */
	final void hideRefreshProgress() {
		if (mRefreshAction != null) {
			mRefreshAction.setActionView(null);
		}
		mStartProgressWhenActionReady = false;
	}

	/**
	 * Re-syncs the seek bar and time texts with the service, looking the bar up each time because
	 * onStop drops it. The bar is enabled only while the service holds this playlist. A prepared
	 * player sets the bar's maximum to the duration and the progress to the position, with -1
	 * shown as "0:00". The seek updater is posted only while playing, and a new SeekBarListener is
	 * installed on every call.
	 */
	final void refreshPlaybackUi() {
		// Update the seek bar
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		if (mSeekBar != null) {
			if (mMusicService != null && isPlayingPlaylist()) {
				mSeekBar.setEnabled(true);
				if (mMusicService.isPrepared()) {
					mSeekBar.setMax(mMusicService.getDuration());
					if (mTrackTitle == null) {
						setTrackTitle(mMusicService.getNowPlayingText());
					}
					int position = mMusicService.getPosition();
					if (position != -1) {
						mSeekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
					} else {
						mSeekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int duration = mMusicService.getDuration();
					if (duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
					} else {
						setTimeTotal("0:00");
					}
					if (mMusicService.isPlaying()) {
						// Start seek updater
						mSeekBar.postDelayed(mSeekUpdater, 1000L);
					}
				} else {
					mSeekBar.setProgress(0);
				}
				mSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				updatePlayPauseButtons(mMusicService.isPlaying());
			} else {
				mSeekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The intent names only the file, so mPlaylist is installed as the manager's current playlist
	 * before the save starts.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143094.PlaylistManager.action.SAVE", null,
				this, Audio143094_PlaylistManager.class);
		// Update the local playlist
		intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143094"
				+ "_playlist.json");
		Audio143094_PlaylistManager.setCurrentPlaylist(mPlaylist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Handle back button
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Routes the control buttons. Play hands this playlist to the service and sends the play
	 * action with the current index, or 0 without a playlist. Pause and stop go to whatever the
	 * service plays. Previous and next go to the service only when it holds this playlist;
	 * otherwise they move the local selection and redraw. Shuffle toggles between two modes, and
	 * repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.play:
				if (mMusicService != null) {
					// Play takes over the service even when it was playing another playlist.
					mMusicService.setPlaylist(mPlaylist);
					mMusicService.notifyPlaylistChanged();
					final Intent intent = new Intent(
							mMusicService.getPlayAction(), null, this,
							mMusicService.getClass());
					int index = 0;
					if (mPlaylist != null) {
						index = mPlaylist.getCurrentIndex();
					}
					intent.putExtra(
							"com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX",
							index);
					intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
				break;
			case R.id.pause:
				if (mMusicService != null) {
					final Intent intent = new Intent(
							mMusicService.getPauseAction(), null, this,
							mMusicService.getClass());
					startService(intent);
				}
				break;
			case R.id.stop:
				if (mMusicService != null) {
					final Intent intent = new Intent(
							mMusicService.getStopAction(), null, this,
							mMusicService.getClass());
					startService(intent);
				}
				break;
			case R.id.prev:
				if (isPlayingPlaylist()) {
					// Pass the event to the audio service
					final Intent intent = new Intent(
							mMusicService.getPreviousAction(), null, this,
							mMusicService.getClass());
					startService(intent);
				} else {
					Playlist playlist = mPlaylist;
					// Tell the local playlist
					if (playlist != null) {
						playlist.previous();
						// Update the UI
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast toast = Toast.makeText(this,
								R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();
					}
				}
				break;
			case R.id.next:
				if (isPlayingPlaylist()) {
					// Pass the event to the audio service
					final Intent intent = new Intent(
							mMusicService.getNextAction(), null, this,
							mMusicService.getClass());
					startService(intent);
				} else {
					Playlist playlist = mPlaylist;
					// Tell the local playlist
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						// Update the UI
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast toast = Toast.makeText(this,
								R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();
					}
				}
				break;
			case R.id.indicator_shuffle_box:
				PlaylistMode newMode = getPlaylistMode();
				String toastText = "";
				if (newMode == PlaylistMode.SEQUENTIAL) {
					newMode = PlaylistMode.SHUFFLE;
					toastText = getString(R.string.audio_shuffle_is_on);
				} else {
					newMode = PlaylistMode.SEQUENTIAL;
					toastText = getString(R.string.audio_shuffle_is_off);
				}
				setPlaylistMode(newMode, toastText);
				break;
			case R.id.indicator_repeat_box:
				RepeatMode newMode2 = getRepeatMode();
				String toastText2 = "";
				switch (newMode2) {
				case OFF:
					// Repeating current song
					newMode2 = RepeatMode.ONE_TRACK;
					toastText2 = getString(R.string.repeating_current_song);
					break;
				case ONE_TRACK:
					// Repeating all songs
					newMode2 = RepeatMode.ALL_TRACKS;
					toastText2 = getString(R.string.repeating_all_songs);
					break;
				case ALL_TRACKS:
					// Repeat is off
					newMode2 = RepeatMode.OFF;
					toastText2 = getString(R.string.repeat_is_off);
					break;
				}
				setRepeatMode(newMode2, toastText2);
				break;
			}
		}
	}

	/**
	 * Handles long-press menu items: the group id picks the action and the item id is the list
	 * position, shifted by the offset into a playlist index. Every known group reports the item
	 * handled, even when its flag is off or its checks fail; unknown groups and an id of -1 go to
	 * the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		final int position = item.getItemId();
		if (position != -1) {
			// Apply the list position offset
			int realPosition = position + mPositionOffset;
			switch (item.getGroupId()) {
			case ITEM_GROUP_SET_RINGTONE:
				if (mRingtoneEnabled) {
					setAsSound(realPosition, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case ITEM_GROUP_SET_NOTIFICATION_SOUND:
				if (mNotificationEnabled) {
					setAsSound(realPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case ITEM_GROUP_SET_ALARM_SOUND:
				if (mAlarmEnabled) {
					setAsSound(realPosition, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case ITEM_GROUP_SHARE:
				if (mSharingEnabled) {
					// Use an implicit intent to get an app to share the track
					// description
					Intent intent = null;
					final Playlist playlist = mPlaylist;
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(realPosition);
						if (item2 != null) {
							String trackDescription = getTrackDescription(item2);
							if (trackDescription.length() == 0) {
								// Nothing to describe; fall back to the share
								// subject
								trackDescription = getString(
										R.string.listening_to, MenuHelper.getAppTitle(this, mCurrentTheme));
							}
							// Share the metadata
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT,
									trackDescription);
						} else {
							Toast toast = Toast
									.makeText(
											this,
											R.string.error_could_not_get_selected_item,
											Toast.LENGTH_LONG);
							toast.show();
						}
					} else {
						// No playlist
						Toast toast = Toast.makeText(this,
								R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();
						intent = null;
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				handled = true;
				break;
			case ITEM_GROUP_TRACK_INFO:
				final Playlist playlist2 = mPlaylist;
				if (playlist2 != null) {
					final AudioItem item2 = playlist2.getItem(realPosition);
					if (item2 != null) {
						// The fetch starts in onPrepareDialog for the progress dialog, which reads
						// this item.
						mGettingTrackInfo = item2;
						showDialog(PROGRESS_DIALOG);
					}
				}
				handled = true;
				break;
			case ITEM_GROUP_PLAY:
				playTrackAt(realPosition);
				handled = true;
				break;
			case ITEM_GROUP_RESUME:
				playTrackAt(realPosition);
				handled = true;
				break;
			// Pause, stop and rewind act on the service only when it holds this playlist and the
			// chosen row is its current track.
			case ITEM_GROUP_PAUSE:
				if (mMusicService != null && mPlaylist != null) {
					boolean isPlaying = false;
					if (mPlaylist.isSamePlaylist(mMusicService.getPlaylist())) {
						isPlaying = true;
					}
					if (isPlaying && mPlaylist.isCurrentIndex(realPosition)) {
						mMusicService.notifyPlaylistChanged();
						mMusicService.setResumeEnabled(false);
						final Intent intent = new Intent(
								mMusicService.getPauseAction(), null, this,
								mMusicService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			case ITEM_GROUP_STOP:
				if (mMusicService != null && mPlaylist != null) {
					boolean isPlaying = false;
					if (mPlaylist.isSamePlaylist(mMusicService.getPlaylist())) {
						isPlaying = true;
					}
					if (isPlaying && mPlaylist.isCurrentIndex(realPosition)) {
						mMusicService.notifyPlaylistChanged();
						mMusicService.setResumeEnabled(false);
						final Intent intent = new Intent(
								mMusicService.getStopAction(), null, this,
								mMusicService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			case ITEM_GROUP_REWIND:
				if (mMusicService != null && mPlaylist != null) {
					boolean isPlaying = false;
					if (mPlaylist.isSamePlaylist(mMusicService.getPlaylist())) {
						isPlaying = true;
					}
					boolean changed = false;
					if (isPlaying && mPlaylist.isCurrentIndex(realPosition)) {
						mMusicService.notifyPlaylistChanged();
						mMusicService.setResumeEnabled(false);
						// Rewinding the current track seeks the player to the start and also
						// zeroes the cached progress; any other track only has its stored progress
						// reset, which needs the cache service.
						mMusicService.seekTo(0);
						if (mCacheService != null) {
							mCacheService.setProgress(mPlaylist.getUri(realPosition), 0);
						}
						changed = true;
					} else if (mCacheService != null) {
						// Reset the stored progress to 0
						mCacheService.setProgress(mPlaylist.getUri(realPosition), 0);
						changed = true;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			// The two download groups differ only in the autoplay flag. A bound cache service
			// downloads directly; otherwise the intent starts AudioCacheService. Items that cannot
			// be cached and live streams are skipped.
			case ITEM_GROUP_DOWNLOAD_NOW:
				if (mPlaylist != null) {
					final AudioItem item2 = mPlaylist.getItem(realPosition);
					if (item2 != null) {
						if (item2.isCacheable()
								&& !item2.getType().isLiveStream()) {
							// Cache the item in the background and play when
							// downloaded
							if (mCacheService != null) {
								// Service is already bound; download now
								mCacheService.download(item2.getUri(), false,
										true);
							} else {
								// Start downloading through the cache service
								final Intent intent = new Intent(
										"com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.CyleRia.AghaniNansyAjram.extra.FROM_URI",
										item2.getUri());
								intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY",
										true);
								startService(intent);
							}
						}
					}
				}
				handled = true;
				break;
			case ITEM_GROUP_DOWNLOAD_LATER:
				if (mPlaylist != null) {
					final AudioItem item2 = mPlaylist.getItem(realPosition);
					if (item2 != null) {
						if (item2.isCacheable()
								&& !item2.getType().isLiveStream()) {
							// Cache the item in the background
							if (mCacheService != null) {
								// Service is already bound; download now
								mCacheService.download(item2.getUri(), false,
										false);
							} else {
								// Start downloading through the cache service
								final Intent intent = new Intent(
										"com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.CyleRia.AghaniNansyAjram.extra.FROM_URI",
										item2.getUri());
								intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY",
										false);
								startService(intent);
							}
						}
					}
				}
				handled = true;
				break;
			// Cancelling needs the bound cache service; without it the item is left alone.
			case ITEM_GROUP_STOP_DOWNLOAD:
				if (mPlaylist != null && mCacheService != null) {
					final AudioItem item2 = mPlaylist.getItem(realPosition);
					if (item2 != null) {
						mCacheService.cancelDownload(item2.getUri());
					}
				}
				handled = true;
				break;
			case ITEM_GROUP_DELETE_FILE:
				if (mPlaylist != null) {
					final AudioItem item2 = mPlaylist.getItem(realPosition);
					if (item2 != null) {
						if (mCacheService != null) {
							// Service is already bound; delete the file now
							mCacheService.deleteCachedFile(item2.getUri());
						} else {
							// Delete the file through the cache service
							final Intent intent = new Intent(
									"com.CyleRia.AghaniNansyAjram.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI",
									item2.getUri());
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			}
		}
		if (handled) {
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Inflates the control bar, wires the buttons and theme, restores saved state, then decides
	 * where the playlist comes from. When the playlist manager is idle, an expandable playlist is
	 * loaded from the saved file and any other one is built from resources and shown at once.
	 * While the manager is busy, the activity waits for its broadcasts and only shows progress for
	 * an expansion. Finally it records the display rotation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			stub.setInflatedId(-1);
			View root = stub.inflate();
			if (root == null) {
				stub.setVisibility(View.GONE);
			} else {
				// Set the default track title color
				TextView title = (TextView) root.findViewById(R.id.track_title);
				if (title != null) {
					try {
						// A parse failure leaves the layout's color in place.
						title.setTextColor(ColorParser
								.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default color
					}
				}
			}
		}
		if (mPlayButton == null) {
			mPlayButton = (ImageButton) findViewById(R.id.play);
		}
		if (mPlayButton != null) {
			mPlayButton.setOnClickListener(this);
		}
		if (mPauseButton == null) {
			mPauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (mPauseButton != null) {
			mPauseButton.setOnClickListener(this);
		}
		final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		final View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		// Determine which theme to apply to the activity
		if (mCurrentTheme == -1) {
			mCurrentTheme = MenuHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, sHelper.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, actionBar, mCurrentTheme);
		}
		final ListView lv = getListView();
		registerForContextMenu(lv);

		mBackgroundImage = (ImageView) findViewById(R.id.background_image);
		if (mBackgroundImage != null) {
			// Load the background image
			ImageLoader
					.setImage(mBackgroundImage, getResources(),
							R.drawable.audio143094_background_image);
		}
		boolean needsInitialRefresh = false;
		if (savedInstanceState != null) {
			mShowingTrackInfo = savedInstanceState
					.getBoolean(SHOWING_TRACK_INFO_KEY);
			// A recreated activity that was showing, or still fetching, track info will accept a
			// saved playlist of any age.
			needsInitialRefresh = mShowingTrackInfo;
			mLastBad7Html = savedInstanceState.getString("LastBad7Html");
			mGettingTrackInfo = (AudioItem) savedInstanceState
					.getParcelable(GETTING_TRACK_INFO_KEY);
			if (mGettingTrackInfo != null) {
				// Track info was still being fetched
				needsInitialRefresh = true;
			}
			mTrackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
			mTrackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
			mTrackInfoArtist = savedInstanceState
					.getString(TRACK_INFO_ARTIST_KEY);
			mTrackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
			mTrackInfoShoutcast = savedInstanceState
					.getString(TRACK_INFO_SHOUTCAST_KEY);
			mTrackInfoDescription = savedInstanceState
					.getString(TRACK_INFO_DESCRIPTION_KEY);
			mTrackInfoScrollY = savedInstanceState.getInt(
					TRACK_INFO_SCROLL_Y_KEY, 0);
			mStatusText = savedInstanceState.getString(STATUS_TEXT_KEY);
			if (mStatusText != null) {
				setTrackTitle(mStatusText);
			}
			// Restore the state of the action bar
			mStartProgressWhenActionReady = savedInstanceState
					.getBoolean(START_PROGRESS_KEY);
			mNeedRefreshAction = savedInstanceState
					.getBoolean(NEED_REFRESH_ACTION_KEY);
			mPlaylistIsExpandable = savedInstanceState
					.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
		}
		// Only a fresh creation lets updateListAdapter start the first track automatically; a
		// recreation keeps the current playback.
		mNeedInitialTrackSelection = (savedInstanceState == null);
		if (!Audio143094_PlaylistManager.isLoadingOrExpanding(this)) {
			// Check whether the playlist is expandable again
			mPlaylistIsExpandable = Playlist.isExpandable(this,
					R.array.Audio143094_track_types,
					R.array.Audio143094_track_files);
			if (mPlaylistIsExpandable) {
				mNeedRefreshAction = true;
				// 86400000 ms is 24 × 60 × 60 × 1000, one day.
				long maxAgeMillis = 86400000L;
				if (needsInitialRefresh) {
					// Accept a saved playlist of any age
					maxAgeMillis = 0L;
				}
				// Ask the playlist manager to load the saved playlist
				loadPlaylistIfStale(maxAgeMillis);
			} else {
				// Build the playlist from resources
				mPlaylist = new PlaylistBuilder(this)
						.setName(Audio143094_PLAYLIST_KEY)
						.setTracks(this,
								R.array.Audio143094_track_files,
								R.array.Audio143094_track_titles,
								R.array.Audio143094_track_descriptions,
								R.array.Audio143094_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setActivityName(this.getClass().getName())
						.build();
				updateListAdapter(lv);
			}
		} else {
			// A load/expand process is running
			if (savedInstanceState == null) {
				mPlaylistIsExpandable = Playlist.isExpandable(this,
						R.array.Audio143094_track_types,
						R.array.Audio143094_track_files);
				// A recreation keeps the expandable and refresh flags it restored; only a fresh
				// start recomputes them here.
				mNeedRefreshAction = mPlaylistIsExpandable;
			}
			// Show progress indicator if expanding
			if (Audio143094_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);
		// Remember the display rotation
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			mRotation = display.getRotation();
		}
	}

	/**
	 * Builds the long-press menu for a valid playlist position. Each item's id is the unshifted
	 * list position, which onContextItemSelected shifts again. Track info needs a non-null item,
	 * the ringtone entry needs telephony, and the five cache entries need a cacheable item that is
	 * not a live stream.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Apply the list position offset
		final int itemPosition = info.position + mPositionOffset;
		final Playlist playlist = mPlaylist;
		if (playlist != null && playlist.isValidIndex(itemPosition)) {
			final AudioItem item = playlist.getItem(itemPosition);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(ITEM_GROUP_TRACK_INFO, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				// Bad position
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (mRingtoneEnabled && hasTelephony()) {
				menu.add(ITEM_GROUP_SET_RINGTONE, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (mNotificationEnabled) {
				menu.add(ITEM_GROUP_SET_NOTIFICATION_SOUND,
						info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (mAlarmEnabled) {
				menu.add(ITEM_GROUP_SET_ALARM_SOUND, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (mSharingEnabled) {
				menu.add(ITEM_GROUP_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
			// The cache entries that onContextItemSelected handles, for the items it may cache.
			if (item != null && item.isCacheable() && !item.getType().isLiveStream()) {
				menu.add(ITEM_GROUP_DOWNLOAD_NOW, info.position, 0, R.string.audio_context_menu_download_and_play);
				menu.add(ITEM_GROUP_DOWNLOAD_LATER, info.position, 0, R.string.audio_context_menu_download);
				menu.add(ITEM_GROUP_STOP_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);
				menu.add(ITEM_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
				menu.add(ITEM_GROUP_DELETE_FILE, info.position, 0, R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * The track info dialog keeps its inflated view in a field for onPrepareDialog to fill. The
	 * progress dialog is indeterminate and routes cancellation to FetchCancelListener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case ABOUT_DIALOG:
			dialog = AboutDialogBuilder.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG:
			mTrackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(mTrackInfoView)
					.setPositiveButton(android.R.string.ok, new InfoOkListener(this))
					.setOnCancelListener(new InfoCancelListener(this)).create();
			break;
		case PROGRESS_DIALOG:
			dialog = new ProgressDialog(this);
			ProgressDialog progressDialog = (ProgressDialog) dialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new FetchCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Builds the options menu. The share provider gets an intent built from the track playing at
	 * this moment. The refresh item is kept only when mNeedRefreshAction is set, and is removed
	 * otherwise with mRefreshAction cleared. Any progress requested before the item existed is
	 * shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (mShareActionEnabled) {
			// Set up social share action provider
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName(SHARE_HISTORY_FILE_NAME);
					// Set the intent for the share action
					actionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			// Remove the share item
			menu.removeItem(R.id.share);
		}
		// Add default items to menu
		inflater.inflate(R.menu.default_options_menu, menu);
		if (mNeedRefreshAction) {
			// Show the refresh item
			mRefreshAction = menu.findItem(R.id.refresh);
			if (mStartProgressWhenActionReady) {
				showRefreshProgress();
			}
		} else {
			// Hide the refresh action item
			mRefreshAction = null;
			menu.removeItem(R.id.refresh);
		}

		final boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}

	/**
	 * Cancels a running info fetch and releases the background image's drawables before dropping
	 * the references.
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (mTrackInfoTask != null) {
			mTrackInfoTask.cancel(true);
			mTrackInfoTask = null;
		}
		mGettingTrackInfo = null;
		mMusicService = null;
		if (mBackgroundImage != null) {
			mBackgroundImage.setImageDrawable(null);
			mBackgroundImage.setBackgroundDrawable(null);
			mBackgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Apply the list position offset
		int realPosition = position + mPositionOffset;
		// Negative positions are ignored.
		if (realPosition >= 0) {
			playTrackAt(realPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles the options menu. Stop, refresh, share and goto report the item handled. The shuffle
	 * items, and the repeat items when there is no playlist, leave result false, so MenuHelper and
	 * then the superclass are also asked about them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		boolean baseResult;
		//  Handle item selection
		switch (item.getItemId()) {
		case R.id.stop:
			if (mMusicService != null) {
				final Intent intent = new Intent(
						mMusicService.getStopAction(), null, this,
						mMusicService.getClass());
				startService(intent);
			}
			result = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before expanding, so updateListAdapter can restore it
			// once the expanded list arrives.
			saveListPosition();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			result = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (mPlaylist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (mPlaylist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (mPlaylist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			if (isPlayingPlaylist() && mMusicService.isActive()) {
				// The service's index is shifted back by the offset into a list position.
				getListView().setSelection(mMusicService.getPlaylist().getCurrentIndex() - mPositionOffset);
			} else {
				Toast toast = Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG);
				toast.show();
			}
			result = true;
			break;
		default:
			baseResult = false;
		}
		if (result) {
			// A local menu item was selected; the result is true
			baseResult = true;
		} else {
			// Check if this is a home button click
			baseResult = MenuHelper.handleOptionsItem(this, item);
			if (!baseResult) {
				baseResult = super.onOptionsItemSelected(item);
			}
		}
		return baseResult;
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// Save the list position
		saveListPosition();
		mActivityIsRestarting = false;
	}

	/**
	 * Runs each time a dialog is shown. The track info dialog gets one row per field, and a row's
	 * heading, divider and text are all hidden when its string is null or empty. Preparing the
	 * progress dialog starts the fetch for mGettingTrackInfo: a stream task for a live stream with
	 * a new URI, an asset task for bundled files, or a URL task otherwise.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			if (mShowingTrackInfo && mTrackInfoView != null) {
				TextView textView;
				// Title
				textView = (TextView) mTrackInfoView
						.findViewById(R.id.title_text);
				if (textView != null) {
					if (mTrackInfoTitle != null && mTrackInfoTitle.length() > 0) {
						textView.setText(mTrackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				// Artist
				View artistHeading = mTrackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = mTrackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) mTrackInfoView
						.findViewById(R.id.artist_text);
				if (mTrackInfoArtist == null || mTrackInfoArtist.length() <= 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(mTrackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}

				// Album
				View albumHeading = mTrackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = mTrackInfoView.findViewById(R.id.album_line);
				textView = (TextView) mTrackInfoView
						.findViewById(R.id.album_text);
				if (mTrackInfoAlbum == null || mTrackInfoAlbum.length() <= 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(mTrackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}

				// Year
				View yearHeading = mTrackInfoView.findViewById(R.id.year_heading);
				View yearLine = mTrackInfoView.findViewById(R.id.year_line);
				textView = (TextView) mTrackInfoView.findViewById(R.id.year_text);
				if (mTrackInfoYear == null || mTrackInfoYear.length() <= 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(mTrackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}

				// Shoutcast
				View shoutCastHeading = mTrackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutCastLine = mTrackInfoView
						.findViewById(R.id.shoutcast_line);
				textView = (TextView) mTrackInfoView
						.findViewById(R.id.shoutcast_text);
				if (mTrackInfoShoutcast == null
						|| mTrackInfoShoutcast.length() <= 0) {
					if (shoutCastHeading != null) {
						shoutCastHeading.setVisibility(View.GONE);
					}
					if (shoutCastLine != null) {
						shoutCastLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (shoutCastHeading != null) {
						shoutCastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutCastLine != null) {
						shoutCastLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(mTrackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}

				// Description
				View descriptionHeading = mTrackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = mTrackInfoView
						.findViewById(R.id.description_line);
				textView = (TextView) mTrackInfoView
						.findViewById(R.id.description_text);
				if (mTrackInfoDescription == null
						|| mTrackInfoDescription.length() <= 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(mTrackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) mTrackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after the dialog has laid out its text.
							scrollView.post(new ScrollToEnd(this, scrollView));
						}
					}
				}
			}
		} else if (id == PROGRESS_DIALOG) {
			AudioItem item = mGettingTrackInfo;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					// Live streaming
					if (hasNewHtml(item.getUri())) {
						// Fetch the stream's metadata
						mGettingTrackInfo = item;
						AltItemCallback iceCastCallback = new AltItemCallback(this,
								item);
						StreamMetadataTask iceCastTask = new StreamMetadataTask(
								iceCastCallback);
						mTrackInfoTask = iceCastTask;
						iceCastTask.execute(new String[] { item.getUri() });
					} else {
						fetchTrackInfo(item, LoadedTrack.empty());
					}
				} else {
					// Audio-on-demand
					mGettingTrackInfo = item;
					InfoFetchCallback metaDataCallback = new InfoFetchCallback(
							this, item);
					if (item.isAsset()) {
						// Use an asset file descriptor from the assets
						RemoteTrackInfoTask metaDataTask = new RemoteTrackInfoTask(
								metaDataCallback);
						mTrackInfoTask = metaDataTask;
						try {
							String assetName = item.getUri();
							// Assets in a folder are opened as folder/name; for example folder
							// "audio" and URI "a.mp3" open "audio/a.mp3", while an empty folder
							// leaves the name unchanged.
							String folder = mPlaylist != null ? mPlaylist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								assetName = folder + "/" + assetName;
							}
							String str = assetName;

							AssetFileDescriptor fileDescriptor = getAssets()
									.openFd(str);
							metaDataTask
									.execute(new AssetFileDescriptor[] { fileDescriptor });
						} catch (IOException e) {
							// An asset that cannot be opened clears the pending fetch and posts an
							// ErrorPoster for the item.
							e.printStackTrace();
							mTrackInfoTask = null;
							mGettingTrackInfo = null;
							if (mHandler != null) {
								mHandler.post(new ErrorPoster(this, item));
							}
						}
					} else {
						// Use a URL to fetch the bytes
						RemoteTrackInfoTask urlFetcher = new RemoteTrackInfoTask(metaDataCallback);
						mTrackInfoTask = urlFetcher;
						urlFetcher.execute(new String[] { item.getUri() });
					}
				}
			} else {
				if (mHandler != null) {
					// With no item pending, a ClearInfoPoster is posted instead of starting a
					// fetch.
					mHandler.post(new ClearInfoPoster(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
	 * opens; the menu itself does not hold them.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				final PlaylistMode mode = getPlaylistMode();
				MenuItem item2;
				if (mode == PlaylistMode.SEQUENTIAL) {
					item2 = subMenu
							.findItem(R.id.shuffle_mode_off);
				} else {
					item2 = subMenu
							.findItem(R.id.shuffle_mode_on);
				}
				if (item2 != null) {
					item2.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				final RepeatMode mode2 = getRepeatMode();
				MenuItem item2;
				switch (mode2) {
				case OFF:
					item2 = subMenu.findItem(R.id.repeat_mode_off);
					break;
				case ALL_TRACKS:
					item2 = subMenu.findItem(R.id.repeat_mode_all);
					break;
				case ONE_TRACK:
					item2 = subMenu.findItem(R.id.repeat_mode_single);
					break;
				default:
					// Treat repeat off as the default
					item2 = subMenu.findItem(R.id.repeat_mode_off);
					break;
				}
				if (item2 != null) {
					item2.setChecked(true);
				}
			}
		}
		final boolean result = super.onPrepareOptionsMenu(menu);
		return result;
	}

	/**
	 * Only an expandable playlist is refreshed on restart: an expanded status re-runs the
	 * expansion, while a saved status reloads the file if it is more than a day old.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (mPlaylistIsExpandable) {
			ActivityLifecycleHelper.onRestart();
			// Only need to do all this if the playlist is expandable
			final PlaylistStatus status = Audio143094_PlaylistManager
					.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAgeMillis = 86400000L;
				loadPlaylistIfStale(maxAgeMillis);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Save the list state for onResume
		mListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restore the list state, if any
		if (mListState != null) {
			getListView().onRestoreInstanceState(mListState);
			mListState = null;
		}
		ActivityLifecycleHelper.onResume(this);

	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set here and cleared in onPause; not otherwise read in this class.
		mActivityIsRestarting = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll state, the pending and shown track info, the action bar flags, the
	 * expandability and the status text, all of which onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Save the list state for onResume
		mListState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable(LIST_STATE_KEY, mListState);
		if (mGettingTrackInfo != null) {
			savedInstanceState.putParcelable(GETTING_TRACK_INFO_KEY,
					mGettingTrackInfo);
		}
		savedInstanceState.putString("LastBad7Html", mLastBad7Html);
		savedInstanceState.putBoolean(SHOWING_TRACK_INFO_KEY,
				mShowingTrackInfo);
		// The dialog's scroll offset is stored only while it is shown and its view exists.
		if (mShowingTrackInfo && mTrackInfoView != null) {
			View scrollView = mTrackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				mTrackInfoScrollY = scrollView.getScrollY();
				// Save the Y position in the scroll view
				savedInstanceState.putInt(TRACK_INFO_SCROLL_Y_KEY,
						mTrackInfoScrollY);
			}
		}
		savedInstanceState.putString(TRACK_INFO_TITLE_KEY, mTrackInfoTitle);
		savedInstanceState.putString(TRACK_INFO_ALBUM_KEY, mTrackInfoAlbum);
		savedInstanceState.putString(TRACK_INFO_ARTIST_KEY, mTrackInfoArtist);
		savedInstanceState.putString(TRACK_INFO_YEAR_KEY, mTrackInfoYear);
		savedInstanceState.putString(TRACK_INFO_SHOUTCAST_KEY,
				mTrackInfoShoutcast);
		savedInstanceState.putString(TRACK_INFO_DESCRIPTION_KEY,
				mTrackInfoDescription);
		// Save the state of the action bar
		savedInstanceState.putBoolean(START_PROGRESS_KEY,
				mStartProgressWhenActionReady);
		savedInstanceState.putBoolean(NEED_REFRESH_ACTION_KEY, mNeedRefreshAction);
		savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY,
				mPlaylistIsExpandable);
		// Save the track description in the status field
		savedInstanceState.putString(STATUS_TEXT_KEY, mStatusText);
	}

	/**
	 * Refreshes the action bar and player preference, binds the player service unless bound or
	 * already requested, creates and registers any missing receiver, then syncs the playback UI.
	 * Each receiver is registered only while its field is null, and onStop unregisters it and
	 * nulls the field, so each start registers one.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		// Set the theme
		MenuHelper.updateActionBar(getSupportActionBar(), mCurrentTheme);
		// Update the preference
		mStreamPref = PodcastPreferences.getPlayerType(this);

		if (!mServiceActive && !mBindRequested) {
			// Start the audio player
			mBindRequested = true;
			Intent audioIntent = new Intent("com.CyleRia.AghaniNansyAjram.audio.action.START", null,
					this, AudioService.class);
			// The start intent always asks for player type 0, whatever mStreamPref holds.
			audioIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
			bindService(audioIntent, mConnection, Context.BIND_AUTO_CREATE);
		}
		if (mBroadcastReceiver == null) {
			// Create filter
			final IntentFilter broadcastIntentFilter = new IntentFilter(
					"com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED");
			// Add actions we listen for
			broadcastIntentFilter
					.addAction("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED");
			broadcastIntentFilter
					.addAction("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED");
			broadcastIntentFilter
					.addAction("com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED");
			broadcastIntentFilter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.ERROR");
			broadcastIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			// Create receiver
			mBroadcastReceiver = new Audio143094$AudioServiceReceiver(this);
			if (mBroadcastReceiver != null) {
				// Register the receiver and filter
				registerReceiver(mBroadcastReceiver, broadcastIntentFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			// Create filter
			final IntentFilter setRingtoneIntentFilter = new IntentFilter(
					"com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET");
			// Add actions we listen for
			setRingtoneIntentFilter.addAction("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR");
			setRingtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			// Create receiver
			setRingtoneReceiver = new Audio143094$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				// Register the receiver and filter
				registerReceiver(setRingtoneReceiver, setRingtoneIntentFilter);
			}
		}
		if (playlistReceiver == null) {
			// Create filter
			final IntentFilter broadcastIntentFilter = new IntentFilter(
					"com.CyleRia.AghaniNansyAjram.Audio143094.PlaylistManager.broadcast.PLAYLIST_LOADED");
			// Add actions we listen for
			broadcastIntentFilter
					.addAction("com.CyleRia.AghaniNansyAjram.Audio143094.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			broadcastIntentFilter
					.addAction("com.CyleRia.AghaniNansyAjram.Audio143094.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcastIntentFilter
					.addAction("com.CyleRia.AghaniNansyAjram.Audio143094.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			broadcastIntentFilter.addAction("com.CyleRia.AghaniNansyAjram.Audio143094.PlaylistManager.broadcast.ERROR");
			broadcastIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			// Create receiver
			playlistReceiver = new Audio143094$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				// Register the receiver and filter
				registerReceiver(playlistReceiver, broadcastIntentFilter);
			}
		}
		refreshPlaybackUi();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding it. It then
	 * cancels the metadata task, unbinds both services, unregisters all four receivers, drops the
	 * title and seek bar references and hides the refresh progress. The next onStart or
	 * bindCacheService sets them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// If the playlist can change over time, save it
		if (mPlaylistIsExpandable && !Audio143094_PlaylistManager.isSavingOrExpanding(this)) {
			// Save the playlist if not already being saved
			savePlaylist();
		}
		if (mMetadataTask != null) {
			mMetadataTask.cancel(true);
			mMetadataTask = null;
		}
		if (mServiceActive) {
			// Unbind from the audio player service
			unbindService(mConnection);
			mServiceActive = false;
			mBindRequested = false;
		}

		// bindCacheService bound the cache service and registered its receiver.
		if (cacheBound) {
			unbindService(mCacheConnection);
			cacheBound = false;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Reset the references to the UI
		mTrackTitle = null;
		mSeekBar = null;
		// Remove the progress indicator from the action bar
		hideRefreshProgress();
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	// Used by the connections, listeners and tasks

	static String formatTime(int time) {
		// Wraps TimeFormatter for the helper classes, so they share the format of the time texts.
		return TimeFormatter.format(time);
	}

	// A fixed setting; the connections hand it to the service as its resume setting.
	static boolean isInitialized() {
		return sInitialized;
	}

	/**
	 * The last step of connecting to the audio service: binds the cache service, registers its
	 * receiver, and starts the task that brings the items' cache states in line with the player.
	 */
	void bindCacheService() {
		// Binds only while unbound; the cacheBound flag is not set here.
		if (!cacheBound) {
			bindService(new Intent(this, AudioCacheService.class), mCacheConnection,
					Context.BIND_AUTO_CREATE);
		}
		if (cacheReceiver == null) {
			final IntentFilter cacheIntentFilter = new IntentFilter();
			// Nine cache broadcast actions are registered, each as the AudioCache broadcast prefix
			// plus its name.
			for (String action : new String[] { "CANCELLED", "ERROR", "SAVED", "LOADED",
					"STATUS_CHANGE", "DELETED", "DOWNLOADED", "DOWNLOADING", "ALREADY_IN_CACHE" }) {
				cacheIntentFilter.addAction("com.CyleRia.AghaniNansyAjram.AudioCache.broadcast." + action);
			}
			cacheIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Audio143094$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, cacheIntentFilter);
		}
		// Cancels any earlier metadata task so only the newest one keeps running.
		if (mMetadataTask != null) {
			mMetadataTask.cancel(true);
		}
		mMetadataTask = new MetadataTask();
		mMetadataTask.activity = this;
		mMetadataTask.execute();
	}

}
