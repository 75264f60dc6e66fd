/*
 * Shows one playlist's tracks in a list and steers playback by sending play, pause, stop, previous
 * and next intents to the audio service, whose handle is kept in audioService. The playlist is
 * either built straight from resource arrays in onCreate or supplied by the playlist manager. The
 * manager's broadcasts, like the service's, reach the receivers that onStart registers and onStop
 * unregisters. Shuffle and repeat modes are kept in shared preferences and copied onto both the
 * local and the service's playlist. Track info runs as showDialog(3), a background lookup that
 * fills the info fields, and dialog 2, which shows them; those fields survive recreation through
 * onSaveInstanceState and onCreate.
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
 * Activity that lists one playlist's tracks and drives a separately running audio service through
 * start-service intents; playback state arrives back through broadcasts registered in onStart.
 */
public class Audio143098 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * Always true; refreshPlaybackState and getListPosition both hand it out.
	 */
	private static boolean debugFlag = true;

	
	/**
	 * One instance shared by every activity of this class; onCreate asks it, with homeUpTarget,
	 * whether the action bar home button works as up.
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();

	/**
	 * -1 means not read yet; onCreate loads it once from MenuHelper, and it themes the action bar
	 * and names the app in share text.
	 */
	int themeIndex = -1;
	/**
	 * Read again from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * The playlist the list shows; null until onCreate builds it or PlaylistManagerReceiver
	 * installs the one the manager delivers, so most paths check it first.
	 */
	Playlist playlist;
	/**
	 * The only assignment in this class is the null in onDestroy; every use sits behind a null
	 * check or isPlayingThisPlaylist, which fails for null.
	 */
	AudioService audioService;
	/**
	 * Null while the cache service is unbound; context menu actions call it directly when set, and
	 * otherwise send start-service intents to AudioCacheService.
	 */
	AudioCacheService cacheService;
	/**
	 * Guards the cache service bind in runPendingCallback and its unbind in onStop.
	 */
	boolean serviceStarted;
	private CacheRefreshTask2 backgroundTask;
	/**
	 * Registered by runPendingCallback, then unregistered and nulled in onStop.
	 */
	private Audio143098$AudioCacheServiceReceiver cacheReceiver;
	PendingTask pendingTask;
	/**
	 * The running track info lookup, kept so onDestroy can cancel it; applyTrackInfo and
	 * clearPlayerInfo drop it when the lookup ends.
	 */
	TrackInfoTask infoTask;
	
	private Audio143098$AudioServiceReceiver audioServiceReceiver;
	
	private boolean configurationChanging;

	/**
	 * Holds the list's scroll state from onRestoreInstanceState until onResume applies it once.
	 */
	private Parcelable listState;
	/**
	 * Set when showExpandingProgress runs before the refresh menu item exists, so
	 * onCreateOptionsMenu shows the progress later; saved across recreation.
	 */
	private boolean startProgressWhenReady;

	/**
	 * The refresh action, kept only when needRefreshAction is set; while it is null,
	 * showExpandingProgress defers instead of showing.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * True after a fresh start until refreshList runs with a bound service and a playlist, or
	 * until selectPlayingSong clears it; while true, refreshList may start track 0.
	 */
	boolean restoreSelection;

	/**
	 * onStop unbinds the audio service only while this is true.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	/**
	 * Keeps the refresh action in the options menu; set for expandable playlists and saved across
	 * recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the track list must come from the playlist manager instead of straight from the
	 * resource arrays; it decides the save in onStop and the reload in onRestart.
	 */
	private boolean playlistIsExpandable;
	/**
	 * Read by onPrepareDialog(2), which fills the views only when set; a true value restored in
	 * onCreate makes the playlist load with a max age of 0.
	 */
	boolean infoDialogShown;
	/**
	 * Added to a list row position to give a playlist index, and subtracted for the reverse;
	 * nothing in this class assigns it, so it stays 0 and row 4 is index 4.
	 */
	private int listOffset;
	/**
	 * Root of the track info dialog, inflated by onCreateDialog(2) and read by onPrepareDialog and
	 * onSaveInstanceState.
	 */
	private View trackInfoView;
	/**
	 * These switches gate the context menu entries and the share action; all start true and
	 * nothing here changes them.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * ActivityLifecycleHelper is told about the back press before the default handling finishes
	 * the activity.
	 */
	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Dispatches by view id for the control buttons and the two indicator boxes; play, pause and
	 * stop need a connected service and send it an intent naming its own action and class.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service gets this playlist and a change notice before the play intent,
					// so the index sent refers to this list's order.
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					Intent intent = new Intent(
						audioService.getPlayAction(), 
						null,
						this,
						audioService.getClass()
					);
					// With no playlist the play intent asks for track 0.
					int index = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", index);
					intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// Prev and next go to the service only when it holds this playlist; otherwise only
				// the local current-track marker moves and the list is redrawn.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)(getListAdapter());
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)(getListAdapter());
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(
						PlaylistMode.SHUFFLE, 
						getString(R.string.audio_shuffle_is_on)
					);
				} else {
					setShuffleMode(
						PlaylistMode.SEQUENTIAL, 
						getString(R.string.audio_shuffle_is_off)
					);
				}	
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode origRepeatMode = getRepeatMode();
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				switch (origRepeatMode) {
				case OFF:
					setRepeatMode(
						RepeatMode.ONE_TRACK, 
						getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(
						RepeatMode.ALL_TRACKS, 
						getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(
						RepeatMode.OFF, 
						getString(R.string.repeat_is_off));
					break;
				}				
			}
		}
	}

	/**
	 * The group id picks the action and the item id holds the list row, both set in
	 * onCreateContextMenu.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		boolean handled;
		// An item id of -1 bypasses all custom groups and goes to the superclass.
		if (itemId != -1) {
			// Menu item ids hold the list row position, so listOffset is added to turn the row
			// into a playlist index, as in onCreateContextMenu.
			int index = listOffset + itemId;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					// Groups 1, 2 and 3 pass the ringtone, notification and alarm types on;
					// setAsRingtone runs its own checks and shows its own toasts.
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent intent;
					// Share builds a plain-text ACTION_SEND from describeItem; a missing playlist
					// or item only shows a toast, and no activity is started.
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(index);
						if (trackItem != null) {
							String message = describeItem(trackItem);
							// An item with no title and no uri still yields non-empty text from
							// the listening_to template, so this fallback only applies if
							// describeItem returns empty.
							if (message.length() == 0) {
								message = 
									getString(
										R.string.listening_to, 
										MenuHelper.getAppTitle(this, themeIndex)
									);
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, message);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							intent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						intent = null;
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// The track info progress dialog (id 3) reads pendingTrackItem in onPrepareDialog, so
			// it must be set before showDialog.
			case GROUPID_TRACK_INFO:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(index);
					if (trackItem != null) {
						trackItem.getType().isLiveStream();
						pendingTrackItem = trackItem;
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(index);
					// Live streams and non-cacheable items are never downloaded.
					if (trackItem != null && trackItem.isCacheable() && !trackItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(trackItem.getUri(), false, true);
							// A bound cache service takes the download directly; the DOWNLOAD
							// intent is used only while it is unbound.
							break;
						}
						// Group 11 sends AUTOPLAY true and group 12 sends false; otherwise the two
						// cases match.
						Intent intent = new Intent(
							"com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD", 
							null, 
							getApplicationContext(), 
							AudioCacheService.class
						);
						intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", trackItem.getUri());
						intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", true);
						startService(intent);
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(index);
					if (trackItem != null && trackItem.isCacheable() && !trackItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(trackItem.getUri(), false, false);
							break;
						}
						Intent intent = new Intent(
							"com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD", 
							null, 
							getApplicationContext(), 
							AudioCacheService.class
						);
						intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", trackItem.getUri());
						intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", false);
						startService(intent);
					}
				}
				break;
			case 13:
				// Cancel acts only with a bound cache service; unlike download and delete, it has
				// no intent path.
				if (playlist != null && cacheService != null) {
					AudioItem trackItem = playlist.getItem(index);
					if (trackItem != null) {
						cacheService.cancelDownload(trackItem.getUri());
					}
				}
				break;
			case 14:
				// Groups 14 and 15 both play the chosen row's track through playTrack.
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				// Pause and stop act only when the service plays this playlist and the chosen row
				// is its current track.
				if (audioService != null && playlist != null && 
					playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) 
				{
					// As in playTrack, the service is told the playlist changed and resume is
					// turned off before the pause intent goes out.
					audioService.notifyPlaylistChanged();
					audioService.setResumeEnabled(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null && 
					playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) 
				{
					audioService.notifyPlaylistChanged();
					audioService.setResumeEnabled(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean changed;
					// Rewind seeks the live player only for the current track; for any other track
					// only the saved cache position is reset to 0.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.notifyPlaylistChanged();
						audioService.setResumeEnabled(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							// When the cache service is bound, the stored position for the track's
							// uri is reset too.
							cacheService.setProgress(playlist.getUri(index), 0);
						}
						changed = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(index), 0);
						changed = true;
					} else {
						changed = false;
					}
					// Only an actual reset redraws the list; with no cache service and another
					// track, nothing changes.
					if (changed) {
						BaseAdapter adapter = (BaseAdapter)(getListAdapter());
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(index);
					if (trackItem != null) {
						// Delete, like download, calls a bound cache service directly and sends
						// the DELETE intent only while it is unbound.
						if (cacheService != null) {
							cacheService.deleteCachedFile(trackItem.getUri());
							break;
						}
						Intent intent = new Intent(
							"com.CyleRia.AghaniNansyAjram.AudioCache.action.DELETE", 
							null, 
							getApplicationContext(), 
							AudioCacheService.class
						);
						intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", trackItem.getUri());
						startService(intent);
					}
				}
				break;
			default:
				// Unknown groups return straight away, so handled is never set for them.
				return super.onContextItemSelected(item);
			}
			// A handled group returns true even when its checks failed and nothing was done.
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * Sets up the screen in a fixed order. Controls are inflated and wired first, since
	 * setTrackTitle in the restore block looks for the title view. Saved state is read before the
	 * playlist decision, because it picks the load age and the expandable flag.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);	
		
		// The stub is replaced with the music_controls layout before any control below is looked
		// up.
		ViewStub musicControlsViewStub = (ViewStub)findViewById(R.id.music_controls);
		if (musicControlsViewStub != null) {
			musicControlsViewStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the ids in the music_controls layout instead of renaming the inflated
			// root.
			musicControlsViewStub.setInflatedId(ViewStub.NO_ID);
			View inflatedView = musicControlsViewStub.inflate();
			if (inflatedView == null) {
				musicControlsViewStub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView)inflatedView.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// The color parse failure is ignored and the default text color stays.
						trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {
					}
				}
			}
		}
		
		// connect to controls
		if (playButton == null) {
			// Play and pause are cached in fields for updatePlayPauseButtons; prev and next only
			// get the click listener.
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
		ImageButton ib = (ImageButton)findViewById(R.id.prev);
		if (ib != null) {
			ib.setOnClickListener(this);
		}
		ib = (ImageButton)findViewById(R.id.next);
		if (ib != null) {
			ib.setOnClickListener(this);
		}
		
		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}

		// The theme index is read once; -1 means not yet loaded.
		if (themeIndex == -1) {
			themeIndex = MenuHelper.getThemeId(this);
		}
		// Without an action bar, the theming step is skipped.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar,
				false, 
				homeUpHelper.shouldUseHomeAsUp(
					this, 
					homeUpTarget
				)
			);
			MenuHelper.applyTheme(this, actionBar, themeIndex);
		}
		
		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		
		// The background image is kept in a field so onDestroy can release its drawables.
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.setImage(
				backgroundImage, 
				getResources(), 
				R.drawable.audio143098_background_image
			);
		}
		
		boolean gettingTrackInfo = false;
		// Values saved in onSaveInstanceState are read back here under the same keys.
		if (savedInstanceState != null) {
			infoDialogShown = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			errorUrl = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + errorUrl;
			
			// A saved pending item means a track info lookup was still running when the state was
			// saved.
			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null) {
				gettingTrackInfo = true;
			}

			infoTitle = savedInstanceState.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState.getString("TrackInfoArtist");
			infoGenre = savedInstanceState.getString("TrackInfoYear");
			infoExtra = savedInstanceState.getString("TrackInfoShoutcast");
			infoDescription = savedInstanceState.getString("TrackInfoDescription");
			infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			// setTrackTitle writes statusText back as well, so the restored text is kept for the
			// next save.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			startProgressWhenReady = 
				savedInstanceState.getBoolean("StartProgressWhenActionReady");

			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// the selection is only restored on a fresh start, not when restored from saved state
		restoreSelection = (savedInstanceState == null);
		// While the manager is loading or expanding, no playlist is built here; the
		// PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast supplies it later.
		if (!Audio143098_PlaylistManager.isLoadingOrExpanding(this)) {
			// isExpandable decides from the types and files arrays whether the list needs
			// expanding by the manager.
			playlistIsExpandable = 
				Playlist.isExpandable(
					this, 
					R.array.Audio143098_track_types, 
					R.array.Audio143098_track_files
				);
			if (playlistIsExpandable) { 
				// Get the full track list via PlaylistManager
				needRefreshAction = true;
				// Max age is 0 while track info is shown or being fetched, and otherwise
				// 86,400,000 ms (one day).
				loadPlaylist(
					infoDialogShown || gettingTrackInfo ? 0L : 1000*60*60*24
				);
			} else {
				// A non-expandable playlist is built here from the four resource arrays, with the
				// stored shuffle and repeat modes, and shown at once.
				playlist = new PlaylistBuilder(this)
					.setName("Audio143098/playlist_606234_499528_143098")
					.setTracks(
						this, 
						R.array.Audio143098_track_files,
						R.array.Audio143098_track_titles,
						R.array.Audio143098_track_descriptions,
						R.array.Audio143098_track_types
					)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setActivityName(getClass().getName())
					.build();
				refreshList(listView);
			}
		} else {
			// The expandable flag is only recomputed on a fresh start; a restored state already
			// carries it.
			if (savedInstanceState == null) {
				playlistIsExpandable = needRefreshAction = 
					Playlist.isExpandable(
						this, 
						R.array.Audio143098_track_types, 
						R.array.Audio143098_track_files
					);
			}
			// Progress is shown only for an expansion in flight; a plain load shows none.
			if (Audio143098_PlaylistManager.isExpanding(this)) {
				showExpandingProgress();
			}
		}
		
		// Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys control music here.
		setVolumeControlStream(3);
		
		ActivityLifecycleHelper.onCreate(this, (LinearLayout)(findViewById(R.id.contentLayout)));
		ThemeHelper.apply(this);
		
		Display display = 
			((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Builds the menu for one row; nothing is added without a playlist or for a row outside it.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = 
			(AdapterView.AdapterContextMenuInfo)menuInfo;
		// The menu item id stores the row position, not the index; onContextItemSelected adds
		// listOffset again.
		int index = adapterMenuInfo.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				AudioItem item = playlist.getItem(index);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					// Each entry's item id is the row position, and its group id is the action
					// that onContextItemSelected switches on.
					menu.add(GROUPID_TRACK_INFO, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// The ringtone entry is shown only on devices with a phone radio.
				if (ringtoneEnabled && hasCellularPhone()) {
					menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
				}
				// The cache entries that onContextItemSelected handles, for the items it may cache.
				if (item != null && item.isCacheable() && !item.getType().isLiveStream()) {
					menu.add(11, adapterMenuInfo.position, 0, R.string.audio_context_menu_download_and_play);
					menu.add(12, adapterMenuInfo.position, 0, R.string.audio_context_menu_download);
					menu.add(13, adapterMenuInfo.position, 0, R.string.audio_context_menu_cancel_download);
					menu.add(18, adapterMenuInfo.position, 0, R.string.audio_context_menu_rewind);
					menu.add(19, adapterMenuInfo.position, 0, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	/**
	 * Creates each dialog once per id; its content is filled in on every showing by
	 * onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Ids: 0 about, 2 track info, 3 track info progress; onPrepareDialog fills in 2 and 3.
		case 0:
			dialog = AboutDialogBuilder.createAboutDialog(this);
			break;
		case 2:
			// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
			// fields.
			trackInfoView = 
				LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, 
					null
				);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogOkClickListener(this))
	        	.setOnCancelListener(new DialogCancelDismissListener(this))
				.create();
			break;
		// The lookup runs while this indeterminate dialog shows; cancelling it goes to
		// DialogCancelTaskListener.
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogCancelTaskListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// With sharing on, the share action gets an intent built now from the current playback
		// state; tapping share in onOptionsItemSelected builds a fresh one.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)(shareItem.getActionProvider());
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		// The shared default options are appended after this activity's own items.
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item exists only for expandable playlists; a progress request made before
		// the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showExpandingProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running info lookup and drops the service, the pending item and the background
	 * drawables; unbinding and receivers are left to onStop, which runs before this.
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		
		// This local copy of the service reference is never used.
		AudioService svc = audioService;
		
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		
		pendingTrackItem = null;

		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			// Both the image and the background are cleared, so the view references neither
			// drawable.
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		// Negative indexes are ignored; a positive one still reaches playTrack unchecked.
		if (index >= 0) {
			playTrack(index);
		}
        super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean overridden = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			overridden = true;
			break;
		case R.id.refresh:
			// The position is saved before expanding, so refreshList can put the list back where
			// it was once the expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			overridden = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			overridden = true;
			break;
		// Shuffle and repeat choices without a playlist leave overridden false, so MenuHelper and
		// the superclass may still handle the item.
		case R.id.shuffle_mode_on:
			// Menu choices pass no toast text, unlike the indicator taps in onClick.
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				overridden = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				overridden = true;
			}			
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				overridden = true;
			}			
			break;
		case R.id.goto_current_track:
			// Goes to the row of the track the service plays or holds paused from this playlist;
			// with none, ends in the no-current-track toast.
			AudioService svc = audioService;
			if (isPlayingThisPlaylist() && svc.isActive()) {
				// The row is the service's current index minus listOffset, e.g. index 5 with
				// offset 0 selects row 5.
				getListView().setSelection(svc.getPlaylist().getCurrentIndex() - listOffset);
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			overridden = true;
			break;
		}
		// Unhandled items go to MenuHelper and then to the superclass, stopping at the first that
		// accepts them.
		return overridden || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the list position on every pause, so refreshList can restore it later.
	 */
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		saveListPosition();
		// configurationChanging is set in onRetainNonConfigurationInstance and cleared on every
		// pause.
		configurationChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Only views found in the layout are changed; each optional field hides its heading, line
		// and text together when empty.
		if (id == 2) {
			if (infoDialogShown && trackInfoView != null) {
				TextView text;
				
				// The title row always shows and falls back to track_has_no_title when empty; the
				// other five rows follow the show-or-hide rule.
				text = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					if (infoTitle != null && infoTitle.length() > 0) {
						text.setText(infoTitle);
					} else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (infoArtist != null && infoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(infoArtist);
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
				text = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (infoAlbum != null && infoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(infoAlbum);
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
				text = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (infoGenre != null && infoGenre.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(infoGenre);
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
				
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (infoExtra != null && infoExtra.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(infoExtra);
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
				
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (infoDescription != null && infoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(infoDescription);
						text.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the description is laid out;
							// its target depends on ScrollPositionRunnable.
							scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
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
		} else if (id == 3) {
			// Dialog 3 starts the lookup for pendingTrackItem; every branch that starts a task
			// stores it in infoTask so onDestroy can cancel it.
			AudioItem item = pendingTrackItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					// A stream uri equal to the last one stored as errorUrl is not fetched
					// again and gets empty metadata.
					if (isNewBadHtml(item.getUri())) {
						pendingTrackItem = item;
						TrackLoadListener listener =
							new TrackLoadListener(this, item);
						StreamMetadataTask loadTask = 
							new StreamMetadataTask(listener);
						infoTask = loadTask;
						loadTask.execute(item.getUri());
					} else {
						applyTrackInfo(item, LoadedTrack.empty());
					}
				} else {
					pendingTrackItem = item;
					TrackInfoCallback2 listener =
						new TrackInfoCallback2(this, item);
					// Assets are opened here as file descriptors and passed to the task; other
					// items are passed by uri.
					boolean local = item.isAsset();
					if (local) {
						RemoteTrackInfoTask loadTask = 
							new RemoteTrackInfoTask(listener);
						infoTask = loadTask;
						try {
							String assetName = item.getUri();
							// Asset names are relative to the playlist folder when it has one,
							// e.g. folder "a" with uri "b.mp3" opens "a/b.mp3".
							String contentFolderName = playlist != null ? playlist.getFolder() : null;
							if (contentFolderName != null && !"".equals(contentFolderName)) {
								assetName =
									contentFolderName + "/" + assetName;
							}
							// openFd throws IOException when the asset is missing or stored
							// compressed.
							AssetFileDescriptor afd = getAssets().openFd(assetName);
							loadTask.execute(afd);
						} catch (IOException e) {
							// A missing asset clears the pending task and still shows the dialog,
							// using whatever the item itself provides.
							e.printStackTrace();
							infoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new ServiceTrackRefreshTask(this, item));
							}
						}
					} else {
						RemoteTrackInfoTask loadTask = 
							new RemoteTrackInfoTask(listener);
						infoTask = loadTask;
						loadTask.execute(item.getUri());
					}
				}
			} else {
				// No pending item (e.g. after onDestroy) posts the error runnable instead.
				if (handler != null) {
					handler.post(new TrackInfoErrorToast(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
		if (modeItem != null) {
			SubMenu submenu = modeItem.getSubMenu();
			if (submenu != null) {
				// Exactly one radio item in each submenu is checked, matching the saved mode.
				PlaylistMode mode = getShuffleMode();
				MenuItem item = submenu.findItem(
					mode == PlaylistMode.SEQUENTIAL ? 
					R.id.shuffle_mode_off : 
					R.id.shuffle_mode_on
				);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		modeItem = menu.findItem(R.id.repeat_mode);
		if (modeItem != null) {
			SubMenu submenu = modeItem.getSubMenu();
			if (submenu != null) {
				// ONE_TRACK checks the single item, ALL_TRACKS checks all, and anything else
				// checks off.
				RepeatMode mode = getRepeatMode();
				MenuItem item = submenu.findItem(
					mode == RepeatMode.ONE_TRACK ? 
					R.id.repeat_mode_single : 
					(
						mode == RepeatMode.ALL_TRACKS ? 
						R.id.repeat_mode_all : 
						R.id.repeat_mode_off
					)
				);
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
		// Re-expands or reloads on return only when the manager's last status was EXPANDED or
		// SAVED.
		if (playlistIsExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Audio143098_PlaylistManager.readStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// 86,400,000 ms is one day.
				loadPlaylist(1000*60*60*24);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list position is applied in onResume, after the adapter may have been set.
		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}
	
    /**
     * Marks a configuration change in progress; nothing of this class is retained beyond what the
     * superclass returns.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
    	configurationChanging = true;
        return super.onRetainNonConfigurationInstance();
    }
    
	/**
	 * Writes the list state, the info dialog fields, the progress flags and the title under the
	 * keys that onCreate and onRestoreInstanceState read back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The list state is also kept in the field, so a later onResume can restore it.
		this.listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);
		
		// Saved only when set, so its presence on restore means a lookup was in progress.
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem); 
		}
		outState.putString("LastBad7Html", errorUrl);
		
		outState.putBoolean("ShowingTrackInfo", infoDialogShown);
		// The description scroll is read from the live view only while the dialog shows; otherwise
		// no scroll key is written and onCreate falls back to 0.
		if (infoDialogShown && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				infoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", infoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", infoTitle);
		outState.putString("TrackInfoAlbum", infoAlbum);
		outState.putString("TrackInfoArtist", infoArtist);
		outState.putString("TrackInfoYear", infoGenre);
		outState.putString("TrackInfoShoutcast", infoExtra);
		outState.putString("TrackInfoDescription", infoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service and registers the three receivers each time the activity starts;
	 * onStop undoes all of it, keeping binds and registrations paired.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityLifecycleHelper.onStart(this);
		
		MenuHelper.updateActionBar(getSupportActionBar(), themeIndex);
		
		playerType = PodcastPreferences.getPlayerType(this);

		Intent intent;
		// serviceBindRequested stops repeated bind calls while a bind is still pending; onStop
		// clears both flags.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			intent = new Intent(
				"com.CyleRia.AghaniNansyAjram.audio.action.START", 
				null,
				this,
				AudioService.class
			);
			intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
			// BIND_AUTO_CREATE creates the service if it is not running yet.
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is registered once per start and unregistered in onStop, so the null
		// checks keep registrations paired.
		if (audioServiceReceiver == null) {
			IntentFilter filter = 
				new IntentFilter("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio143098$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = 
				new IntentFilter("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio143098$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = 
				new IntentFilter("com.CyleRia.AghaniNansyAjram.Audio143098.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143098.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143098.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143098.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143098.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio143098$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Syncs the seek bar with the service at once; with no service yet, it only disables the
		// bar.
		updateSeekBar();
	}
	
	/**
	 * Saves an expandable playlist, cancels the cache task, unbinds both services, unregisters all
	 * receivers and drops cached views, undoing onStart and runPendingCallback.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding it.
		if (playlistIsExpandable && !Audio143098_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}

		// Both flags are reset so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}

		// runPendingCallback bound the cache service and registered its receiver.
		if (serviceStarted) {
			unbindService(cacheServiceConnection);
			serviceStarted = false;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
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
		
		// Cached views are dropped so they are looked up again after restart.
		trackTitleView = null;
		seekBar = null;
		
		// Clears the progress action and any deferred request for it.
		hideExpandingProgress();
		
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService svc = audioService;
	}

	// Used by the connections, listeners and tasks

	static String formatTime(int time) {
		// The same TimeFormatter the receivers and updateSeekBar use.
		return TimeFormatter.format(time);
	}

	// Fixed settings; the connections hand getListPosition to the service as its resume setting.
	static boolean refreshPlaybackState() {
		return debugFlag;
	}

	static boolean getListPosition() {
		return debugFlag;
	}

	/**
	 * Dropping the handle makes isCached return false and sends context actions down their intent
	 * paths.
	 */
	static void unbindCacheService(Audio143098 activity) {
		activity.cacheService = null;
	}

	/**
	 * Called when the service is found paused on connecting: the current time blinks, as on a
	 * Paused broadcast.
	 */
	static void resumePlayback(Audio143098 activity) {
		activity.showLoadingIndicator();
	}

	/**
	 * On the first launch, runs refreshList again now that the service is bound: it restores the
	 * saved list position and may start the first track.
	 */
	static void clearSongSelection(Audio143098 activity) {
		activity.refreshList(activity.getListView());
	}

	/**
	 * Stops refreshList from starting track 0 after connecting.
	 */
	static void selectPlayingSong(Audio143098 activity) {
		activity.restoreSelection = false;
	}

	/**
	 * The last step of connecting to the audio service: binds the cache service, registers its
	 * receiver, and starts the task that brings the items' cache states in line with the player.
	 */
	static void runPendingCallback(Audio143098 activity) {
		if (!activity.serviceStarted) {
			activity.bindService(new Intent(activity, AudioCacheService.class),
					activity.cacheServiceConnection, BIND_AUTO_CREATE);
		}
		// The receiver is registered only when none exists, so repeated calls register it once.
		if (activity.cacheReceiver == null) {
			IntentFilter filter = new IntentFilter();
			// Nine cache actions are listened for, each the common broadcast prefix plus a name
			// such as SAVED.
			for (String action : new String[] { "CANCELLED", "ERROR", "SAVED", "LOADED",
					"STATUS_CHANGE", "DELETED", "DOWNLOADED", "DOWNLOADING", "ALREADY_IN_CACHE" }) {
				filter.addAction("com.CyleRia.AghaniNansyAjram.AudioCache.broadcast." + action);
			}
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			activity.cacheReceiver = new Audio143098$AudioCacheServiceReceiver();
			activity.cacheReceiver.activity = activity;
			activity.registerReceiver(activity.cacheReceiver, filter);
		}
		// Any earlier refresh task is cancelled before a new one replaces it, so at most one is
		// left uncancelled.
		if (activity.backgroundTask != null) {
			activity.backgroundTask.cancel(true);
		}
		activity.backgroundTask = new CacheRefreshTask2();
		activity.backgroundTask.activity = activity;
		activity.backgroundTask.execute();
	}

	/**
	 * Answers from the cache alone: true only when the cache service holds a file for the uri.
	 */
	static boolean isTrackActive(Audio143098 activity, String uri) {
		return activity.isCached(uri);
	}

	static void clearPlayerInfo(Audio143098 activity) {
		activity.infoTask = null;
	}

	static void clearPendingInfo(Audio143098 activity) {
		activity.pendingTrackItem = null;
	}

	// A new track info dialog starts at the top.
	static void refreshInfoViews(Audio143098 activity) {
		activity.infoScrollY = 0;
	}

	/**
	 * Fills the info fields at once, unlike onTrackLoaded, which goes through applyTrackInfo and
	 * the handler.
	 */
	static void applyTrackInfoFor(Audio143098 activity, AudioItem item, LoadedTrack metadata) {
		activity.setTrackInfo(item, metadata);
	}

	/**
	 * Lets tasks ask whether a uri differs from errorUrl.
	 */
	static boolean fetchTrackInfo(Audio143098 activity, String html) {
		return activity.isNewBadHtml(html);
	}

	static void onTrackLoaded(Audio143098 activity, AudioItem item, LoadedTrack metadata) {
		activity.applyTrackInfo(item, metadata);
	}

	/**
	 * Last text given to setTrackTitle; the receivers compare it with no_track, and it is saved
	 * across recreation.
	 */
	String statusText;
	/**
	 * Found lazily by setTimeCurrent; hideLoadingIndicator does nothing until it is set.
	 */
	TextView timeCurrentView;
	/**
	 * Found again by updateSeekBar, found lazily by resetSeekBar and nulled in onStop; the service
	 * receiver writes to it directly.
	 */
	SeekBar seekBar;
	private TextView timeTotalView;
	
	/**
	 * Found lazily by setTrackTitle; while it is null, updateSeekBar takes the title from the
	 * service.
	 */
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;


	/**
	 * Clears the pending task state at once; the dialog is updated later through the handler.
	 */
	void applyTrackInfo(AudioItem item, LoadedTrack metadata) {
		infoTask = null;
		pendingTrackItem = null;
		if (handler != null) {
			handler.post(new PlayTrackRunnableV2(this, item, metadata));
		}
	}

	// Fills the track info fields from the item and, when present, its stream metadata.
	void setTrackInfo(AudioItem item, LoadedTrack metadata) {
		// The shared empty metadata instance counts as no metadata and is compared by identity.
		if (metadata != null && metadata != LoadedTrack.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getStreamTitle().length() > 0) {
				// A stream title goes after a blank line, e.g. title "Song" with stream title
				// "Live" gives "Song", a blank line, then "Live".
				infoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getStreamTitle();
			} else {
				infoTitle = item.getTitle();
			}
			// Status non-zero is reported as online.
			infoExtra = new StringBuilder()
				.append(metadata.getStatus() != 0 ? 
					getString(R.string.metadata_status_online) : 
					getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners, 
					Integer.valueOf(metadata.getCurrentListeners()), 
					Integer.valueOf(metadata.getUniqueListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners, 
					Integer.valueOf(metadata.getPeakListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners, 
					Integer.valueOf(metadata.getMaxListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_bitrate, 
					Integer.valueOf(metadata.getBitrate())))
				.toString();
		} else {
			infoTitle = item.getTitle();
			infoExtra = "";
		}
		// Artist, album and year are cleared on every call, so dialog 2 hides those rows for these
		// lookups.
		infoArtist = "";
		infoAlbum = "";
		infoGenre = "";
		infoDescription = item.getDescription();
	}
	
	/**
	 * The runnable updateSeekBar posts on the seek bar while playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnableV2(this);

	/**
	 * Created with the activity on the UI thread, so runnables posted to it run there.
	 */
	private final Handler handler = new Handler();
	/**
	 * Runs ProgressBlinkRunnableV2 from showLoadingIndicator's start until hideLoadingIndicator's
	 * stop.
	 */
	LoadingIndicator loadingIndicator = new LoadingIndicator(new ProgressBlinkRunnableV2(this));
	private int displayRotation = -1;
	/**
	 * Builds "Title (artist, album, year)" with only the non-empty parts, e.g. "Song (Band, 2001)"
	 * when no album, plus the uri if the item shares it; with no title the uri alone is used.
	 */
	private String describeItem(AudioItem item) {
		// Starts empty, so an item without a title or uri yields an empty author.
		String author = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String otherInfo1 = item.getArtist();
				String otherInfo2 = item.getAlbum();
				String otherInfo3 = item.getYear();
				boolean otherInfo1Valid = otherInfo1 != null && otherInfo1.length() > 0;
				boolean otherInfo2Valid = otherInfo2 != null && otherInfo2.length() > 0;
				boolean otherInfo3Valid = otherInfo3 != null && otherInfo3.length() > 0;
				// A missing part shifts the next one up, e.g. album "A" and year "1999" with no
				// artist give "Title (A, 1999)".
				if (otherInfo1Valid || otherInfo2Valid || otherInfo3Valid) {
					String otherInfo = title + " ("; 
					if (otherInfo1Valid) {
						otherInfo += otherInfo1;
						if (otherInfo2Valid) {
							otherInfo += ", " + otherInfo2;
						}
						if (otherInfo3Valid) {
							otherInfo += ", " + otherInfo3;
						}
					} else if (otherInfo2Valid) {
						otherInfo += otherInfo2;
						if (otherInfo3Valid) {
							otherInfo += ", " + otherInfo3;
						}
					} else if (otherInfo3Valid) {
						otherInfo += otherInfo3;
					}
					title = otherInfo + ")"; 
				}
				if (item.shouldShareUri()) {
					if (title.length() > 0) {
						title += " " + item.getUri();
					} else {
						title += item.getUri();
					}
				}
				author = title;
			} else {
				// Without a title, only a non-empty uri is used.
				String description = item.getUri();
				if (description != null && description.length() > 0) {
					author += item.getUri();
				}
			}
		}

		// Always wrapped in listening_to, so the result is never empty even when author is.
		return getString(R.string.listening_to, author);
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON file with the given max age;
	 * PlaylistManagerReceiver handles its PLAYLIST_LOADED or PLAYLIST_NOT_LOADED reply.
	 */
	private void loadPlaylist(long maxAgeMilliSecs) {
		Intent intent = 
			new Intent(
				"com.CyleRia.AghaniNansyAjram.Audio143098.PlaylistManager.action.LOAD", 
				null, 
				Audio143098.this, 
				Audio143098_PlaylistManager.class
			);
		intent.putExtra(
			"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", 
			"Audio143098_playlist.json"
		);
		intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(intent);
	}

	/**
	 * Creates the adapter the first time and afterwards only swaps its playlist, then restores the
	 * saved scroll position.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(
					new PlaylistAdapter(
						this, 
						playlist, 
						R.layout.audio_list_row_audio143098 
					)
				);
			} else {
				// The cast assumes the adapter set above is a PlaylistAdapter.
				PlaylistAdapter adapter = (PlaylistAdapter)(getListAdapter());
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				// Defaults of 0 put the first row at the top when nothing was saved.
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Runs once, after the service is bound; it plays track 0 if the service is idle
			// or is busy with another playlist.
			if (restoreSelection && playlist != null && audioService != null) {
				boolean playingSamePlaylist = 
					playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || 
					(audioService.isActive() && !playingSamePlaylist)) 
				{
					playTrack(0);
				}
				restoreSelection = false;
			}
		}
	}
	
	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView iv = (ImageView)findViewById(R.id.indicator_shuffle);
		if (iv != null) {
			switch (mode) {
			case SEQUENTIAL:
				iv.setImageDrawable(
					getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off
					)
				);
				break;
			case SHUFFLE:
				iv.setImageDrawable(
					getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on
					)
				);
				break;
			default:
				iv.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_off
								)
						);
			}
		}
	}

	/**
	 * The service's playlist is only reshuffled when its order differs from the local one, so both
	 * stay in the same order.
	 */
	private void setShuffleMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode  == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist remotePlaylist = 
			audioService != null ? audioService.getPlaylist() : null;
		if (remotePlaylist != null) {
			remotePlaylist.setPlaylistMode(mode);
			// Without a local playlist, the service's playlist is always shuffled.
			if (mode == PlaylistMode.SHUFFLE &&
				(playlist != null ? !remotePlaylist.hasSameOrder(playlist) : true)) 
			{
				remotePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences settings = 
			getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// The mode is stored by enum name; getShuffleMode reads it back with valueOf.
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so getShuffleMode reads the new value straight
				// after.
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Any mode other than ONE_TRACK or ALL_TRACKS shows the off icon.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView iv = (ImageView)findViewById(R.id.indicator_repeat);
		if (iv != null) {
			switch (mode) {
			case OFF:
				iv.setImageDrawable(
					getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off
					)
				);
				break;
			case ONE_TRACK:
				iv.setImageDrawable(
					getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one
					)
				);
				break;
			case ALL_TRACKS:
				iv.setImageDrawable(
					getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all
					)
				);
				break;
			default:
				iv.setImageDrawable(
					getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off
					)
				);
			}
		}
	}

	/**
	 * Both icons follow the stored preferences rather than the playlist or the service.
	 */
	void updateIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * The repeat mode goes to the service, the local playlist and preferences.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			// Repeat goes through the service itself, while shuffle is set on the service's
			// playlist.
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences settings = 
			getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * If the refresh item does not exist yet, the request is remembered and onCreateOptionsMenu
	 * shows it.
	 */
	private void showExpandingProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	void updatePlayPauseButtons(boolean playingThisPlaylist) {
		// The argument only matters when the service plays this playlist; otherwise play is always
		// shown.
		if (isPlayingThisPlaylist()) { 
			// true shows pause in place of play; false shows play.
			if (playingThisPlaylist) {
				if (playButton == null) {
					playButton = 
						(ImageButton)findViewById(R.id.play);
				}
				if (playButton != null) {
					playButton.setVisibility(View.GONE);
				}
				if (pauseButton == null) {
					pauseButton = 
						(ImageButton)findViewById(R.id.pause);
				}
				if (pauseButton != null) {
					pauseButton.setVisibility(View.VISIBLE);
				}
			} else {
				if (playButton == null) {
					playButton = 
						(ImageButton)findViewById(R.id.play);
				}
				if (playButton != null) {
					playButton.setVisibility(View.VISIBLE);
				}
				if (pauseButton == null) {
					pauseButton = 
						(ImageButton)findViewById(R.id.pause);
				}
				if (pauseButton != null) {
					pauseButton.setVisibility(View.GONE);
				}
			}
		} else {
			if (playButton == null) {
				playButton = 
					(ImageButton)findViewById(R.id.play);
			}
			if (playButton != null) {
				playButton.setVisibility(View.VISIBLE);
			}
			if (pauseButton == null) {
				pauseButton = 
					(ImageButton)findViewById(R.id.pause);
			}
			if (pauseButton != null) {
				pauseButton.setVisibility(View.GONE);
			}			
		}
	}
	
	boolean resumePending = false;

	// Whether the cache service has a local file for the given uri.
	boolean isCached(String uri) {
		// Null or empty uris and an unbound cache count as not cached; the file path comes from
		// the cache service.
		return cacheService != null && uri != null && uri.length() > 0 && 
			new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Returns false for null or for the uri last recorded as bad.
	 */
	boolean isNewBadHtml(String html) {
		return html != null && !html.equals(errorUrl);
	}
	
	/**
	 * Receives the audio service binding requested in onStart and playTrack and released in
	 * onStop.
	 */
	private ServiceConnection audioServiceConnection = new PlaybackServiceConnectionV2(this);

	/**
	 * The item comes from the list adapter, so index must be a valid adapter position.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			// The local current index moves even when no service is connected and nothing is
			// played.
			playlist.setCurrentIndex(index);
		}
        // The adapter must already be set; refreshList builds it from playlist, so index counts
        // from the first row.
        AudioItem item = 
			(AudioItem)getListAdapter().getItem(index);
        if (item != null && audioService != null) {
        	audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setResumeEnabled(false);
			Intent intent = 
				new Intent(
					audioService.getPlayAction(),
					null,
					Audio143098.this,
					audioService.getClass()
				);
			intent.putExtra(
				"com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", 
				index
			);
			startService(intent);
			// Cleared so the next updateSeekBar sets the title from the service.
			trackTitleView = null;
			// Binds with the same play intent if the service was not bound yet.
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(
						intent,
						audioServiceConnection, 
					BIND_AUTO_CREATE
				);
			} else {
				updateSeekBar();
			}
		}
	}
	
	/**
	 * Receives the cache service binding requested in runPendingCallback and released in onStop.
	 */
	private ServiceConnection cacheServiceConnection = new CacheServiceConnectionV2(this);
	
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			// One Toast is reused so quick messages replace each other instead of queueing.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}
	
	/**
	 * Names the ringtone type in setAsRingtone's error toasts.
	 */
	private String ringtoneTypeLabel(int ringtoneType) {
		String label;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			// Only the three RingtoneManager types are accepted.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}

	/**
	 * time_total is looked up once and then cached.
	 */
	private void setTimeTotal(String text) {
		if (timeTotalView == null) {
			timeTotalView = 
				(TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	final void setTimeCurrent(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = 
				(TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Scroll offset of the track info dialog, saved across recreation and reset to 0 by
	 * refreshInfoViews.
	 */
	int infoScrollY;
	/**
	 * The info fields hold what dialog 2 shows; infoGenre is saved under the TrackInfoYear key and
	 * infoExtra under TrackInfoShoutcast.
	 */
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoGenre;
	String infoExtra;
	String infoDescription;
	/**
	 * The item whose info is being fetched; set before showDialog(3), saved across recreation, and
	 * cleared when the lookup ends or the asset fails to open.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The uri that isNewBadHtml rejects; volatile, so a write on one thread is seen on others.
	 */
	volatile String errorUrl;
	/**
	 * Puts an empty playlist with the current modes in the manager's static slot and sends the
	 * manager the resource array ids. The result comes back as PLAYLIST_EXPANDED, handled by
	 * PlaylistManagerReceiver, and progress shows in the meantime.
	 */
	final void expandPlaylist() {
		Intent intent = 
			new Intent(
				"com.CyleRia.AghaniNansyAjram.Audio143098.PlaylistManager.action.EXPAND", 
				null, 
				getApplicationContext(), 
				Audio143098_PlaylistManager.class
			);
		// The new playlist has no tracks; the manager fills it from the resource arrays in the
		// intent.
		Playlist newPlaylist = 
			new PlaylistBuilder(this)
				.setName("Audio143098/playlist_606234_499528_143098")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setActivityName(getClass().getName())
				.build();
		if (newPlaylist != null) {
			Audio143098_PlaylistManager.setCurrentPlaylist(
				newPlaylist
			);
			intent.putExtra(
				"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID", 
				R.array.Audio143098_track_files
			);
			intent.putExtra(
				"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID", 
				R.array.Audio143098_track_titles
			);
			intent.putExtra(
				"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
				R.array.Audio143098_track_descriptions
			);
			intent.putExtra(
				"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
				R.array.Audio143098_track_types
			);
			intent.putExtra(
				"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", 
				"Audio143098_playlist.json"
			);
			intent.putExtra(
				"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
				true
			);
			startService(intent);
			showExpandingProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * statusText changes even before a title view exists, so the text is still saved and compared.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		
		if (trackTitleView == null) {
			trackTitleView = 
				(TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Checks storage, then playlist, index, stream type and phone, showing a toast for the first
	 * check that fails. Otherwise SetRingtoneService gets the item, folder and type, and its reply
	 * reaches SetRingtoneReceiver.
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		// Setting any ringtone type needs mounted external storage.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				// An invalid index is treated like a missing item.
				AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(
							this, 
							getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(ringtoneType)), 
							Toast.LENGTH_LONG
						).show();
					} else if (!hasCellularPhone() && 
						ringtoneType == RingtoneManager.TYPE_RINGTONE) 
					{
						Toast.makeText(
							this, 
							R.string.unable_to_set_ringtone_on_wifi, 
							Toast.LENGTH_LONG
						).show();
					} else {
						Intent intent = 
							new Intent(
								this, 
								SetRingtoneService.class
							);
						intent.putExtra(
							"com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_ITEM",
							item
						);
						intent.putExtra(
							"com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_FOLDER",
							playlist.getFolder()
						);
						intent.putExtra(
							"com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_TYPE",
							ringtoneType
						);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
				this, 
				getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(ringtoneType)), 
				Toast.LENGTH_LONG
			).show();
		}
	}

	private Audio143098$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * A stored name that is not a RepeatMode makes valueOf throw; with preferences present mode is
	 * never null, so the fallbacks run only when getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences settings = 
			getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			// OFF is the default when nothing is stored.
			mode = 
				RepeatMode.valueOf(
					settings.getString(
						"REPEAT_MODE", 
						RepeatMode.OFF.name()
					)
				);
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					mode = audioService.getRepeatMode();
				} else {
					mode = RepeatMode.OFF;
				}
			}
		}
		return mode;
	}

	/**
	 * Same rule as getRepeatMode: an unknown stored name throws.
	 */
	final PlaylistMode getShuffleMode() {
		PlaylistMode mode = null;
		SharedPreferences settings = 
			getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			// SEQUENTIAL is the default when nothing is stored.
			mode = 
				PlaylistMode.valueOf(
					settings.getString(
						"PLAYLIST_MODE", 
						PlaylistMode.SEQUENTIAL.name()
					)
				);
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else {
				if (audioService != null) {
					mode = audioService.getPlaylistMode();
				} else {
					mode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return mode;
	}
	
	private void saveListPosition() {
		// Saves the first visible row and its pixel offset so refreshList can restore the exact
		// scroll.
		int listIndex = getListView().getFirstVisiblePosition();
		View listTopView = getListView().getChildAt(0);
		int listTop = listTopView == null ? 0 : listTopView.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {				
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					// The playlist's player state is stored by enum name, along with its current
					// index.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service holds the same playlist as this activity.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null ? 
			playlist.isSamePlaylist(audioService.getPlaylist()) : 
			false;
	}
	
	/**
	 * Group id of the track info entry, shared by onCreateContextMenu and onContextItemSelected.
	 */
	static final int GROUPID_TRACK_INFO = 6;
	
	private boolean hasCellularPhone() {
		// Only PHONE_TYPE_NONE counts as no phone; a missing TelephonyManager counts as having
		// one.
		boolean hasCellularPhone = true;
		TelephonyManager telephonyManager = 
			(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			int phoneType = telephonyManager.getPhoneType();
			switch (phoneType) {
			case TelephonyManager.PHONE_TYPE_NONE:
				hasCellularPhone = false;
				break;
			}
		}
		return hasCellularPhone;
	}

	private Audio143098$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Syncs the bar, times, title and buttons with the service when it holds this playlist;
	 * otherwise the bar is disabled and keeps its last values.
	 */
	final void updateSeekBar() {
		// The seek bar is looked up anew every time because onStop clears it.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					// The max is the service's duration, so progress and max share its unit.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// -1 position or duration is shown as 0:00.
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
						// The progress updater is scheduled 1000 ms later only while playing.
						seekBar.postDelayed(progressUpdater, 1*1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// The listener is replaced on each call.
				seekBar.setOnSeekBarChangeListener(new SeekBarListenerV2(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}		
	}

	/**
	 * Puts the bar and the current time back at zero, as a stop does.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}

	void hideLoadingIndicator() {
		// Hides only after time_current has been found, since that view is shown again in its
		// place.
		if (loadingIndicator != null && timeCurrentView != null) {
			loadingIndicator.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void showLoadingIndicator() {
		if (loadingIndicator != null) {
			loadingIndicator.start();
		}
	}

	/**
	 * Also drops a deferred request, so onCreateOptionsMenu will not show progress later.
	 */
	final void hideExpandingProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	// Hands a newly loaded playlist to the audio service, keeping the current track
	// when the service is playing an equivalent playlist.
	void resetPlaylistService(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist remotePlaylist = audioService.getPlaylist();
			if (remotePlaylist != null) {
				// Keeps the current track when the service plays an equivalent playlist: its index
				// is reused if it still points at the playing item, otherwise the item is searched
				// in the new list by identity, then by uri.
				Playlist.prepareComparison();
				// When the service still holds the old local playlist, no index mapping is done
				// and the new list keeps its own current index.
				if (!remotePlaylist.isEqualTo(playlist)) {
					if (!remotePlaylist.isSamePlaylist(newPlaylist)) {
						// A service playing an unrelated playlist is left alone.
						return;
					}
					int index = remotePlaylist.getCurrentIndex();
					// E.g. remote index 3 that still holds the playing item stays 3; otherwise the
					// item is searched for in the new list, and a miss gives -1.
					if (index == -1 || 
						!AudioItem.isSame(remotePlaylist.getItem(index), audioService.getCurrentItem())) 
					{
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
					// An index of -1 or out of range leaves the new playlist's current track
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes the service's state, e.g. Paused, whenever the service
				// had a playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}
	
	final void savePlaylist() {
		Intent intent = 
			new Intent(
				"com.CyleRia.AghaniNansyAjram.Audio143098.PlaylistManager.action.SAVE", 
				null, 
				Audio143098.this, 
				Audio143098_PlaylistManager.class
			);
		intent.putExtra(
			"com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", 
			"Audio143098_playlist.json"
		);
		// The manager reads the playlist from this static slot, so it must be set before the
		// service starts.
		Audio143098_PlaylistManager.setCurrentPlaylist(
			playlist
		);
		startService(intent);
	}	

	private Intent createShareIntent() {
		// Prefers the service's now-playing text; falls back to the local current item, then to
		// the app title.
		String message = "";
		// A now-playing text equal to no_track is not shared; the uri or the app title is used
		// instead.
		if (audioService != null && audioService.isPrepared()) {
			String title = audioService.getNowPlayingText();
			if (title != null && 
				title.length() > 0 && 
				!title.equals(getString(R.string.no_track))) 
			{
				message = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();  
			if (item != null && item.shouldShareUri()) {
				if (message.length() > 0) {
					message += " ";
				}
				message += item.getUri();
			}
		} else if (playlist != null) {
			int currentTrack = playlist.getCurrentIndex();
			// -1 means no current track, so the app title text is used.
			if (currentTrack != -1) {
				AudioItem item = playlist.getCurrentItem();
				message = describeItem(item);
			}
		}
		if (message.length() == 0) {
			message = 
				getString(
					R.string.listening_to, 
					MenuHelper.getAppTitle(this, themeIndex)
				);
		}
    	Intent intent = new Intent(Intent.ACTION_SEND);
    	intent.setType("text/plain");
    	intent.putExtra(Intent.EXTRA_TEXT, message);
		return intent;
	}
	
	/**
	 * Passed to homeUpHelper in onCreate.
	 */
	private static final String homeUpTarget = "list";
}
