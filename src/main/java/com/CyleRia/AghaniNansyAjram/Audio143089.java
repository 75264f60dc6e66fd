/*
 * Shows a playlist of audio tracks defined by resource arrays. The user can play, pause, skip,
 * shuffle and repeat them through a bound audio service, and each track also offers ringtone,
 * share, cache and track info actions. At creation the playlist is either built at once or, when
 * expandable, loaded or expanded by a playlist manager service, which reports back through the
 * playlist receiver. onStart binds the audio service and registers the receivers, and onStop
 * saves, unbinds and unregisters. Receivers, connections and listener classes reach back through
 * package-visible fields and the static helpers at the end, so those must keep their names and
 * visibility.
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

public class Audio143089 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * Returned by refreshPlayState and getPlaylistState. It also decides firstCreate: true on a
	 * fresh start and false after a restore.
	 */
	private static final boolean defaultFlag = true;
	/**
	 * The largest age, in milliseconds, of a saved playlist file accepted by loadPlaylist on
	 * normal starts and restarts: 86,400,000 ms is 24 hours.
	 */
	private static final int ONE_DAY_MILLISECS = 86400000;
	
	/**
	 * Sentinel values for the service's duration and position; when updateControls meets one, the
	 * time label shows 0:00 instead of a formatted value.
	 */
	private static final int INDEFINITE_DURATION = -1;
	private static final int POSITION_UKNOWN = -1;
	
	private static HomeUpHelper actionBarHelper = new HomeUpHelper();
	
	/**
	 * Stays -1 until onCreate reads the theme id from MenuHelper; it is also passed when the app
	 * title is used as fallback share text.
	 */
	int displayMode = -1;
	/**
	 * The last text given to setTrackTitle. It is kept across restarts in the instance state, and
	 * the receiver compares it with the no-track placeholder.
	 */
	String statusText;
	/**
	 * Added to a list position to get a playlist index, and subtracted to go back from an index to
	 * a position.
	 */
	private int listOffset;
	/**
	 * The list scroll state, saved in onSaveInstanceState and restored in onRestoreInstanceState;
	 * onResume applies it once and then clears it.
	 */
	private Parcelable listState;
	
	/**
	 * True when the playlist is expandable, which keeps the refresh action in the options menu.
	 */
	private boolean needRefresh;
	
	/**
	 * The refresh menu item, or null when it was removed or the menu does not exist yet;
	 * showProgressAction swaps its view for a spinner.
	 */
	private MenuItem refreshItem;
	
	/**
	 * Whether the track arrays can be expanded by the playlist manager. It decides between loading
	 * and building in onCreate, and it gates saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	
	/**
	 * The task started by finishConnect. It is cancelled before a new one replaces it and again in
	 * onStop.
	 */
	private CancelableTask metadataTask;
	
	Playlist playlist;
	AudioService audioService;
	boolean cacheBound = false;
	/**
	 * The bound cache service, or null. The cache actions of the context menu fall back to intents
	 * for AudioCacheService when it is null.
	 */
	AudioCacheService cacheService;
	private Audio143089$AudioCacheServiceReceiver cacheReceiver;
	PendingTask metadataLoader;
	
	private Audio143089$AudioServiceReceiver audioServiceReceiver;
	private Audio143089$SetRingtoneReceiver ringtoneReceiver;
	private Audio143089$PlaylistManagerReceiver playlistReceiver;
	
	/**
	 * Re-read from the player preferences on every onStart.
	 */
	private PlayerType streamType = PlayerType.STREAM;
	/**
	 * A single toast is reused for every status message, so a new message replaces the text of the
	 * one on screen.
	 */
	private Toast statusToast = null;
	
	/**
	 * Together with bindRequested, this keeps onStart and playItem from requesting a bind twice;
	 * onStop resets both flags after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	
	/**
	 * Switches for the per-track actions. Each is checked both when the context menu is built and
	 * when a choice is handled.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * When false, the share action is removed from the options menu.
	 */
	private boolean shareMenuEnabled = true;
	
	/**
	 * True only on a fresh creation. refreshListView may then auto-play the first track once and
	 * clears the flag.
	 */
	boolean firstCreate;
	boolean pendingRefresh = false;
	
	private boolean configRetained;
	private boolean progressShowing;
	
    /**
     * The running metadata lookup; it is cancelled in onDestroy and cleared by showTrackInfo or by
     * a failed asset open.
     */
    TrackInfoTask trackInfoTask;
    /**
     * The item whose info is being fetched. It is saved in the instance state, and finding it
     * after a restore makes onCreate ask for a fresh playlist load.
     */
    AudioItem pendingItem;
    boolean showingTrackInfo;
    /**
     * Read by isNewHtml; volatile, so a value written on another thread is seen on the main
     * thread.
     */
    volatile String lastBadHtml;

	/**
	 * Created when the activity is constructed, so it posts to the main thread; dialog results and
	 * lookup errors go through it.
	 */
	private final Handler mainHandler = new Handler();

	private ImageView backgroundImage;
	
    private View trackInfoView;
    /**
     * The values shown by the track info dialog. applyTrackInfo fills them, and they are saved and
     * restored so the dialog survives a restart of the activity.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    
    private int displayRotation = -1;
	
	/**
	 * Builds the share text for one item. It starts with the title, then adds the non-empty album,
	 * artist and year in parentheses, joined by commas, and finally the uri when the item asks for
	 * its uri to be shared. An item without a title is described by its uri only. For example,
	 * title Song with artist Ann and no album or year gives Song (Ann). The name is always wrapped
	 * in the listening_to string, so even a null item yields the wrapped empty name.
	 */
	private String describeItem(AudioItem item) {
		String name = "";
		if (item != null) {
			name = item.getTitle();
			if (name != null && name.length() > 0) {
				boolean hasAlbum = false;
				boolean hasArtist = false;
				boolean hasYear = false;
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				if (album != null && album.length() > 0) {
					hasAlbum = true;
				}
				if (artist != null && artist.length() > 0) {
					hasArtist = true;
				}
				if (year != null && year.length() > 0) {
					hasYear = true;
				}
				// Only non-empty parts are added, so the text never gets empty parentheses or a
				// stray comma.
				if (hasAlbum || hasArtist || hasYear) {
					name = name + " (";
					if (hasAlbum) {
						name = name + album;
						if (hasArtist) {
							name = name + ", " + artist;
						}
						if (hasYear) {
							name = name + ", " + year;
						}
					} else if (hasArtist) {
						name = name + artist;
						if (hasYear) {
							name = name + ", " + year;
						}
					} else if (hasYear) {
						name = name + year;
					}
					name = name + ")";
				}
				if (item.shouldShareUri()) {
					if (name.length() > 0) {
						name = name + " ";
					}
					name = name + item.getUri();
				}
			} else {
				String trackName = item.getUri();
				if (trackName != null && trackName.length() > 0) {
					name = item.getUri();
				} else {
					name = "";
				}
			}
		}
		return getString(R.string.listening_to, new Object[] { name });
	}
    
	/**
	 * Binds the playlist to the list: the adapter is created on first use, and later calls only
	 * swap its playlist. The list then scrolls back to the position stored by saveListPosition.
	 * The playlist receiver calls this again after a load or expansion, and restoreListPosition
	 * calls it once the service is known.
	 */
	void refreshListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio143089));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// getPreferences is the activity's own preference file, separate from the shared
			// preferences that hold the modes.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int offset = settings.getInt("listIndex", 0);
				int x = settings.getInt("listTop", 0);
				// listTop is the pixel offset of the first visible row, so a partly scrolled row
				// is restored exactly.
				getListView().setSelectionFromTop(offset, x);				
			}
			
			// checked only once, right after a fresh start
			if (firstCreate && playlist != null && audioService != null) {
				// The first track is auto-played when the service is idle, or when it is active on
				// a different playlist.
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isActive() && !isCurrentPlaylist)) {
					playItem(0);
				}
				// The flag is cleared only when both the playlist and the service exist, so an
				// early call made before the service connects leaves the check for a later call.
				firstCreate = false;
			}
		}
	}
	
	/**
	 * True for any non-null value that differs from lastBadHtml, and never for null. Live stream
	 * uris are tested with it before their metadata is fetched.
	 */
	private boolean isNewHtml(String html) {
		if (html != null && !html.equals(lastBadHtml)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * At most one of play and pause is visible: pause only while playing from this activity's own
	 * playlist, and play in every other case, even while another playlist plays.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPause = true;
		if (!isPlaying) {
			showPause = false;
		}
		if (!isPlayingOurPlaylist()) {
			showPause = false;
		}
        // The buttons are looked up again whenever the field is still null, so this works before
        // onCreate has cached them.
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
	 * Null and empty texts are ignored.
	 */
	private void showToast(String text) {
    	if (text != null && text.length() > 0) {
    		if (statusToast == null) {
    			statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		}
			if (statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}
    	}
	}
	
	/**
	 * Makes index the current track, hands the whole playlist to the service and asks it by intent
	 * to start that index. The item is read through the list adapter, so the adapter must already
	 * be set. Without a service nothing is started, although the playlist's current index has
	 * already moved.
	 */
	private void playItem(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setResumeEnabled(false);
			
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", index);
			startService(playIntent);
			
			// Clearing the cached title view makes updateControls fill the title from the service
			// again.
			trackTitleView = null;
			
			// bind the service to the activity
        	if (!serviceConnected) {
        		// Binding uses the same play intent and is marked by bindRequested; when the
        		// service is already connected, the controls are refreshed at once.
        		bindRequested = true;
        		bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
        	} else {
        		updateControls();
        	}
		}
	}
	
    /**
     * Runs its checks in order: external storage mounted, a playlist present, a valid index with
     * an item, not a live stream, and, for ringtones only, a phone radio. The first check that
     * fails shows a toast. When all pass, SetRingtoneService does the work with the item, the
     * playlist folder and the type. type must be one of the three RingtoneManager types, or
     * getRingtoneTypeName throws when a message needs its name.
     */
    private void setAsRingtone(int index, int type) {
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
        	if (playlist != null) {
        		AudioItem item = null;
        		if (playlist.isValidIndex(index)) {
        			item = playlist.getItem(index);
        		}
        		if (item != null) {
	                if (item.getType().isLiveStream()) {
	                	Toast.makeText(this, 
	                			getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), 
	                			Toast.LENGTH_LONG).show();
	                } else if (!hasCellularPhone() && type == RingtoneManager.TYPE_RINGTONE) {
	                	Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
	                } else {
	                	Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
	                	ringtoneIntent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_ITEM", item);
	                	ringtoneIntent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
	                	ringtoneIntent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_TYPE", type);
	                	startService(ringtoneIntent);
	                }
                } else {
                	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
        	} else {
        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        	}
        } else {
        	Toast.makeText(this, 
        			getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), 
        			Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * Asks the playlist manager to read the saved playlist file, accepting it only up to
	 * lastReadThreshold milliseconds old; the answer arrives as a playlist broadcast.
	 */
	private void loadPlaylist(long lastReadThreshold) {
		Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143089.PlaylistManager.action.LOAD", null, this,
				Audio143089_PlaylistManager.class);
    	intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143089_playlist.json");
    	intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS", lastReadThreshold);
        startService(intent);
	}
    
   /**
    * Builds a playlist with the current name and modes but no tracks set, publishes it through the
    * manager's static holder, and asks the manager to fill it from the four track arrays and save
    * it afterwards, with the spinner shown meanwhile. If the builder returns null, a toast is
    * shown and the list is redrawn with the old playlist.
    */
   final void expandPlaylist() {
    	Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143089.PlaylistManager.action.EXPAND", null,
    			getApplicationContext(), Audio143089_PlaylistManager.class);
    	
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist p = builder
				.setName("Audio143089/playlist_606234_499528_143089")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setActivityName(getClass().getName())
				.build();
		if (p != null) {
			// The holder is set before startService, so the manager finds this playlist when it
			// handles the intent.
			Audio143089_PlaylistManager.setCurrentPlaylist(p);
        	intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID", R.array.Audio143089_track_files);
        	intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio143089_track_titles);
        	intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio143089_track_descriptions);
        	intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio143089_track_types);
        	intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143089_playlist.json");
        	intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        	startService(intent);
        	showProgressAction();
		} else {
        	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        	refreshListView(getListView());
		}
    }
    
    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
    	String name;
    	switch(type) {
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
	
	///////////////////////////////////////////////////////////////////////////
	// menu/dialog creation and event handlers
	///////////////////////////////////////////////////////////////////////////
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
    	// The item id carries the list position given when the menu was built, and the group id
    	// names the action, as set up in onCreateContextMenu.
    	int itemId = item.getItemId();
    	// For example, position 3 with listOffset 0 is playlist track 3.
    	int trackIndex = itemId + listOffset;
        boolean result = false;
        // An id of -1 goes to the superclass untouched.
        if (itemId != -1) {
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneEnabled) {
						setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationEnabled) {
						setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmEnabled) {
						setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					// The share text comes from describeItem, with the app title as fallback when
					// that text is empty, and is sent as a plain-text ACTION_SEND intent.
					if (shareEnabled) {
						Intent shareIntent = null;
			        	if (playlist != null) {
			        		AudioItem clickedItem = playlist.getItem(trackIndex);
			        		if (clickedItem != null) {
			        			String shareDescription = describeItem(clickedItem);
			    				String text = shareDescription;
			    				if (shareDescription.length() == 0) {
			    					text = getString(R.string.listening_to, new Object[] { MenuHelper.getAppTitle(Audio143089.this, displayMode) });
			    				}
			    				
				    	        shareIntent = new Intent(Intent.ACTION_SEND);
				    	        shareIntent.setType("text/plain");
				    	        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
			        		} else {
			                	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			        		}
			        	} else {
			        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			        	}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				case 6:
					// Track info: the item is remembered and the progress dialog 3 is shown, and
					// onPrepareDialog then starts the lookup for it, so pendingItem must be set
					// first.
					if (playlist != null) {
						AudioItem clickedItem = playlist.getItem(trackIndex);
						if (clickedItem != null) {
							clickedItem.getType().isLiveStream();
							pendingItem = clickedItem;
				        	showDialog(3);
						}
					}
					break;
				case 11:
					// Download and play: the bound cache service is used directly, or, when it is
					// missing, AudioCacheService is started with a DOWNLOAD intent. Live streams
					// and items that cannot be cached are skipped. Group 12 does the same with
					// autoplay off.
					if (playlist != null) {
						AudioItem clickedItem = playlist.getItem(trackIndex);
						if (clickedItem != null && clickedItem.isCacheable() && !clickedItem.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(clickedItem.getUri(), false, true);
							} else {
								Intent downloadIntent = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", clickedItem.getUri());
								downloadIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem clickedItem = playlist.getItem(trackIndex);
						if (clickedItem != null && clickedItem.isCacheable() && !clickedItem.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(clickedItem.getUri(), false, false);
							} else {
								Intent downloadIntent = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", clickedItem.getUri());
								downloadIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
					break;
				case 13:
					// Cancelling needs the bound cache service; without it nothing happens.
					if (playlist != null && cacheService != null) {
						AudioItem clickedItem = playlist.getItem(trackIndex);
						if (clickedItem != null) {
							cacheService.cancelDownload(clickedItem.getUri());
						}
					}
					break;
				case 14:
					// Groups 14 and 15 both play the chosen track.
					playItem(trackIndex);
					break;
				case 15:
					playItem(trackIndex);
					break;
				case 16:
					// Pause and stop act only when the chosen track is the current one of this
					// playlist inside the service.
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.notifyPlaylistChanged();
						audioService.setResumeEnabled(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				case 17:
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.notifyPlaylistChanged();
						audioService.setResumeEnabled(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				case 18:
					// Rewind: when the chosen track is the service's current one, the player seeks
					// to 0. Either way, if the cache service is bound, the stored progress for the
					// uri is set to 0 and the rows are redrawn.
					if (audioService != null && playlist != null) {
						boolean needRefresh = false;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
							audioService.notifyPlaylistChanged();
							audioService.setResumeEnabled(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUri(trackIndex), 0);
							}
							needRefresh = true;
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(trackIndex), 0);
							needRefresh = true;
						}
						if (needRefresh) {
				            BaseAdapter adapter = (BaseAdapter) getListAdapter();
				            if (adapter != null) {
				            	adapter.notifyDataSetChanged();
				            }
				        }
					}
					break;
				case 19:
					// The cached file is deleted directly, or through a DELETE intent when the
					// cache service is not bound.
					if (playlist != null) {
						AudioItem clickedItem = playlist.getItem(trackIndex);
						if (clickedItem != null) {
							if (cacheService != null) {
								cacheService.deleteCachedFile(clickedItem.getUri());
							} else {
								Intent deleteIntent = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", clickedItem.getUri());
								startService(deleteIntent);
							}
						}
					}
					break;
				default:
					// Unknown groups return here, so they skip setting result.
					return super.onContextItemSelected(item);
			}
			result = true;
        } else {
        	result = super.onContextItemSelected(item);
        }
		return result;
	}


	/**
	 * Inflates the screen and its controls, wires the buttons, restores the dialog and status
	 * state, and then obtains the playlist. An expandable playlist is requested from the playlist
	 * manager, while a fixed one is built from the track arrays and bound to the list at once.
	 * When the manager is already loading or expanding, no new request is sent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.audio_list);
	    
	    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// An inflated id of -1 lets the inflated controls keep the ids from their own layout.
			stub.setInflatedId(-1);
			View v = stub.inflate();
			if (v == null) {
				stub.setVisibility(View.GONE);
			} else {
		    	TextView titleView = (TextView) v.findViewById(R.id.track_title);
		    	if (titleView != null) {
		    		try {
		    			// If ColorParser rejects the color, the title keeps its default color.
		    			titleView.setTextColor(ColorParser.parseColor("#bebebe"));
		    		} catch (IllegalArgumentException e) {
		    		}
		    	}
			}
		}
	    if (playButton == null) {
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
	    ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
	    if (imageButton != null) {
	    	imageButton.setOnClickListener(this);
	    }
	    imageButton = (ImageButton) findViewById(R.id.next);
	    if (imageButton != null) {
	    	imageButton.setOnClickListener(this);
	    }
        // The shuffle and repeat boxes are tappable; onClick cycles their modes.
        View infoButton = findViewById(R.id.indicator_shuffle_box);
        if (infoButton != null) {
        	infoButton.setOnClickListener(this);
        }
        infoButton = findViewById(R.id.indicator_repeat_box);
        if (infoButton != null) {
        	infoButton.setOnClickListener(this);
        }
	    
        // A display mode already chosen is kept, since -1 means none has been chosen yet.
        if (displayMode == -1) {
        	displayMode = MenuHelper.getThemeId(this);
        }
        
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
        	MenuHelper.setupActionBar(ab, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
        	MenuHelper.applyTheme(this, ab, displayMode);
        }
		
		ListView listView = (ListView) getListView();
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		
    	backgroundImage = (ImageView) findViewById(R.id.background_image);
    	if (backgroundImage != null) {
    		ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio143089_background_image);
    	}

		boolean showProgress = false;
		// Reads the keys written by onSaveInstanceState; a key renamed on one side breaks the
		// restore.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String lastBadHtmlMessage = "got mLastBad7Html: " + lastBadHtml;
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending track info lookup means its progress dialog was up, and this also forces
			// the fresh playlist load below.
			if (pendingItem != null) {
				showProgress = true;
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
			// progressShowing asks onCreateOptionsMenu to show the spinner once the refresh item
			// exists.
			progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		firstCreate = (savedInstanceState == null) ? defaultFlag : !defaultFlag;
		
		// A manager that is already loading or expanding gets no second request. Only the flags
		// are set here, and the spinner is shown during an expansion.
		if (!Audio143089_PlaylistManager.isLoadingOrExpanding(this)) {
	    	playlistExpandable = Playlist.isExpandable(this, R.array.Audio143089_track_types, R.array.Audio143089_track_files);
			if (playlistExpandable) {
				needRefresh = true;
				// A threshold of 0 is passed when track info or its progress dialog was showing;
				// otherwise a file up to one day old is accepted.
				long lastReadThreshold = (showingTrackInfo || showProgress) ? 0L : ONE_DAY_MILLISECS;
				loadPlaylist(lastReadThreshold);
			} else {
				// A playlist that cannot be expanded is built from the four track arrays here and
				// bound to the list immediately.
				playlist = new PlaylistBuilder(this)
						.setName("Audio143089/playlist_606234_499528_143089")
						.setTracks(this, R.array.Audio143089_track_files, R.array.Audio143089_track_titles, 
								R.array.Audio143089_track_descriptions, R.array.Audio143089_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setActivityName(getClass().getName())
						.build();
		        refreshListView(listView);
			}
		} else {
			// After a restore, these flags already came from the saved state.
			if (savedInstanceState == null) {
				needRefresh = Playlist.isExpandable(this, R.array.Audio143089_track_types, R.array.Audio143089_track_files);
				playlistExpandable = needRefresh;
			}
			if (Audio143089_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}

		// While this screen is shown, the volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		ThemeHelper.apply(this);
		
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
		
	}

	/**
	 * Adds one entry for each enabled action on the pressed row. The group id holds the action and
	 * the item id holds the row position, matching what onContextItemSelected decodes. Without a
	 * playlist, or for an invalid index, only the superclass entries remain.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    int index = info.position + listOffset;
	    if (playlist != null) {
		    if (playlist.isValidIndex(index)) {
			    AudioItem item = playlist.getItem(index);
			    if (item != null) {
				    menu.setHeaderTitle(item.getTitle());
				    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			    } else {
				    menu.setHeaderTitle(R.string.audio_context_menu_title);
			    }
			    
			    // The ringtone entry also needs a phone radio, which setAsRingtone checks again.
			    if (ringtoneEnabled && hasCellularPhone()) {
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


	/**
	 * Dialog ids: 0 is the about box; 2 is the track info dialog, whose view is kept in
	 * trackInfoView; 3 is the indeterminate progress shown while track info loads. onPrepareDialog
	 * fills dialog 2 and starts the lookup for dialog 3.
	 */
	@Override
	protected Dialog onCreateDialog(int dialog) {
		Dialog result = null;
		switch(dialog) {
			case 0:
				result = AboutDialogBuilder.createAboutDialog(this);
				break;
			case 2:
				LayoutInflater factory = LayoutInflater.from(this);
	            // Kept so that onPrepareDialog and onSaveInstanceState can reach its fields and
	            // its scroll view.
	            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				result =  new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
				.setOnCancelListener(new TrackInfoCancelListener(this))
	            .create();
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				result = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new ProgressCancelListener(this));
				break;
			default:
				result = super.onCreateDialog(dialog);
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
	    		ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
	    		if (actionProvider != null) {
		    		actionProvider.setShareHistoryFileName("share_history.xml");
		    		// The share intent is built once, when the menu is created, so its text
		    		// reflects the player state at that moment.
		    		actionProvider.setShareIntent(createShareIntent());
	    		}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		
    	// The refresh item exists only for an expandable playlist, and a spinner requested before
    	// the menu existed is shown now.
    	if (needRefresh) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressShowing) {
				showProgressAction();
			}
    	} else {
    		refreshItem = null;
    		menu.removeItem(R.id.refresh);
    	}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running track info lookup and drops the pending item, the service reference and
	 * the background image.
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		
		super.onDestroy();
		
		AudioService service = audioService;
		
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
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A tap plays the row's track; negative indices are ignored.
		int index = position + listOffset;
		if (index >= 0) {
			playItem(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
        switch (item.getItemId()) {
	    	case R.id.stop:
				if (audioService != null) {
			        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				result = true;
	        	break;
	    	case R.id.refresh:
				saveListPosition();
	            expandPlaylist();
	    		result = true;
	    		break;
	    	case R.id.share:
	    		startActivity(createShareIntent());
	    		result = true;
	    		break;
	    	case R.id.shuffle_mode_on:
	    		// The shuffle items leave result false, so after changing the mode they still pass
	    		// to MenuHelper and the superclass.
	    		result = false;
	    		setPlaylistMode(PlaylistMode.SHUFFLE, null);
	    		break;
	    	case R.id.shuffle_mode_off:
	       		result = false;
	    		setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
	    		break;
	    	case R.id.repeat_mode_off:
	    		// A repeat change needs a playlist; without one the item falls through to
	    		// MenuHelper.
	    		if (playlist != null) {
		    		setRepeatMode(RepeatMode.OFF, null);
		    		result = true;
	    		}
	    		break;
	    	case R.id.repeat_mode_single:
	    		if (playlist != null) {
			    	setRepeatMode(RepeatMode.ONE_TRACK, null);
			    	result = true;
	    		}
	    		break;
	    	case R.id.repeat_mode_all:
	    		if (playlist != null) {
			    	setRepeatMode(RepeatMode.ALL_TRACKS, null);
			    	result = true;
	    		}
	    		break;
	    	// The list goes to the row of the track that the service plays or holds paused from this
	    	// playlist; with none, the message is shown.
	    	case R.id.goto_current_track:
	    		boolean needsMessage = true;
	    		AudioService service = audioService;
	    		// isPlayingOurPlaylist already checks that the service exists, so service is not
	    		// null here.
	    		if (isPlayingOurPlaylist() && service.isActive()) {
	    			// Subtracting listOffset turns the playlist index back into a list position.
	    			getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
	    			needsMessage = false;
	    		}
	    		if (needsMessage) {
	    			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    		}
	    		result = true;
	    		break;
        }
        if (!result) {
        	result = MenuHelper.handleOptionsItem(this, item);
        	if (!result) {
        		result = super.onOptionsItemSelected(item);
        	}
        }
		return result;
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		
		// The list position is stored on every pause, so refreshListView can restore it later.
		saveListPosition();
		
    	configRetained = false;
	}

    /**
     * Dialog 2 is refilled from the track info fields each time it is shown, and dialog 3 starts
     * the lookup whose result fills those fields.
     */
    @Override
    protected void onPrepareDialog(int item, Dialog dialog) {
    	super.onPrepareDialog(item, dialog);
    	switch(item) {
    		case 2:
    			// Runs only while showingTrackInfo is set; otherwise the views keep the text they
    			// had before.
    			if (showingTrackInfo) {
    				if (trackInfoView != null) {
	                	TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
	                	if (textView != null) {
	                		// An empty title shows the no-title placeholder.
	                		if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
		                		textView.setText(trackInfoTitle);
		            		} else {
		            			textView.setText(getString(R.string.track_has_no_title));
		            		}
	                	}
	                	
	                	View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
	                	View artistLine = trackInfoView.findViewById(R.id.artist_line);
	                	
	            		TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
	                	// Artist, album, year, stream info and description each show their
	                	// heading, divider and text only when the value is non-empty, and all
	                	// three views are hidden otherwise.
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
	                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
	                            if (scrollView != null) {
	                            	// Posted to the scroll view so that it runs after the layout
	                            	// now pending, instead of scrolling a view that has not been
	                            	// measured yet.
	                            	scrollView.post(new TrackInfoScrollRunnable(this, scrollView));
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
    			}
    			break;
    		// Starts the metadata lookup for the pending item: live streams via StreamMetadataTask
    		// unless the uri equals lastBadHtml, assets via a file descriptor under the playlist
    		// folder, other tracks remotely. Results come back through showTrackInfo.
    		case 3:
    			// The item is read once into track, so the branches below use the same item even
    			// if pendingItem changes.
    			AudioItem track = pendingItem;
    			if (track != null) {
    				if (track.getType().isLiveStream()) {
	    				String uri = track.getUri();
	    				if (isNewHtml(uri)) {
				            pendingItem = track;
				            PlaylistItemPlaybackListener listener = new PlaylistItemPlaybackListener(this, track);
				    	    StreamMetadataTask task3 = new StreamMetadataTask(listener);
				    	    trackInfoTask = task3;
				            task3.execute(uri);
	    				} else {
	    					showTrackInfo(track, LoadedTrack.empty());
	    				}
    				} else {
	    				pendingItem = track;
	    				TrackLoadedListener listener = new TrackLoadedListener(this, track);
    					if (track.isAsset()) {
		    				RemoteTrackInfoTask task = new RemoteTrackInfoTask(listener);
			    			trackInfoTask = task;
        					try {
        						String uri = track.getUri();
        						String audioFolder = playlist != null ? playlist.getFolder() : null;
        						// Asset tracks live under the playlist folder: folder audio with
        						// uri a.mp3 opens audio/a.mp3, while an empty or missing folder
        						// leaves the uri as it is.
        						if (audioFolder != null && !"".equals(audioFolder)) {
        							uri = audioFolder + "/" + uri;
        						}
    							AssetFileDescriptor afd = getAssets().openFd(uri);
					    		task.execute(afd);
    						} catch (IOException e) {
	                			e.printStackTrace();
	                			trackInfoTask = null;
	                			pendingItem = null;
    							if (mainHandler != null) {
    								mainHandler.post(new ItemErrorRunnable(this, track));
    							}
	    				    }
    					} else {
		    				RemoteTrackInfoTask task2 = new RemoteTrackInfoTask(listener);
			    			trackInfoTask = task2;
			    			task2.execute(track.getUri());
    					}
    				}
    			} else if (mainHandler != null) {
    				mainHandler.post(new NoItemRunnable2(this));
    			}
    			break;
    	}
    }

	/**
	 * Checks the submenu entries that match the shuffle and repeat modes stored in preferences, so
	 * the menu shows the current modes each time it opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
        	SubMenu submenu = item.getSubMenu();
        	if (submenu != null) {
        		PlaylistMode mode = getPlaylistMode();
        		int itemId = ((mode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        		item = submenu.findItem(itemId);
        		if (item != null) {
        			item.setChecked(true);
        		}
        	}
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
        	SubMenu submenu = item.getSubMenu();
        	if (submenu != null) {
		    	RepeatMode mode = getRepeatMode();
		    	int itemId;
		    	switch (mode) {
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
		    	item = submenu.findItem(itemId);
		    	if (item != null) {
		    		item.setChecked(true);
		    	}
        	}
        }

	    return super.onPrepareOptionsMenu(menu);
	}



	/**
	 * For an expandable playlist, asks the manager again according to its stored status: after an
	 * expansion the playlist is expanded anew, a saved playlist is loaded when up to one day old,
	 * and any other status leads to no request.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
        if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
        	PlaylistStatus status = Audio143089_PlaylistManager.getStoredStatus(this);
        	if (status == PlaylistStatus.EXPANDED) {
            	expandPlaylist();
        	} else if (status == PlaylistStatus.SAVED) {
    			loadPlaylist(ONE_DAY_MILLISECS);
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
		// The list state restored in onRestoreInstanceState is applied once here and then dropped,
		// so later resumes keep the current scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Every key written here is read back in onCreate, except listState, which
	 * onRestoreInstanceState reads.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		AudioItem item = pendingItem;
		if (item != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is captured only while the dialog is showing; otherwise the
		// key is left out and onCreate restores 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressShowing);
		outState.putBoolean("NeedRefreshAction", needRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service once, registers the three receivers unless they are already
	 * registered, and refreshes the controls; onStop undoes each of these steps.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		
		MenuHelper.updateActionBar(getSupportActionBar(), displayMode);

		streamType = PodcastPreferences.getPlayerType(this);
		
		// The bind goes through a START intent with player type 0, and the audio connection object
		// receives the result.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent startIntent = new Intent("com.CyleRia.AghaniNansyAjram.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
			bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
		}
        
        // Each receiver is created and registered only while its field is null, and onStop
        // unregisters it and sets the field back to null, so it is never registered twice.
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio143089$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
            	registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio143089$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
            	registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        if (playlistReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.CyleRia.AghaniNansyAjram.Audio143089.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143089.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143089.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143089.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143089.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio143089$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
            	registerReceiver(playlistReceiver, filter);
            }
        }
		
		updateControls();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * cache task, unbinds both services, unregisters all receivers and drops the cached views.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Audio143089_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		if (serviceConnected) {
			unbindService(audioConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		// finishConnect bound the cache service and registered its receiver.
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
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
		
		// Cleared views are looked up again on next use: setTrackTitle does so when its field is
		// null, and updateControls always looks up the seek bar.
		trackTitleView = null;
		seekBar = null;
		
		// Besides removing the spinner, this clears progressShowing.
		hideProgressAction();

		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
    }
    
    /**
     * Ends the pending lookup and posts the result to the main thread, where PrepareTrackRunnable
     * takes over. Because pendingItem is cleared first, a later onSaveInstanceState no longer
     * stores the lookup.
     */
    private void showTrackInfo(AudioItem track, LoadedTrack loadedTrack) {
    	pendingItem = null;
        trackInfoTask = null;
		if (mainHandler != null) {
			mainHandler.post(new PrepareTrackRunnable(this, track, loadedTrack));
		}
    }

    // Fills the track info dialog fields from the item and its stream metadata.
    void applyTrackInfo(AudioItem item, LoadedTrack loadedTrack) {
    	// LoadedTrack.empty() is compared by identity, so only that shared instance counts as
    	// having no metadata.
    	if (loadedTrack != null && loadedTrack != LoadedTrack.empty()) {
    		String newline = System.getProperty("line.separator");
    		if (loadedTrack.getStreamTitle().length() > 0) {
    			// With a stream title, the dialog title is the item title, then a blank line, then
    			// the stream title.
    			trackInfoTitle = item.getTitle() + newline + newline + loadedTrack.getStreamTitle();
    		} else {
    			trackInfoTitle = item.getTitle();
    		}
    		// The stream info has one line each for: online or offline (a non-zero status means
    		// online), current and unique listeners, peak listeners, maximum listeners, and
    		// bitrate.
    		trackInfoShoutcast = new StringBuilder()
    				.append(loadedTrack.getStatus() != 0
    						? getString(R.string.metadata_status_online)
    						: getString(R.string.metadata_status_offline)).append(newline)
    				.append(getString(R.string.metadata_current_listeners,
    						Integer.valueOf(loadedTrack.getCurrentListeners()),
    						Integer.valueOf(loadedTrack.getUniqueListeners()))).append(newline)
    				.append(getString(R.string.metadata_peak_listeners,
    						Integer.valueOf(loadedTrack.getPeakListeners()))).append(newline)
    				.append(getString(R.string.metadata_max_listeners,
    						Integer.valueOf(loadedTrack.getMaxListeners()))).append(newline)
    				.append(getString(R.string.metadata_bitrate,
    						Integer.valueOf(loadedTrack.getBitrate()))).toString();
    	} else {
    		trackInfoTitle = item.getTitle();
    		trackInfoShoutcast = "";
    	}
    	// Artist, album and year are always emptied, so onPrepareDialog hides those sections for
    	// every item.
    	trackInfoArtist = "";
    	trackInfoAlbum = "";
    	trackInfoYear = "";
    	trackInfoDescription = item.getDescription();
    }

    // True when the cache service holds a local file for the given uri.
    boolean isCached(String uri) {
    	// Looks for the file on disk, so a path that the service reports for a file not yet
    	// written gives false.
    	return cacheService != null && uri != null && uri.length() > 0
    			&& new File(cacheService.getFilePath(uri)).exists();
    }

    // Hands a freshly loaded playlist to the service, carrying over the current track and state.
    void syncServicePlaylist(Playlist newPlaylist) {
    	// With no playlist in the service, the new one is simply handed over. When the old
    	// playlist is not equal to this.playlist, the new one is handed over only if it is the
    	// same playlist, and its current index is carried over. If the old index no longer points
    	// at the service's current item, that item is looked up in the new playlist, first as an
    	// item and then by uri. Example: the service plays an item at old index 5 that the reload
    	// moved to index 7, so index 7 becomes current.
    	if (audioService != null && newPlaylist != null) {
    		Playlist old = audioService.getPlaylist();
    		if (old != null) {
    			Playlist.prepareComparison();
    			if (!old.isEqualTo(playlist)) {
    				if (!old.isSamePlaylist(newPlaylist)) {
    					return;
    				}
    				int oldIndex = old.getCurrentIndex();
    				if (oldIndex == -1 || !AudioItem.isSame(old.getItem(oldIndex), audioService.getCurrentItem())) {
    					AudioItem oldTrack = audioService.getCurrentItem();
    					if (oldTrack != null) {
    						oldIndex = newPlaylist.indexOf(oldTrack);
    						if (oldIndex == -1) {
    							oldIndex = newPlaylist.indexOfUri(oldTrack.getUri());
    						}
    					} else {
    						oldIndex = -1;
    					}
    				}
    				if (newPlaylist.isValidIndex(oldIndex)) {
    					newPlaylist.setCurrentIndex(oldIndex);
    				}
    			}
    			// The service's player state is copied whenever the service already held a
    			// playlist.
    			newPlaylist.setPlayerState(audioService.getState());
    		}
    		audioService.setPlaylist(newPlaylist);
    		audioService.notifyPlaylistChanged();
    	}
    }

	/**
	 * Applies the mode to both the activity's playlist and the service's playlist, stores it under
	 * PLAYLIST_MODE for getPlaylistMode, and toasts a non-empty message.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist currentPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (currentPlaylist != null) {
			currentPlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// The service's playlist is shuffled only when its order differs from the
				// activity's freshly shuffled playlist, or when the activity has none.
				if (playlist != null ? !currentPlaylist.hasSameOrder(playlist) : true) {
					currentPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
        SharedPreferences sp = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
	            editor.putString("PLAYLIST_MODE", mode.name());
	            editor.commit();
            }
        }
    	if (message != null && message.length() > 0) {
    		showToast(message);
    	}
	}
	
	/**
	 * Any mode other than SHUFFLE shows the shuffle-off icon.
	 */
	void updateShuffleIndicator(PlaylistMode mode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
        	switch(mode) {
        		case SEQUENTIAL:
        			imageView.setImageDrawable(
        					(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off)));
        			break;
        		case SHUFFLE:
        			imageView.setImageDrawable(
        					(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on)));
        			break;
        		default:
        			imageView.setImageDrawable(
        					(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off)));
        			break;
        	}
        }
	}

	/**
	 * Sets the repeat mode on the service and on the activity's playlist, stores it under
	 * REPEAT_MODE where getRepeatMode reads it, and toasts a non-empty message.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
        	audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
        	playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences sp = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
	            editor.putString("REPEAT_MODE", mode.name());
	            editor.commit();
            }
        }
    	if (message != null && message.length() > 0) {
    		showToast(message);
    	}
	}

	/**
	 * Any mode without its own icon shows the repeat-off icon.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
        	switch(mode) {
        		case OFF:
        			imageView.setImageDrawable(
        					(getResources().getDrawable(R.drawable.ic_indicator_repeat_off)));
        			break;
        		case ONE_TRACK:
        			imageView.setImageDrawable(
        					(getResources().getDrawable(R.drawable.ic_indicator_repeat_one)));
        			break;
        		case ALL_TRACKS:
        			imageView.setImageDrawable(
        					(getResources().getDrawable(R.drawable.ic_indicator_repeat_all)));
        			break;
        		default:
        			imageView.setImageDrawable(
        					(getResources().getDrawable(R.drawable.ic_indicator_repeat_off)));
        			break;
        	}
        }
	}
    
	
	///////////////////////////////////////////////////////////////////////////
	// controls
	///////////////////////////////////////////////////////////////////////////
    
    private TextView totalTimeView;
    /**
     * seekBar, currentTimeView and loadingIndicator are package-visible because the audio service
     * receiver updates them directly.
     */
    SeekBar seekBar;
    private TextView trackTitleView;
    TextView currentTimeView;
    /**
     * Started while paused and stopped for Preparing, Playing and Stopped, which gives the paused
     * blink.
     */
    LoadingIndicator loadingIndicator = new LoadingIndicator(new PlaylistBlinkIndicatorRunnable(this));

    private ImageButton playButton;
    private ImageButton pauseButton;
    
    /**
     * Before the refresh item exists, the request is only recorded in progressShowing;
     * onCreateOptionsMenu honours it later, and the instance state keeps it.
     */
    private void showProgressAction() {
		if (refreshItem != null) {
    		refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressShowing = false;
		} else {
			progressShowing = true;
		}
    }

	final void hideProgressAction() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressShowing = false;
	}
    
    private void setTotalTime(String time) {
    	if (totalTimeView == null) {
    		totalTimeView = (TextView) findViewById(R.id.time_total);	
    	}
    	if (totalTimeView != null) {
    		totalTimeView.setText(time);
    	}
    }
    
    final void setCurrentTime(String time) {
    	if (currentTimeView == null) {
    		currentTimeView = (TextView) findViewById(R.id.time_current);	
    	}
    	if (currentTimeView != null) {
    		currentTimeView.setText(time);
    	}
    }
    
    /**
     * statusText is stored even when no title view exists, so the instance state still keeps the
     * text.
     */
    final void setTrackTitle(String name) {
    	statusText = name;
    	if (trackTitleView == null) {
    		trackTitleView = (TextView) findViewById(R.id.track_title);	
    	}
    	if (trackTitleView != null) {
    		trackTitleView.setText(name);
    	}
    }
    
    /**
     * Reads PLAYLIST_MODE from shared preferences, defaulting to SEQUENTIAL when it is unset; only
     * without preferences does it ask the playlist, then the service.
     */
    final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
        SharedPreferences sp = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", Context.MODE_PRIVATE);
        if (sp != null) {
        	// A stored name that is not a PlaylistMode constant makes valueOf throw.
        	mode = PlaylistMode.valueOf(sp.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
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
     * Reads REPEAT_MODE from shared preferences, defaulting to OFF when it is unset; only without
     * preferences does it ask the playlist, then the service.
     */
    final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
        SharedPreferences sp = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", Context.MODE_PRIVATE);
        if (sp != null) {
        	mode = RepeatMode.valueOf(sp.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Stores the first visible row and its top offset for refreshListView, plus the playlist's
     * player state name and current index.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // An empty list has no child row, so the offset is 0.
        int x = (view == null) ? 0 : view.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", x);
                if (playlist != null) {
                	editor.putString("playerState", playlist.getPlayerState().name());
                	editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

	/**
	 * True when the service holds a playlist that isSamePlaylist matches with the activity's; it
	 * does not mean sound is playing.
	 */
	final boolean isPlayingOurPlaylist() {
		return (audioService != null && playlist != null ? (playlist.isSamePlaylist(audioService.getPlaylist())) : false);
	}
	
    /**
     * A missing telephony service counts as having a phone, and PHONE_TYPE_NONE gives false.
     */
    private boolean hasCellularPhone() {
    	boolean result = false;
    	TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	if (telephonyManager != null) {
        	if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
        		result = true;
        	}
    	} else {
    		result = true;
    	}
    	return result;
    }

	/**
	 * The same connection objects must be passed to bindService and to unbindService, so they are
	 * created once with the activity.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection(this);
	
	private ServiceConnection cacheConnection = new PlaylistCacheConnection(this);
	
	/**
	 * Looks up the seek bar again, then acts only when the service holds this playlist. In that
	 * case the bar is enabled, and for a prepared track its range becomes the duration and its
	 * progress the position; the time labels are filled, the seek listener is set, and the buttons
	 * follow the playing state. Otherwise the bar is disabled. For example, position -1 resets the
	 * bar to 0 and shows 0:00.
	 */
	final void updateControls() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
	        if (audioService != null && isPlayingOurPlaylist()) {
        		seekBar.setEnabled(true);
        		if (audioService.isPrepared()) {
        			seekBar.setMax(audioService.getDuration());
        			// The title is taken from the service only when no title view is cached, as
        			// after playItem cleared it.
        			if (trackTitleView == null) {
        				setTrackTitle(audioService.getNowPlayingText());
        			}
        			int currentPosition = audioService.getPosition();
        			if (currentPosition != POSITION_UKNOWN) {
        				seekBar.setProgress(currentPosition);
        				setCurrentTime(TimeFormatter.format(currentPosition));
        			} else {
        				seekBar.setProgress(0);
        				setCurrentTime("0:00");
        			}
        			int totalDurationSecs = audioService.getDuration();
        			if (totalDurationSecs != INDEFINITE_DURATION) {
        				setTotalTime(TimeFormatter.format(totalDurationSecs));
        			} else {
        				setTotalTime("0:00");
        			}
        			if (audioService.isPlaying()) {
        				// While playing, progressUpdater is posted to run 1000 ms later.
        				seekBar.postDelayed(progressUpdater, 1000);
        			}
        		} else {
        			seekBar.setProgress(0);
        		}
        		seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
        		updatePlayPauseButtons(audioService.isPlaying());
        	} else {
        		seekBar.setEnabled(false);
        	}
        }
    };
    
    /**
     * Posted by updateControls one second ahead while a track plays.
     */
    Runnable progressUpdater = new PlaylistProgressUpdateRunnable(this);

	///////////////////////////////////////////////////////////////////////////
	// utility methods
	///////////////////////////////////////////////////////////////////////////
    
    final void savePlaylist() {
    	// Publishes the activity's playlist through the manager's static holder and then asks the
    	// manager to write it to the playlist file; the holder must be set before the service
    	// reads it.
    	Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143089.PlaylistManager.action.SAVE", null, this,
    			Audio143089_PlaylistManager.class);
    	intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143089_playlist.json");
    	Audio143089_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    /**
     * The text comes from the service's now-playing text and current item when a track is
     * prepared, or else from describeItem for the activity playlist's current item. When that is
     * empty, it falls back to listening_to with the app title. The no-track placeholder is never
     * shared as a title.
     */
    private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.isPrepared()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, new Object[] { nowPlaying });
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.shouldShareUri()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + item.getUri();
				}
			}
		} else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
				AudioItem item = playlist.getCurrentItem();
				text = describeItem(item);
			}
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, new Object[] { MenuHelper.getAppTitle(Audio143089.this, displayMode) });
		}
		
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

		return shareIntent;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// listeners
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void onClick(View view) {
		// Play sends the playlist's current index, or 0 without a playlist, with player type 0.
		// Prev and next go through the service only while it holds this playlist; otherwise they
		// just move the current index of the activity's playlist and redraw the rows.
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
					intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.prev) {
				if (isPlayingOurPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlayingOurPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE, while repeat cycles OFF,
				// ONE_TRACK, ALL_TRACKS and back to OFF, each change with its toast.
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					mode = PlaylistMode.SHUFFLE;
					setPlaylistMode(mode, getString(R.string.audio_shuffle_is_on));
				} else {
					mode = PlaylistMode.SEQUENTIAL;
					setPlaylistMode(mode, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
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
			    }
			}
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
	

	///////////////////////////////////////////////////////////////////////////
	// used by the connections, listeners and tasks
	///////////////////////////////////////////////////////////////////////////

	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}

	// Fixed settings; the connections hand getPlaylistState to the service.
	static boolean refreshPlayState() {
		return defaultFlag;
	}

	static boolean getPlaylistState() {
		return defaultFlag;
	}

	/**
	 * Called when the service is found paused on connecting: the current time blinks, as on a
	 * Paused broadcast.
	 */
	static void resumePlayback(Audio143089 activity) {
		if (activity.loadingIndicator != null) {
			activity.loadingIndicator.start();
		}
	}

	/**
	 * On the first creation, binds the list again now that the service is known: it restores the
	 * saved list position and may start the first track.
	 */
	static void restoreListPosition(Audio143089 activity) {
		activity.refreshListView(activity.getListView());
	}

	/**
	 * Clears firstCreate, so a later refreshListView call never auto-plays the first track.
	 */
	static void restoreScroll(Audio143089 activity) {
		activity.firstCreate = false;
	}

	/**
	 * The last step of connecting to the audio service: binds the cache service, registers its
	 * receiver, and starts the task that brings the items' cache states in line with the player.
	 */
	static void finishConnect(Audio143089 activity) {
		// The cache service is bound only while cacheBound is false; onStop unbinds it and resets
		// the flag.
		if (!activity.cacheBound) {
			activity.bindService(new Intent(activity, AudioCacheService.class), activity.cacheConnection, BIND_AUTO_CREATE);
		}
		if (activity.cacheReceiver == null) {
			IntentFilter filter = new IntentFilter();
			// Each short name gets the cache broadcast prefix; for example, SAVED becomes
			// com.CyleRia.AghaniNansyAjram.AudioCache.broadcast.SAVED.
			for (String action : new String[] { "CANCELLED", "ERROR", "SAVED", "LOADED", "STATUS_CHANGE", "DELETED", "DOWNLOADED", "DOWNLOADING", "ALREADY_IN_CACHE" }) {
				filter.addAction("com.CyleRia.AghaniNansyAjram.AudioCache.broadcast." + action);
			}
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// The cache receiver takes no activity in its constructor, so its field is set right
			// after creation.
			activity.cacheReceiver = new Audio143089$AudioCacheServiceReceiver();
			activity.cacheReceiver.activity = activity;
			activity.registerReceiver(activity.cacheReceiver, filter);
		}
		// The previous task is cancelled before the new one is stored in metadataTask.
		if (activity.metadataTask != null) {
			activity.metadataTask.cancel(true);
		}
		CancelableTask task = new CancelableTask();
		task.activity = activity;
		activity.metadataTask = task;
		task.execute();
	}

	static void resetCacheBinding(Audio143089 activity) {
		// With cacheService null, the context menu actions send intents to AudioCacheService
		// instead.
		activity.cacheService = null;
	}

	/**
	 * Goes through the instance showTrackInfo, which clears the pending lookup and posts to the
	 * main thread; the static showTrackInfo below only fills the dialog fields.
	 */
	static void postTrackInfo(Audio143089 activity, AudioItem item, LoadedTrack loadedTrack) {
		activity.showTrackInfo(item, loadedTrack);
	}

	static void showTrackInfo(Audio143089 activity, AudioItem item, LoadedTrack loadedTrack) {
		activity.applyTrackInfo(item, loadedTrack);
	}

	// A new track info dialog starts at the top.
	static void updateTrackInfoViews(Audio143089 activity) {
		activity.trackInfoScrollY = 0;
	}

	/**
	 * Reports whether uri differs from lastBadHtml, using isNewHtml.
	 */
	static boolean updateCacheState(Audio143089 activity, String uri) {
		return activity.isNewHtml(uri);
	}
}
