/*
 * Runs a list screen for one playlist of audio tracks described by resource arrays, with player
 * controls, shuffle and repeat toggles, a seek bar, a track info dialog and per-track context
 * actions for ringtones, sharing and caching. Playback runs in a bound audio service: the activity
 * starts it with intents carrying a track index, and it reflects the service's broadcasts through
 * receivers registered in onStart and dropped in onStop. Expandable playlists are loaded, expanded
 * and saved by a playlist manager service, which takes and returns the list through a static
 * holder and reports back by broadcast. Shuffle and repeat choices live in shared preferences and
 * are pushed to both the activity's and the service's playlist. The package-visible fields are the
 * state that the receivers, connection objects and helper runnables share with the activity.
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

public class Audio143087 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sFirstRun = true;
	/**
	 * Shared by every instance; onCreate asks it whether the action bar's home button acts as up.
	 */
	private static HomeUpHelper sHelper = new HomeUpHelper();
	
	private View trackInfoView;
	
	/**
	 * Drives the blinking that startBlinking and stopBlinking switch; stopBlinking also makes the
	 * elapsed-time view visible again.
	 */
	LoadingIndicator progressIndicator;
	/**
	 * Set when showProgress runs before the refresh menu item exists, so onCreateOptionsMenu can
	 * show the spinner once the item is found.
	 */
	private boolean progressPending;
	/**
	 * Whether the options menu keeps its refresh item; expandable playlists turn it on.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	
	SeekBar seekBar;
	/**
	 * Posted one second after a seek bar refresh while the service is playing.
	 */
	Runnable progressUpdater;
	
	/**
	 * True only on a fresh start without saved state; bindListAdapter clears it once it has
	 * decided whether to autoplay the first track.
	 */
	boolean needsInitialLoad;
	
	private PlayerType streamType;
	
	/**
	 * Scroll state of the list, restored in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	
	private Toast toast;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;

	private ImageButton playButton;
	private ImageButton pauseButton;
	
	AudioService audioService;
	private Audio143087$AudioServiceReceiver audioServiceReceiver;
	private Audio143087$PlaylistManagerReceiver playlistReceiver;
	private Audio143087$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Whether the cache service is bound; bindCacheService skips binding while it is set, and
	 * onStop unbinds and clears it.
	 */
	boolean serviceBound;
	boolean serviceConnected;
	/**
	 * Keeps onStart from binding the audio service again while a bind is under way; onStop clears
	 * it together with serviceConnected after unbinding.
	 */
	private boolean bindRequested;
	
	/**
	 * True between onRetainNonConfigurationInstance and the next onPause.
	 */
	private boolean retainingConfig;
	
	private ServiceConnection cacheConnection;
	AudioCacheService cacheService;
	private Audio143087$AudioCacheServiceReceiver cacheReceiver;
	
	/**
	 * Each of these flags gates its context menu entry and its handler; the instance initializer
	 * sets all five true.
	 */
	private boolean ringtoneEnabled;
	private boolean notificationEnabled;
	private boolean alarmEnabled;
	private boolean shareEnabled;
	private boolean shareMenuEnabled;
	
	/**
	 * The running track info lookup; onDestroy cancels it, and showTrackInfo clears it when a
	 * result arrives.
	 */
	TrackInfoTask currentTask;
	/**
	 * The item whose info is being looked up; it is saved across recreation, and onCreate treats
	 * its presence as track info being restored.
	 */
	AudioItem gettingTrackItem;
	
	boolean showingTrackInfo;
	boolean liveCheckEnabled;
	
	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int rotation;
	/**
	 * Added to list row positions to get playlist indexes; the click, context menu and go-to-track
	 * paths all apply it.
	 */
	private int indexOffset;
	
	/**
	 * Whether the track arrays describe a playlist the manager service has to expand; saved across
	 * recreation.
	 */
	private boolean playlistExpandable;
	
	/**
	 * The playlist this screen shows; the playlist receiver replaces it when the manager loads or
	 * expands one.
	 */
	Playlist playlist;
	
	/**
	 * Created in the instance initializer, so runnables posted to it run on the thread that built
	 * the activity.
	 */
	private final Handler uiHandler;
	
	PendingTask pendingTask;
	
	private ImageView backgroundImage;
	
	/**
	 * isNewStatus treats a URL equal to this as not new; the value is saved across recreation.
	 */
	volatile String lastBad7Html;
	/**
	 * The last text passed to setTrackTitle; the receivers compare it with the no-track string.
	 */
	String statusText;
	
	/**
	 * -1 until onCreate asks MenuHelper for the theme.
	 */
	int themeId;
	
	// Contents of the track info dialog
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoDescription;
	String trackInfoShoutcast;
	String trackInfoTitle;
	String trackInfoYear;
	/**
	 * Scroll offset of the dialog's scroll view, saved only while the dialog is showing.
	 */
	int trackInfoScrollY;

	private ServiceConnection audioConnection;
	
	private TrackInfoTask2 trackInfoTask;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// The helper is told before the default handling, which may finish the activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Dispatches the player controls by view id; a null view is ignored.
	 */
	@Override
	public void onClick(View view) {
		if ( view != null ) {
			PlaylistMode mode;
			int viewId;
			
			viewId = view.getId();
			
			if ( viewId == R.id.play ) {
	    		if ( audioService != null ) {
	    			Intent intent;
	    			
	    			// Play first hands this playlist to the service, so playback starts from this
	    			// list even if the service held another one.
	    			audioService.setPlaylist(playlist);
	    			audioService.notifyPlaylistChanged();
	    		
	    			intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	    			// The playlist's current index picks the track; without a playlist, track 0 is
	    			// requested.
	    			intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0 );
	    			intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
	    			startService(intent);
	    		}
	    	} else if ( viewId == R.id.pause ) {
	    		if ( audioService != null ) {
	    			startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
	    		}
	    	} else if ( viewId == R.id.stop ) {
	    		if ( audioService != null ) {
	    			startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
	    		}
			} else if ( viewId == R.id.prev ) {
				// Prev and next go through the service only while it holds this playlist;
				// otherwise only the playlist's own cursor moves and the list is redrawn, without
				// starting playback.
				if ( isPlayingPlaylist() ) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if ( playlist != null ) {
					BaseAdapter adapter;
					
					playlist.previous();
					adapter = ( BaseAdapter )getListAdapter();
					if ( adapter != null ) {
						adapter.notifyDataSetChanged();
					}
				} else {
	    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    		}
			} else if ( viewId == R.id.next ) {
				if ( isPlayingPlaylist() ) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if ( playlist != null ) {
					BaseAdapter adapter;
					
					playlist.next(AdvanceReason.MANUAL);
					adapter = ( BaseAdapter )getListAdapter();
					if ( adapter != null ) {
						adapter.notifyDataSetChanged();
					}
				} else {
	    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    		}
			} else if ( viewId == R.id.indicator_shuffle_box ) {
				// Any mode other than sequential counts as shuffle on, so a tap turns it off.
				mode = getPlaylistMode();
				if ( mode == PlaylistMode.SEQUENTIAL ) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if ( viewId == R.id.indicator_repeat_box ) {
				RepeatMode mode2;
				
				mode2 = getRepeatMode();
				// Each tap cycles off, one track, all tracks and back to off, with a toast for the
				// new mode.
				switch ( mode2 ) {
				case OFF:
				{
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				}
				break;
				
				case ONE_TRACK:
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				}
				break;
				
				case ALL_TRACKS:
				{
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
				}
				break;
				
				default:
				{
				}
				break;
				}
			}
		}
	}
	
	/**
	 * The group id picks the action built in onCreateContextMenu; handled groups return true,
	 * while an id of -1 or an unknown group goes to the default handling.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean dispatch;
		int position;
		
		// The item id carries the list position of the selected row
		position = item.getItemId();
		dispatch = true;
		if ( position != -1 ) {
			dispatch = false;
			// The row position becomes a playlist index; for example, row 3 with an offset of 2
			// selects item 5.
			position += indexOffset;
			switch ( item.getGroupId() ) {
			case 1:
			{
				// The enabled flags are checked again here as well as when the menu is built.
				if ( ringtoneEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
			}
			break;
			
			case 2:
			{
				if ( notificationEnabled ) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
			}
			break;
			
			case 3:
			{
				if ( alarmEnabled ) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
			}
			break;
			
			case 4:
			{
				Intent intent = null;
				
				if ( shareEnabled) {
					AudioItem audioItem;
					
					if ( playlist != null ) {
						audioItem = playlist.getItem(position);
						if ( audioItem != null ) {
							String description = describeItem(audioItem);
							
							// When the description is empty, the shared text falls back to naming
							// the app.
							if ( description.length() == 0 ) {
								description = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
							}
							
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, description);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
					if ( intent != null ) {
						startActivity(intent);
					}
				}
			}
			break;
			
			case 6:
			{
				if ( playlist != null ) {
					AudioItem item2;
					
					item2 = playlist.getItem(position);
					if ( item2 != null ) {
						item2.getType().isLiveStream();
						// The item is stored before showDialog(3) because onPrepareDialog reads it
						// to start the lookup.
						gettingTrackItem = item2;
						showDialog(3);
					}
				}
			}
			break;
			
			case 11:
			{
				if ( playlist != null ) {
					AudioItem item3;
					
					item3 = playlist.getItem(position);
					// Items that are not cacheable and live streams are not downloaded.
					if ( item3 != null && item3.isCacheable() && !item3.getType().isLiveStream() ) {
						// With the cache service bound, the download is requested directly;
						// otherwise a DOWNLOAD intent starts the service, with AUTOPLAY true here
						// and false in group 12.
						if ( cacheService != null ) {
							cacheService.download(item3.getUri(), false, true);
						} else {
							Intent intent2;
							intent2 = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent2.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", item3.getUri());
							intent2.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", true);
							startService(intent2);
						}
					}
				}
			}
			break;
			
			case 12:
			{
				if ( playlist != null ) {
					AudioItem item3;
					
					item3 = playlist.getItem(position);
					if ( item3 != null && item3.isCacheable() && !item3.getType().isLiveStream() ) {
						if ( cacheService != null ) {
							cacheService.download(item3.getUri(), false, false);
						} else {
							Intent intent2;
							intent2 = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent2.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", item3.getUri());
							intent2.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", false);
							startService(intent2);
						}
					}
				}
			}
			break;
			
			case 13:
			{
				// Cancelling needs the bound cache service; without it nothing happens.
				if ( playlist != null && cacheService != null ) {
					AudioItem item2;
					
					item2 = playlist.getItem(position);
					if ( item2 != null ) {
						cacheService.cancelDownload(item2.getUri());
					}
				}
			}
			break;
			
			case 14:
			{
				// Groups 14 and 15 both play the selected track.
				playTrack(position);
			}
			break;
			
			case 15:
			{
				playTrack(position);
			}
			break;
			
			case 16:
			{
				// Pause applies only when the service holds this playlist and the row is its
				// current track; resume is turned off before the pause is sent.
				if ( audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position) ) {
        			audioService.notifyPlaylistChanged();
        			audioService.setResumeEnabled(false);
        			startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        		}
			}
			break;
			
			case 17:
			{
				if ( audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position) ) {
					audioService.notifyPlaylistChanged();
					audioService.setResumeEnabled(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			break;
			
			case 18:
			{
				if ( audioService != null && playlist != null ) {
					boolean refreshList;
					
					refreshList = false;
					// Rewind seeks the service to 0 only for the current row of the playlist it
					// holds; for any other row, only the cache's stored progress is reset, and the
					// list is redrawn only when something was reset.
					if ( playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position) ) {
						audioService.notifyPlaylistChanged();
						audioService.setResumeEnabled(false);
						audioService.seekTo(0);
						if ( cacheService != null ) {
							cacheService.setProgress(playlist.getUri(position), 0);
						}
						refreshList = true;
					} else {
						if ( cacheService != null ) {
							cacheService.setProgress(playlist.getUri(position), 0);
							refreshList = true;
						}
					}
					
					if ( refreshList ) {
						BaseAdapter adapter;
					
						adapter = ( BaseAdapter )getListAdapter();
						if (  adapter != null ) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
			break;
			
			case 19:
			{
				if ( playlist != null ) {
					AudioItem item2;
					
					item2 = playlist.getItem(position);
					if ( item2 != null ) {
						// Deleting works with or without a bound cache service, through a DELETE
						// intent when the service is not bound.
						if ( cacheService != null ) {
							cacheService.deleteCachedFile(item2.getUri());
						} else {
							Intent intent2;
							intent2 = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent2.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", item2.getUri());
							startService(intent2);
						}
					}
				}
			}
			break;
			
			default:
			{
				dispatch = true;
			}
			break;
			}
		}
		
		if ( dispatch ) {
			return super.onContextItemSelected(item);
		} else {
			return true;
		}
	}
	
	/**
	 * Builds the controls, sets up the action bar and list, restores saved fields, and then
	 * obtains the playlist in one of three ways: waiting for a running manager, loading a saved
	 * file, or building it directly.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ViewStub stub;
		ImageButton button;
		View view;
		boolean getTrackInfo;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// The controls come from a stub; if inflation yields nothing, the stub is hidden.
		stub = ( ViewStub )findViewById(R.id.music_controls);
		if ( stub != null ) {
			View controls;
			
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			controls = stub.inflate();
			if ( controls == null ) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView;
				
				titleView = ( TextView )controls.findViewById(R.id.track_title);
				if ( titleView != null ) {
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch ( IllegalArgumentException e ) {
						// Keep the default text color
					}
				}
			}
		}
		
		// The buttons are looked up once and kept in fields that updatePlayPauseButtons also uses.
		if ( playButton == null ) {
			playButton = ( ImageButton )findViewById(R.id.play);
		}
		if ( playButton != null ) {
			playButton.setOnClickListener(this);
		}
		
		if ( pauseButton == null ) {
			pauseButton = ( ImageButton )findViewById(R.id.pause);
		}
		if ( pauseButton != null ) {
			pauseButton.setOnClickListener(this);
		}
		
		button = ( ImageButton )findViewById(R.id.prev);
		if ( button != null ) {
			button.setOnClickListener(this);
		}
		
		button = ( ImageButton )findViewById(R.id.next);
		if ( button != null ) {
			button.setOnClickListener(this);
		}
		
		view = findViewById(R.id.indicator_shuffle_box);
		if ( view != null ) {
			view.setOnClickListener(this);
		}
		
		view = findViewById(R.id.indicator_repeat_box);
		if ( view != null ) {
			view.setOnClickListener(this);
		}
		
		// themeId is -1 from the instance initializer until this first lookup.
		if (themeId == -1) {
			themeId = MenuHelper.getThemeId((Context)this);
		}
		
		final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar, false, sHelper.shouldUseHomeAsUp(this, "list"));
            MenuHelper.applyTheme(this, actionBar, themeId);
        }
		
		final ListView list = getListView();
		registerForContextMenu(list);
		
		backgroundImage = ( ImageView )findViewById(R.id.background_image);
		if ( backgroundImage != null ) {
			ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio143087_background_image);
		}
		
		if (savedInstanceState != null) {
			String status;
			
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			status = "got mLastBad7Html: " + lastBad7Html;
			
			// A pending lookup counts as track info being restored, which changes the load age
			// below.
			gettingTrackItem = ( AudioItem )savedInstanceState.getParcelable("GettingTrackInfo");
			if ( gettingTrackItem != null ) {
				getTrackInfo = true;
			} else {
				getTrackInfo = showingTrackInfo;
			}
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if ( statusText != null ) {
				// Putting the saved title back on screen also keeps statusText in step.
				setTrackTitle(statusText);
			}
			
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			getTrackInfo = false;
		}
		
		// Only a fresh start may autoplay; bindListAdapter reads this flag.
		needsInitialLoad = savedInstanceState == null;
		
		// While the manager service runs, no load is started here and playlist stays unset until a
		// receiver supplies one; expandability is worked out only on a fresh start, and the
		// spinner resumes for an expansion in progress.
		if ( Audio143087_PlaylistManager.isRunning(this) )
		{
			boolean expandable;
			
			if ( savedInstanceState == null ) {
				expandable = Playlist.isExpandable(this, R.array.Audio143087_track_types, R.array.Audio143087_track_files);
				needRefreshAction = expandable;
				playlistExpandable = expandable;
			}
			
			if ( Audio143087_PlaylistManager.isExpanding(this) ) {
				showProgress();
			}
		} else {
			boolean expandable;
			
			// Otherwise an expandable playlist is loaded from its saved file, and a plain one is
			// built straight from the resource arrays and bound at once.
			expandable = Playlist.isExpandable(this, R.array.Audio143087_track_types, R.array.Audio143087_track_files);
			playlistExpandable = expandable;
			if ( expandable ) {
				long age;
				
				needRefreshAction = true;
				// Accept a saved playlist up to a day old, unless track info is being restored
				if ( !showingTrackInfo && !getTrackInfo ) {
					// 86400000 is 24 * 60 * 60 * 1000 milliseconds; loadPlaylist passes it as the
					// MAX_AGE_MILLISECS extra.
					age = 86400000;
				} else {
					age = 0;
				}
				
				loadPlaylist(age);
			} else {  
				// Built with the same name, load mode and activity name that expandPlaylist uses,
				// plus the tracks from the resource arrays and the modes from preferences.
				playlist = new PlaylistBuilder(this).setName("Audio143087/" + "playlist_606234_499528_143087").setTracks(this, R.array.Audio143087_track_files, R.array.Audio143087_track_titles, R.array.Audio143087_track_descriptions, R.array.Audio143087_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setActivityName(getClass().getName()).build();
				bindListAdapter(list);
			}
		}
		
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream( AudioManager.STREAM_MUSIC );
		
		ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);
		
		final Display display = ((WindowManager) this.getSystemService(
				WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// rotation stays -1 if there is no default display.
			rotation = display.getRotation();
		}
	}
	
	/**
	 * Each entry carries the raw row position as its id and the action as its group id;
	 * onContextItemSelected adds indexOffset back. Nothing is added for rows outside the playlist.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info;
		AudioItem audioItem;
		int position;
		
		// The cast relies on the menu coming from the list that onCreate registered.
		info = ( AdapterView.AdapterContextMenuInfo )menuInfo;
		position = info.position;
		position += indexOffset;
		if ( playlist != null && playlist.isValidIndex(position) ) {
			audioItem = playlist.getItem(position);
			if ( audioItem != null ) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry also needs a phone radio.
			if ( ringtoneEnabled && hasTelephony() ) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if ( notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if ( alarmEnabled ) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if ( shareEnabled ) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
			
			// The cache entries that onContextItemSelected handles, for the items it may cache.
			if ( audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream() ) {
				menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
				menu.add(12, info.position, 0, R.string.audio_context_menu_download);
				menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
				menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
				menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
			}
		}
	}
	
	/**
	 * Dialog 0 is the about box, 2 shows track info, and 3 is a cancellable spinner shown while
	 * info loads; onPrepareDialog fills dialog 2 and starts the lookup for dialog 3.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		case 0:
		{
			dialog = AboutDialogBuilder.createAboutDialog(this);
		}
		break;
		
		case 2:
		{
			// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
			// fields and scroll view.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener(this)).setOnCancelListener(new DialogCancelListener(this)).create();
		}
		break;
		
		case 3:
		{
			dialog = new ProgressDialog(this);
			( ( ProgressDialog )dialog ).setMessage(getString(R.string.getting_track_info));
			( ( ProgressDialog )dialog ).setIndeterminate(true);
			( ( ProgressDialog )dialog ).setOnCancelListener(new CancelTaskListener(this));
		}
		break;
		
		default:
		{
			dialog = super.onCreateDialog(id);
		}
		break;
		}	
		
		return dialog;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater;
		
		inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// With sharing on, the share provider gets its intent now, built from whatever is current
		// when the menu is created.
		if ( shareMenuEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null) {
	            ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
	            if (actionProvider != null) {
	            	actionProvider.setShareHistoryFileName("share_history.xml");
	            	Intent shareIntent = buildShareIntent();
	            	actionProvider.setShareIntent(shareIntent);
	            }
	        }
    	} else {
    		menu.removeItem(R.id.share);
    	}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needed; a spinner that was requested before the menu
		// existed is shown now.
		if ( needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if ( progressPending ) {
				showProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		// Cancels any track info lookup and drops the service reference and the background image's
		// drawables.
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		
		AudioService service;
		
		service = audioService;
		
		if ( currentTask != null ) {
			currentTask.cancel(true);
			currentTask = null;
		}
		
		gettingTrackItem = null;
		
		audioService = null;
		
		if ( backgroundImage != null ) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index;
		
		// A tap plays the row's track; an index made negative by the offset is skipped.
		index = position + indexOffset;
		if ( index >= 0 ) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}
    
	/**
	 * dispatch marks items handled here; the shuffle items leave it false, so MenuHelper and the
	 * default handler also see them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean dispatch;
		int itemId;
		
		dispatch = false;
		itemId = item.getItemId();
		switch ( itemId ) {
		case R.id.stop:
		{
			if ( audioService != null ) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			dispatch = true;
		}
		break;
		
        case R.id.refresh:
		{
			// The scroll position is saved before expanding so that bindListAdapter can restore it
			// when the new list arrives.
			saveListPosition();
			expandPlaylist();
			dispatch = true;
		}
		break;
		
        case R.id.share:
		{
			startActivity(buildShareIntent());
			dispatch = true;
		}
		break;
		
		case R.id.shuffle_mode_on:
		{
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
		}
		break;
			
		case R.id.shuffle_mode_off:
		{
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
		}
		break;
		
		case R.id.repeat_mode_off:
		{
			if ( playlist != null ) {
				setRepeatMode(RepeatMode.OFF, null);
				dispatch = true;
			}
		}
		break;
		
		case R.id.repeat_mode_single:
		{
			if ( playlist != null ) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				dispatch = true;
			}
		}
		break;
		
		case R.id.repeat_mode_all:
		{
			if ( playlist != null ) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				dispatch = true;
			}
		}
		break;
		
        case R.id.goto_current_track:
		{
			// The list goes to the row of the track that the service plays or holds paused from
			// this playlist; with none, the toast tells so.
			AudioService service = audioService;
			// isPlayingPlaylist is checked first, which also ensures service is not null before
			// isActive is called; the selection subtracts indexOffset, reversing the row-to-index
			// mapping.
			if ( isPlayingPlaylist() && service.isActive() ) {
				getListView().setSelection(service.getPlaylist().getCurrentIndex() - indexOffset);
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			dispatch = true;
		}
		break;
		}
		
		// Short-circuit evaluation means a handled item never reaches MenuHelper or the default
		// handler.
		return dispatch || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		// Every pause writes the list position and current track to preferences and clears
		// retainingConfig.
		ActivityLifecycleHelper.onPause(this);
		
		super.onPause();
		saveListPosition();
		retainingConfig = false;
	}
	
	/**
	 * For dialog 2, each metadata section shows only when its text is non-empty, with heading,
	 * divider and text hidden together otherwise; for dialog 3, it starts the lookup for
	 * gettingTrackItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		View view;
		
		super.onPrepareDialog(id, dialog);
		if ( id == 2 ) {
			// Nothing is filled unless the dialog is meant to be showing and its view has been
			// inflated.
			if ( showingTrackInfo && ( trackInfoView != null ) ) {
				TextView textView;
				View lineView;
				
				textView = ( TextView )trackInfoView.findViewById(R.id.title_text);
				if ( textView != null ) {
					if ( trackInfoTitle != null && trackInfoTitle.length() > 0 ) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				view = trackInfoView.findViewById(R.id.artist_heading);
				lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = ( TextView )trackInfoView.findViewById(R.id.artist_text);
				if ( trackInfoArtist != null && trackInfoArtist.length() > 0 ) {
					if ( view != null ) {
						view.setVisibility(View.VISIBLE);
					}
					
					if ( lineView != null ) {
						lineView.setVisibility(View.VISIBLE);
					}
					
					if ( textView != null ) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if ( view != null ) {
						view.setVisibility(View.GONE);
					}
					
					if ( lineView != null ) {
						lineView.setVisibility(View.GONE);
					}
					
					if ( textView != null ) {
						textView.setVisibility(View.GONE);
					}
				}
				
				view = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = ( TextView )trackInfoView.findViewById(R.id.album_text);
				if ( trackInfoAlbum != null && trackInfoAlbum.length() > 0 ) {
					if ( view != null ) {
						view.setVisibility(View.VISIBLE);
					}
					
					if ( lineView != null ) {
						lineView.setVisibility(View.VISIBLE);
					}
					
					if ( textView != null ) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if ( view != null ) {
						view.setVisibility(View.GONE);
					}
					
					if ( lineView != null ) {
						lineView.setVisibility(View.GONE);
					}
					
					if ( textView != null ) {
						textView.setVisibility(View.GONE);
					}
				}
				
				view = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = ( TextView )trackInfoView.findViewById(R.id.year_text);
				if ( trackInfoYear != null && trackInfoYear.length() > 0 ) {
					if ( view != null ) {
						view.setVisibility(View.VISIBLE);
					}
					
					if ( lineView != null ) {
						lineView.setVisibility(View.VISIBLE);
					}
					
					if ( textView != null ) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if ( view != null ) {
						view.setVisibility(View.GONE);
					}
					
					if ( lineView != null ) {
						lineView.setVisibility(View.GONE);
					}
					
					if ( textView != null ) {
						textView.setVisibility(View.GONE);
					}
				}
				
				view = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = ( TextView )trackInfoView.findViewById(R.id.shoutcast_text);
				if ( trackInfoShoutcast != null && trackInfoShoutcast.length() > 0 ) {
					if ( view != null ) {
						view.setVisibility(View.VISIBLE);
					}
					
					if ( lineView != null ) {
						lineView.setVisibility(View.VISIBLE);
					}
					
					if ( textView != null ) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if ( view != null ) {
						view.setVisibility(View.GONE);
					}
					
					if ( lineView != null ) {
						lineView.setVisibility(View.GONE);
					}
					
					if ( textView != null ) {
						textView.setVisibility(View.GONE);
					}
				}
				
				view = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = ( TextView )trackInfoView.findViewById(R.id.description_text);
				if ( trackInfoDescription != null && trackInfoDescription.length() > 0 ) {
					if ( view != null ) {
						view.setVisibility(View.VISIBLE);
					}
					
					if ( lineView != null ) {
						lineView.setVisibility(View.VISIBLE);
					}
					
					if ( textView != null ) {
						ScrollView scrollView;
						
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						scrollView = ( ScrollView )trackInfoView.findViewById(R.id.scrollview);
						if ( scrollView != null ) {
							// The scroll runs through post, so it happens after the new text has
							// been laid out.
							scrollView.post(new ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if ( view != null ) {
						view.setVisibility(View.GONE);
					}
					
					if ( lineView != null ) {
						lineView.setVisibility(View.GONE);
					}
					
					if ( textView != null ) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if ( id == 3 ) {
			AudioItem audioItem;
			
			audioItem = gettingTrackItem;
			if ( audioItem != null ) {
				// A live stream queries metadata only when its URL differs from lastBad7Html; for
				// that URL the dialog is shown at once with empty metadata.
				if ( audioItem.getType().isLiveStream() ) {
					PlayerCallback callback;
					boolean getMetadata;
					
					getMetadata = false;
					if ( isNewStatus(audioItem.getUri()) ) {
						getMetadata = true;
					}

					if ( getMetadata ) {
						gettingTrackItem = audioItem;
						callback = new PlayerCallback(this, audioItem);
						currentTask = new StreamMetadataTask(callback);
						( ( StreamMetadataTask )currentTask ).execute(new String[] { audioItem.getUri() });
					} else {
						showTrackInfo(audioItem, LoadedTrack.empty());
					}
				} else {
					gettingTrackItem = audioItem;
					MetadataCallback metadataCallback = new MetadataCallback(this, audioItem);
					
					// Assets are opened under the playlist's folder when it has one: folder a and
					// file b.mp3 open a/b.mp3.
					if ( audioItem.isAsset() ) {
						currentTask = new RemoteTrackInfoTask(metadataCallback);
						try {
							String fileName;
							String folder;
							String path;
							
							fileName = audioItem.getUri();
							folder = playlist != null ? playlist.getFolder() : null;
							if ( folder != null && !"".equals(folder) ) {
								path = folder + "/" + fileName;
							} else {
								path = fileName;
							}
							( ( RemoteTrackInfoTask )currentTask ).execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch ( IOException e ) {	
							// If the asset cannot be opened, the lookup state is cleared and the
							// reset is posted to run later on the handler.
							e.printStackTrace();
							currentTask = null;
							gettingTrackItem = null;
							
							if ( uiHandler != null ) {
								uiHandler.post(new ResetTrackRunnable(this, audioItem));
							}
						}
					} else {
						currentTask = new RemoteTrackInfoTask(metadataCallback);
						( ( RemoteTrackInfoTask )currentTask ).execute(new String[] { audioItem.getUri() });
					}
				}
			} else if ( uiHandler != null ) {
				// With no item to look up, an error display is posted instead.
				uiHandler.post(new ShowTrackInfoErrorRunnable(this));
			}
		}
	}
	
	/**
	 * Each time the menu is shown, the submenu entries that match the modes saved in preferences
	 * are checked.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		SubMenu subMenu;
		MenuItem item;
		PlaylistMode playlistMode;
		RepeatMode repeatMode;
		int selectedId;
		
		item = menu.findItem(R.id.shuffle_mode);
		if ( item != null ) {
			subMenu = item.getSubMenu();
			if ( subMenu != null ) {
				playlistMode = getPlaylistMode();
				selectedId = R.id.shuffle_mode_off;
				// Any mode other than sequential checks the shuffle-on entry.
				if ( playlistMode != PlaylistMode.SEQUENTIAL ) {
					selectedId = R.id.shuffle_mode_on;
				}
				
				item = subMenu.findItem(selectedId);
				if ( item != null ) {
					item.setChecked(true);
				}
			}
		}
		
		item = menu.findItem(R.id.repeat_mode);
		if ( item != null ) {
			subMenu = item.getSubMenu();
			if ( subMenu != null ) {
				repeatMode = getRepeatMode();
				switch ( repeatMode ) {
				case OFF:
				{
					selectedId = R.id.repeat_mode_off;
				}
				break;
				
				case ONE_TRACK:
				{
					selectedId = R.id.repeat_mode_single;
				}
				break;
				
				case ALL_TRACKS:
				{
					selectedId = R.id.repeat_mode_all;
				}
				break;
				
				default:
				{
					selectedId = R.id.repeat_mode_off;
				}
				}
				
				item = subMenu.findItem(selectedId);
				if ( item != null ) {
					item.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Returning from stop brings an expandable playlist up to date from the manager's last
		// status: expanded means expand again, and saved means load the file if it is under a day
		// old.
		if ( playlistExpandable ) {
			PlaylistStatus status;
			
			ActivityLifecycleHelper.onRestart();
			
			status = Audio143087_PlaylistManager.getStatus(this);
			if ( status == PlaylistStatus.EXPANDED ) {
				expandPlaylist();
			} else if ( status == PlaylistStatus.SAVED ) {
				loadPlaylist(86400000);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The state is applied once and then cleared, so later resumes keep the current scroll.
		if ( listState != null ) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityLifecycleHelper.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the list scroll state, the pending lookup, the dialog's fields and the progress
		// and refresh flags, which onCreate and onRestoreInstanceState read back.
		super.onSaveInstanceState(outState);
		
		// Save list position in a Bundle
		listState = getListView().onSaveInstanceState();
	    outState.putParcelable("listState", listState);
		
	    if ( gettingTrackItem != null ) {
	    	outState.putParcelable("GettingTrackInfo", gettingTrackItem);
	    }
	    
	    outState.putString("LastBad7Html", lastBad7Html);
	    
	    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
	    // The scroll offset is read only from a showing dialog; otherwise none is saved and
	    // onCreate reads 0.
	    if ( showingTrackInfo && ( trackInfoView != null ) ) {
	    	View view;
	    	
	    	view = trackInfoView.findViewById(R.id.scrollview);
	    	if ( view != null ) {
	    		trackInfoScrollY = view.getScrollY();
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
	
	@Override
	protected void onStart() {
		// Binds the audio service once per start and registers each receiver only if it is not
		// already registered, so a second onStart without an onStop registers nothing twice.
		Intent intent;
		IntentFilter filter;
		
		super.onStart();
		
		ActivityLifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), themeId);
		
		streamType = PodcastPreferences.getPlayerType(this);
		
		if ( !serviceConnected && !bindRequested ) {
			bindRequested = true;
			intent = new Intent("com.CyleRia.AghaniNansyAjram.audio.action.START", null, this, AudioService.class );
			intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
			// BIND_AUTO_CREATE creates the service if it is not running; audioConnection receives
			// the result.
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		if ( audioServiceReceiver == null ) {
			filter = new IntentFilter("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
		
			audioServiceReceiver = new Audio143087$AudioServiceReceiver(this);
			if ( audioServiceReceiver != null ) {
				this.registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if ( ringtoneReceiver == null ) {
			filter = new IntentFilter("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
		
			ringtoneReceiver = new Audio143087$SetRingtoneReceiver(this);
			if ( ringtoneReceiver != null ) {
				this.registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if ( playlistReceiver == null ) {
			filter = new IntentFilter("com.CyleRia.AghaniNansyAjram.Audio143087.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143087.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143087.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143087.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143087.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
		
			playlistReceiver = new Audio143087$PlaylistManagerReceiver(this);
			if ( playlistReceiver != null ) {
				this.registerReceiver(playlistReceiver, filter);
			}
		}
		
		// The seek bar is looked up afresh here, since onStop nulls it.
		updateSeekBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// The playlist is saved only when the manager is not busy, so no save request is queued
		// behind a running load or expansion.
		if ( playlistExpandable ) {
			if ( Audio143087_PlaylistManager.isBusy(this) ) {
			} else {
				savePlaylist();
			}
		}
		
		if ( trackInfoTask != null ) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		// Unbinding also clears bindRequested, letting the next onStart bind again.
		if ( serviceConnected ) {
			unbindService(audioConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		
		// bindCacheService bound the cache service and registered its receiver.
		if ( serviceBound ) {
			unbindService(cacheConnection);
			serviceBound = false;
		}
		if ( cacheReceiver != null ) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		if ( audioServiceReceiver != null ) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if ( ringtoneReceiver != null ) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if ( playlistReceiver != null ) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
	
		// The cached views are dropped; setTrackTitle and updateSeekBar look them up again when
		// next needed.
		trackTitleView = null;
		seekBar = null;
		
		hideProgress();
		
		ActivityLifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service;
		
		service = audioService;
	}
	
    /**
     * Builds title (artist, album, year) with absent parts left out; for example, title A, artist
     * B and year 1999 with no album give A (B, 1999). Without a title, it uses the URI. It appends
     * the URI when the item asks for it, and wraps the result in the listening-to string, so a
     * null item yields that string around an empty description.
     */
    private String describeItem(AudioItem audioItem) {
    	String artist;
		String title;
		String description;
		String album;
		String year;
		boolean hasAlbum;
		boolean hasArtist;
		boolean hasYear;
		
		description = "";
		
		if ( audioItem != null ) {
			title = audioItem.getTitle();
			// An untitled item yields only its URI, without artist, album, year or the share
			// check.
			if ( title == null || title.length() <= 0 ) {
				title = audioItem.getUri();
				if ( title != null && title.length() > 0 ) {
					description = audioItem.getUri();
				}
			} else {
				description = audioItem.getTitle();
				
				artist = audioItem.getArtist();
				album = audioItem.getAlbum();
				year = audioItem.getYear();
				
				hasArtist = true;
				if ( artist == null || artist.length() <= 0 ) {
					hasArtist = false;
				}
				
				hasAlbum = true;
				if ( album == null || album.length() <= 0 ) {
					hasAlbum = false;
				}
				
				hasYear = true;
				if ( year == null || year.length() <= 0 ) {
					hasYear = false;
				}
				
				if ( hasArtist || hasAlbum || hasYear ) {
					description += " (";
					
					if ( hasArtist ) {
						description += artist;
						if ( hasAlbum ) {
							description += ", ";
							description += album;
						}
						
						if ( hasYear ) {
							description += ", ";
							description += year;
						}
					} else if ( hasAlbum ) {
						description += album;
						if ( hasYear ) {
							description += ", ";
							description += year;
						}
					} else if ( hasYear ) {
						description += year;
					}
					
					description += ")";
				}
				
				if ( audioItem.shouldShareUri() ) {
					if ( description.length() > 0 ) {
						description += " ";
					}
					description += audioItem.getUri();
				}
			}
		}
		
		description = getString(R.string.listening_to, description);
		
		return description;
	}

	/**
	 * Assumes telephony unless the manager reports no phone type; a missing manager counts as
	 * having telephony.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager;
        boolean hasTelephony;
        
        hasTelephony = true;
        telephonyManager = ( TelephonyManager )getSystemService(Context.TELEPHONY_SERVICE);
        if ( telephonyManager != null ) {
        	if ( telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE ) {
        		hasTelephony = false;
        	}
        }
        
        return hasTelephony;
	}

	/**
	 * Shows the refresh spinner, or remembers the request when the menu item does not exist yet.
	 */
	private void showProgress() {
		if ( refreshMenuItem != null ) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	final void hideProgress() {
		if ( refreshMenuItem != null ) {
			refreshMenuItem.setActionView(null);
		}
		
		// Also drops any remembered request, so onCreateOptionsMenu will not show the spinner
		// later.
		progressPending = false;
	}
	
	/**
	 * Ends the lookup state at once and posts the display, so the dialog work runs on the
	 * handler's thread after the current callback.
	 */
	void showTrackInfo(AudioItem audioItem, LoadedTrack loadedTrack) {
		currentTask = null;
		gettingTrackItem = null;
		
		if ( uiHandler != null ) {
			uiHandler.post(new TrackLoadRunnable(this, audioItem, loadedTrack));
		}
	}
	
	/**
	 * A null URL is never new; any other URL is new unless it equals lastBad7Html.
	 */
	boolean isNewStatus(String url) {
		boolean newStatus;
		
		newStatus = false;
		if ( url != null ) {
			if ( !url.equals(lastBad7Html) ) {
				newStatus = true;
			}
		}
		
		return newStatus;
	}
	
	private void setTimeTotal(String text) {
		if ( timeTotalView == null ) {
			timeTotalView = ( TextView )findViewById(R.id.time_total);
		}
		if ( timeTotalView != null ) {
			timeTotalView.setText(text);
		}
	}
	
	final void setTimeCurrent(String text) {
		if ( timeCurrentView == null ) {
			timeCurrentView = ( TextView )findViewById(R.id.time_current);
		}
		if ( timeCurrentView != null ) {
			timeCurrentView.setText(text);
		}
	}

	final void setTrackTitle(String title) {
		// statusText is updated even when the view is missing, so it is still saved and compared
		// by the receivers.
		statusText = title;
		if ( trackTitleView == null ) {
			trackTitleView = ( TextView )findViewById(R.id.track_title);
		}
		if ( trackTitleView != null ) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Playing counts only while the service holds this playlist; then pause shows and play hides,
	 * and otherwise the reverse.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		if ( isPlaying ) {
			isPlaying = isPlayingPlaylist();
		}
		
		if ( playButton == null ) {
			playButton = ( ImageButton )findViewById(R.id.play);
		}
		if ( playButton != null ) {
			if ( isPlaying ) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
	
		if ( pauseButton == null ) {
			pauseButton = ( ImageButton )findViewById(R.id.pause);
		}
		if ( pauseButton != null ) {
			if ( isPlaying ) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Any mode other than shuffle shows the off icon.
	 */
	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView imageView;
		
		imageView = ( ImageView )findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (mode) {
			case SEQUENTIAL:
			{
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
			break;
			
			case SHUFFLE:
			{
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
			}
			break;
			
			default:
			{
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
			break;
			}
		}
	}
	
	/**
	 * Any mode without its own icon shows repeat off.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView imageView;
		
		imageView = ( ImageView )findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (repeatMode) {
			case OFF:
			{
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
			break;
			
			case ONE_TRACK:
			{
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
			}
			break;
			
			case ALL_TRACKS:
			{
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
			}
			break;
			
			default:
			{
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
			break;
			}
		}
	}
	
	/**
	 * Callers rely on this before touching audioService: true only when the service and playlist
	 * both exist and the service's playlist is the same as this one.
	 */
	final boolean isPlayingPlaylist() {
		boolean isPlaying;
		
		if ( audioService != null && playlist != null ) {
			if ( playlist.isSamePlaylist(audioService.getPlaylist()) ) {
				isPlaying = true;
			} else {
				isPlaying = false;
			}
		} else {
			isPlaying = false;
		}
		
		return isPlaying;
	}
	
	/**
	 * Asks the manager to load the saved JSON file, accepting it only if it is no older than age
	 * milliseconds; the playlist receiver handles the loaded and not-loaded broadcasts.
	 */
	private void loadPlaylist(long age) {
		Intent intent;
		
		intent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143087.PlaylistManager.action.LOAD", null, this, Audio143087_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143087_playlist.json");
		intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS", age);
		startService(intent);
	}

	/**
	 * Hands the manager a playlist built without tracks, carrying this screen's name and modes,
	 * through its static holder; then asks it to fill the list from the track resource arrays and
	 * save it, and shows the spinner until an expansion broadcast hides it.
	 */
	final void expandPlaylist() {
		Intent intent;
		Playlist expanded;
		
		intent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143087.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio143087_PlaylistManager.class);
		expanded = new PlaylistBuilder(this).setName("Audio143087/" + "playlist_606234_499528_143087").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setActivityName(getClass().getName()).build();
		
		// If building fails, a toast shows and the list is rebound to the current playlist.
		if ( expanded != null ) {
			Audio143087_PlaylistManager.setPlaylist(expanded);
			
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID", R.array.Audio143087_track_files);
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio143087_track_titles);
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio143087_track_descriptions);
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio143087_track_types);
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143087_playlist.json");
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

    final void savePlaylist() {
    	Intent intent;
		
		intent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143087.PlaylistManager.action.SAVE", null, this, Audio143087_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143087_playlist.json");
		// The playlist is placed in the manager's static holder before the SAVE intent is sent.
		Audio143087_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}
    
    /**
     * Requires mounted external storage, a playlist and a valid index; live streams, and ringtones
     * on devices without a phone radio, are refused with a toast; otherwise the item, its folder
     * and the type go to SetRingtoneService.
     */
    private void setAsRingtone(int ringtonePosition, int ringtoneType) {
    	AudioItem audioItem;
    	Intent intent;
    	String storageState;
    	
    	storageState = Environment.getExternalStorageState();
    	if ( Environment.MEDIA_MOUNTED.equals(storageState) ) {
    		if ( playlist != null ) {
    			audioItem = null;
				if ( playlist.isValidIndex(ringtonePosition) ) {
					audioItem = playlist.getItem(ringtonePosition);
				}
				if ( audioItem != null ) {
					if ( audioItem.getType().isLiveStream() ) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			    	} else if ( !hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE ) {
			    		Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			    	} else {
			    		intent = new Intent(this, SetRingtoneService.class);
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
    		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    	}
    }
    
    /**
     * Only the three RingtoneManager types are accepted; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType) {
    	String typeName;
    	
    	switch (ringtoneType) {
    	case RingtoneManager.TYPE_ALARM:
    	{
    		typeName = getString(R.string.alarm_sound);
    	}
    	break;
    	
    	case RingtoneManager.TYPE_NOTIFICATION:
    	{
    		typeName = getString(R.string.notification_sound);
    	}
    	break;
    	
    	case RingtoneManager.TYPE_RINGTONE:
    	{
    		typeName = getString(R.string.ringtone);
    	}
    	break;
    	
    	default:
    	{
    		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    	}
    	}
    	
    	return typeName;
    }
    
	/**
	 * Stores the first visible row and its pixel offset, plus the player state and current track,
	 * in the activity's private preferences; bindListAdapter reads the first two back.
	 */
	private void saveListPosition() {
		int index;
		int top;
		ListView listView;
		View itemView;
		SharedPreferences.Editor editor;
		SharedPreferences preferences;
		
		listView = getListView();
		index = listView.getFirstVisiblePosition();
		itemView = listView.getChildAt(0);
		// An empty list has no child view, so the offset is 0.
		top = itemView == null ? 0 : itemView.getTop();
		
		preferences = getPreferences(0);
		if ( preferences != null ) {
			editor = preferences.edit();
			if ( editor != null ) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				
				if ( playlist != null ) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				// commit writes synchronously, so the values are on disk before onPause returns.
				editor.commit();
			}
		}
	}
	
	/**
	 * Creates the adapter on the first call or points the existing one at the current playlist,
	 * restores the saved scroll position, and on a fresh start may begin playback.
	 */
	void bindListAdapter(ListView listView) {
		PlaylistAdapter adapter;
		if (listView != null) {
			adapter = ( PlaylistAdapter )getListAdapter();
			if (adapter == null) {
				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio143087);
				setListAdapter(adapter);
			} else if ( adapter != null ) {
				adapter.setPlaylist(playlist);
			}
			
			SharedPreferences preferences;
			
			preferences = getPreferences(0);
			if ( preferences != null ) {
				int top;
				int index;
				
				index = preferences.getInt("listIndex", 0);
				top = preferences.getInt("listTop", 0);
				
				listView = getListView();
				
				listView.setSelectionFromTop(index, top);
			}
			
			// On first launch, start playing unless the service is already busy with this playlist
			if ( needsInitialLoad && playlist != null && audioService != null ) {
				boolean samePlaylist;
				
				samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if ( audioService.isIdle() || ( audioService.isActive() && !samePlaylist ) ) {
					playTrack(0);
				}
				// The flag is cleared only inside this check, so a later call that finds both
				// playlist and service can still autoplay.
				needsInitialLoad = false;
			}
		}
	}
	
	/**
	 * The preference wins, with sequential as its default. The fallbacks below run only when
	 * getSharedPreferences returns null, because valueOf never returns null. It throws for a
	 * stored string that names no constant.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode;
		SharedPreferences preferences;
		
		mode = null;
		
		preferences = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", 0);
		if (preferences != null) {
			String modeString;
			
			modeString = preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
			mode = PlaylistMode.valueOf(modeString);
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
	 * Applies the mode to the activity's playlist and to the service's, shuffling the service's
	 * list only when its order differs from the activity's, so an order that already matches is
	 * kept; it then updates the icon, saves the mode and shows a non-empty toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {
		SharedPreferences.Editor editor;
		SharedPreferences preferences;
		Playlist other;
		
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		other = null;
		if ( audioService != null ) {
			other = audioService.getPlaylist();
		}
		
		if ( other != null ) {
			other.setPlaylistMode(mode);
			if ( mode == PlaylistMode.SHUFFLE ) {
				boolean shuffle;
				
				if ( playlist != null ) {
					if (!other.hasSameOrder(playlist)) {
						shuffle = true;
					} else {
						shuffle = false;
					}
				} else {
					shuffle = true;
				}
				
				if ( shuffle ) {
					other.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(mode);
		
		preferences = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", Context.MODE_PRIVATE );
		if (preferences != null) {
			editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if ( toastText != null ) {
			if ( toastText.length() > 0 ) {
				showToast(toastText);
			}
		}
	}

	/**
	 * Same lookup as getPlaylistMode, for REPEAT_MODE, with off as the default.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode;
		
		mode = null;
		
		SharedPreferences preferences = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", 0);
		
		if ( preferences != null ) {
			String modeString;
			
			modeString = preferences.getString("REPEAT_MODE", RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(modeString);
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
	 * Sets the mode on the service and on the activity's playlist, updates the icon, saves the
	 * mode and shows a non-empty toast.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		SharedPreferences.Editor editor;
		SharedPreferences preferences;
		
		if ( audioService != null ) {
			audioService.setRepeatMode(mode);
		}
		
		if ( playlist != null ) {
			playlist.setRepeatMode(mode);
		}
		
		updateRepeatIndicator(mode);
		
		preferences = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", Context.MODE_PRIVATE );
		if (preferences != null) {
			editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if ( toastText != null ) {
			if ( toastText.length() > 0 ) {
				showToast(toastText);
			}
		}
	}
	
	/**
	 * Prefers the service's now-playing text when it has a prepared track, skipping the no-track
	 * placeholder and adding the URI when the item asks for it; otherwise it describes the
	 * playlist's current item, and as a last resort it names the app.
	 */
	private Intent buildShareIntent() {
		AudioItem audioItem;
		int playlistIndex;
		Intent intent;
		String itemDescription;
		
		itemDescription = "";
		
		if ( audioService != null && audioService.isPrepared() ) {
			String title;
			
			title = audioService.getNowPlayingText();
			if ( title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)) ) {
				itemDescription = getString(R.string.listening_to, title);
			}
			audioItem = audioService.getCurrentItem();
			if ( audioItem != null ) {
				if ( audioItem.shouldShareUri() ) {
					if ( itemDescription.length() > 0 ) {
						itemDescription += " ";
					}
					itemDescription += audioItem.getUri();
				}
			}
		} else if ( playlist != null ) {
			playlistIndex = playlist.getCurrentIndex();
			if ( playlistIndex != -1 ) {
				itemDescription = describeItem(playlist.getCurrentItem());
			}
		}
		
		if ( itemDescription.length() == 0 ) {
			itemDescription = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
		}
		
		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, itemDescription);
		
		return intent;
	}
	
	/**
	 * One Toast is reused, so a new message replaces the text of the one on screen instead of
	 * stacking up.
	 */
	private void showToast(String text) {
		if ( text != null ) {
			if ( text.length() > 0 ) {
				if ( toast == null ) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				
				if ( toast != null ) {
					toast.setText(text);
					toast.show();
				}
			}
		}
	}

	/**
	 * Sets the playlist's current track, hands the playlist to the service with resume off, and
	 * starts playback at index; if the service is not connected, the same intent is used to bind
	 * it.
	 */
	void playTrack(int index) {
		if ( playlist != null ) {
			playlist.setCurrentIndex(index);
		}
		
		AudioItem item = ( AudioItem )getListAdapter().getItem(index);
		if (item != null) {
			if ( audioService != null ) {
				Intent intent;
				
				audioService.setPlaylist(playlist);
    			audioService.notifyPlaylistChanged();
				audioService.setResumeEnabled(false);
				
				intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", index);
				startService(intent);

				// Nulling the title view makes updateSeekBar set the title from the service's
				// now-playing text.
				trackTitleView = null;
				
				if (!serviceConnected) {
					bindRequested = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}
	
	/**
	 * Looks up the seek bar each time. When the service holds this playlist and is prepared, it
	 * sets the max to the duration, shows the position and total, and schedules progressUpdater
	 * one second later while playing. Otherwise the bar is disabled.
	 */
	final void updateSeekBar() {
		int position;
		int duration;
		String timeString;
		
		seekBar = ( SeekBar )findViewById(R.id.seekbar);
		if ( seekBar != null ) {
			if ( audioService != null && isPlayingPlaylist() ) {
				seekBar.setEnabled(true);
				if ( audioService.isPrepared() ) {
					seekBar.setMax(audioService.getDuration());
					
					if ( trackTitleView == null ) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					position = audioService.getPosition();
					// The service reports -1 for an unknown position or duration, which is shown
					// as 0:00.
					if ( position != -1 ) {
						seekBar.setProgress(position);
						timeString = TimeFormatter.format(position);
						setTimeCurrent(timeString);
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					
					duration = audioService.getDuration();
					if ( duration != -1 ) {
						timeString = TimeFormatter.format(duration);
						setTimeTotal(timeString);
					} else {
						setTimeTotal("0:00");
					}
					
					if ( audioService.isPlaying() ) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				
				seekBar.setOnSeekBarChangeListener(new SeekListener(this));
				
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * With stream metadata, the title gets the stream title after a blank line, and the shoutcast
	 * section lists online status and the listener, peak, max and bitrate figures one per line.
	 * Artist, album and year are cleared in every case, and the description comes from the item.
	 */
	void fillTrackInfo(AudioItem item, LoadedTrack loadedTrack) {
		// LoadedTrack.empty() is compared by reference, so only that instance counts as no
		// metadata.
		if ( loadedTrack != null && loadedTrack != LoadedTrack.empty() ) {
			String separator;
			
			separator = System.getProperty("line.separator");
			if ( loadedTrack.getStreamTitle().length() > 0 ) {
				trackInfoTitle = item.getTitle() + separator + separator + loadedTrack.getStreamTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			
			// A non-zero status shows as online and zero as offline.
			trackInfoShoutcast = new StringBuilder()
					.append(loadedTrack.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)).append(separator)
					.append(getString(R.string.metadata_current_listeners, Integer.valueOf(loadedTrack.getCurrentListeners()), Integer.valueOf(loadedTrack.getUniqueListeners()))).append(separator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(loadedTrack.getPeakListeners()))).append(separator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(loadedTrack.getMaxListeners()))).append(separator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(loadedTrack.getBitrate()))).toString();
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
	 * False without a cache service or with a null or empty URI; otherwise it checks whether the
	 * cache file exists on disk.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}
	
	void startBlinking() {
		if ( progressIndicator != null ) {
			progressIndicator.start();
		}
	}
	
	void stopBlinking() {
		// Does nothing until the elapsed-time view has been looked up, since it has to make that
		// view visible again.
		if ( progressIndicator != null && timeCurrentView != null ) {
			progressIndicator.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	void resetSeekBar() {
		if ( seekBar == null ) {
			seekBar = ( SeekBar )findViewById(R.id.seekbar);
		}
		
		if ( seekBar != null ) {
			seekBar.setProgress(0);
		}
		
		setTimeCurrent("0:00");
	}
	
	void updateModeIndicators() {
		// Both modes are read from preferences, not from the playlist.
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	// Hands a freshly loaded playlist to the service, keeping its current track if it plays the same list
	void syncServicePlaylist(Playlist newPlaylist) {
		if ( audioService != null && newPlaylist != null ) {
			Playlist servicePlaylist;
			
			servicePlaylist = audioService.getPlaylist();
			if ( servicePlaylist != null ) {
				// When the service's list differs from this screen's but is the same playlist, the
				// current track is carried over; a different playlist returns early without
				// touching the service. Here playlist is the activity's field, which the playlist
				// receiver has already set to the new list.
				Playlist.prepareComparison();
				if ( !servicePlaylist.isEqualTo(playlist) ) {
					int index;
					
					if ( !servicePlaylist.isSamePlaylist(newPlaylist) ) {
						return;
					}
					
					index = servicePlaylist.getCurrentIndex();
					// For example, if service index 4 holds an item other than the one playing,
					// the new list is searched for the playing item and then for its URI; an index
					// that isValidIndex rejects leaves the current index unchanged.
					if ( index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem()) ) {
						AudioItem audioItem;
						
						audioItem = audioService.getCurrentItem();
						if ( audioItem != null ) {
							index = newPlaylist.indexOf(audioItem);
							if ( index == -1 ) {
								index = newPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					
					if ( newPlaylist.isValidIndex(index) ) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				
				// The new list takes the service's player state whenever the service had a
				// playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}
	
	/**
	 * The last step of connecting to the audio service: binds the cache service, registers its
	 * receiver, and starts the task that brings the items' cache states in line with the player.
	 */
	final void bindCacheService() {
		// Binding is skipped while serviceBound is set; the receiver is registered once and stays
		// registered until onStop removes it.
		if ( !serviceBound ) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		if ( cacheReceiver == null ) {
			IntentFilter filter = new IntentFilter();
			for ( String action : new String[] { "CANCELLED", "ERROR", "SAVED", "LOADED", "STATUS_CHANGE", "DELETED", "DOWNLOADED", "DOWNLOADING", "ALREADY_IN_CACHE" } ) {
				filter.addAction("com.CyleRia.AghaniNansyAjram.AudioCache.broadcast." + action);
			}
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Audio143087$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, filter);
		}
		
		// Any earlier task is cancelled before a new one starts, so only the latest runs; onStop
		// cancels that one.
		if ( trackInfoTask != null ) {
			trackInfoTask.cancel(true);
		}
		trackInfoTask = new TrackInfoTask2();
		trackInfoTask.activity = this;
		trackInfoTask.execute();
	}
	
    {
    	// The instance initializer runs before the constructor body and before onCreate, so these
    	// defaults are in place before any lifecycle callback.
    	themeId = -1;
    	serviceConnected = false;
    	bindRequested = false;
    	ringtoneEnabled = true;
    	notificationEnabled = true;
    	alarmEnabled = true;
    	shareEnabled = true;
    	shareMenuEnabled = true;
    	cacheConnection = new CacheServiceConnection(this);
    	
    	progressUpdater = new ProgressUpdater(this);
    	
    	streamType = PlayerType.STREAM;
    	
    	// Handler() binds to the looper of the thread that constructs the activity.
    	uiHandler = new Handler();
    	
    	audioConnection = new AudioServiceConnection(this);
    	
    	progressIndicator = new LoadingIndicator(new BlinkRunnable(this));
    	
    	rotation = -1;
    	
    	liveCheckEnabled = false;
    	
    	toast = null;
    }
}
