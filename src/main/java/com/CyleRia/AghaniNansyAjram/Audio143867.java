/*
 * An Android list screen that plays a fixed audio playlist described by four array resources. It
 * offers play, pause, previous and next controls, shuffle and repeat toggles, and a per-row
 * context menu for setting sounds, sharing, caching and showing track info. The playlist is either
 * built in onCreate or loaded and expanded by Audio143867_PlaylistManager, which answers through
 * broadcasts handled by the receiver classes. onStart binds AudioService and registers those
 * receivers; onStop saves the playlist, unbinds and unregisters them. Playback commands go to the
 * service as intents, and state comes back through broadcasts. Shuffle and repeat modes are kept
 * in a named preferences file and read again whenever they are needed, while the list scroll
 * position is kept in the activity's own preferences.
 */
package com.CyleRia.AghaniNansyAjram;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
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

public class Audio143867 extends SherlockListActivity implements View.OnClickListener  {
	/**
	 * Returned by both getCurrentIndex and refreshPlaybackState. Nothing in this class assigns it,
	 * so both return true.
	 */
	private static boolean defaultFlag = true;
	/**
	 * Shared by every instance; onCreate asks it whether the action bar's home button should act
	 * as up for the "list" screen.
	 */
	private static HomeUpHelper themeHelper = new HomeUpHelper();
				
	/**
	 * -1 means the theme has not been looked up yet; onCreate fills it in, and the share text and
	 * action bar styling both pass it to MenuHelper.
	 */
	int themeIndex = -1;
	/**
	 * The playlist shown in the list. It is null until onCreate builds it or a playlist manager
	 * broadcast supplies it, and the manager receiver may later replace it with a new object.
	 */
	Playlist playlist;
	private View trackInfoView;
	/**
	 * The PlaylistStateRefreshTask started by updateAfterConnect; onStop cancels it.
	 */
	private PlaylistStateRefreshTask trackInfoTask;
	private PlayerType playerType = PlayerType.STREAM;
	private Audio143867$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio143867$SetRingtoneReceiver setRingtoneReceiver;
	private Toast toast = null;
	/**
	 * Package-visible so the service connection can set it. onStop unbinds only when it is true
	 * and then resets it together with serviceBinding.
	 */
	boolean serviceConnected = false;
	/**
	 * Set while a bindService call is pending, so onStart and playTrackAt do not bind a second
	 * time before the connection reports back.
	 */
	private boolean serviceBinding = false;
	/**
	 * This flag and the next four start as true and are never changed here. They decide which
	 * context-menu entries onCreateContextMenu adds, whether the handlers act, and whether the
	 * share action stays in the options menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareItemEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * True only after a fresh creation. bindPlaylistToList may then start track 0 once it has both
	 * a playlist and a service, and it clears this flag afterwards so recreating the screen never
	 * starts playback.
	 */
	boolean needsInitialLoad;
	/**
	 * Whether the track resources need the playlist manager to expand them. It is worked out in
	 * onCreate, kept across recreation, and decides whether onStop saves and onRestart reloads the
	 * playlist.
	 */
	private boolean playlistIsExpandable;
	/**
	 * The refresh menu item that shows the expand spinner; it is null before the menu is created
	 * or when the refresh entry has been removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the menu existed; onCreateOptionsMenu replays it once
	 * the refresh item is found.
	 */
	private boolean startProgressWhenActionReady;
	/**
	 * Set when the framework retains a non-configuration instance and cleared on every pause.
	 */
	private boolean retainingInstance;
	/**
	 * Whether the refresh entry stays in the options menu; it is set for expandable playlists and
	 * kept across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Added to list positions to get playlist indices. Nothing here assigns it, so it stays 0 and
	 * a list position is the same as a playlist index.
	 */
	private int listOffset;
	/**
	 * This field and the view fields below are found lazily with findViewById. onStop clears
	 * trackTitleView and seekBar, so after a restart they are looked up again.
	 */
	private TextView timeTotalView;
	TextView timeCurrentView;
	private TextView trackTitleView;
	SeekBar seekBar;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	boolean initialized = false;
	/**
	 * True while the cache service is bound; onStop unbinds the cache connection only when this is
	 * set.
	 */
	boolean serviceReady;
	/**
	 * The text last passed to setTrackTitle. It is kept even when the title view is missing,
	 * compared against the no-track string by the receivers, and saved in the instance state.
	 */
	String statusText;	
	PendingTask initializer;
	
	/**
	 * Created together with the activity, so runnables posted to it run on the thread that built
	 * the activity; track info results are applied through it.
	 */
	private final Handler handler = new Handler();
	/**
	 * The display rotation recorded at creation.
	 */
	private int lastRotation = -1;
	private ServiceConnection audioServiceConnection = new PlaybackConnection(this);
	private Audio143867$AudioServiceReceiver audioServiceReceiver;
	AudioService audioService;
	AudioCacheService audioCacheService;
	private ServiceConnection cacheServiceConnection = new CacheConnection2(this);
	/**
	 * Started when playback pauses and stopped, with the current-time label made visible, when
	 * playback prepares, plays or stops.
	 */
	LoadingIndicator musicControlsHelper = new LoadingIndicator(new BlinkRunnable7(this));
	/**
	 * The list's scroll state, held from onRestoreInstanceState until onResume applies it to the
	 * list view and clears the field.
	 */
	private Parcelable listState;	
	/**
	 * Posted to the seek bar one second after refreshSeekBar finds the service playing.
	 */
	Runnable progressUpdater = new ProgressRunnable4(this);
	/**
	 * Builds the "listening to" share text from an item. The title is followed by the artist,
	 * album and year that are non-empty, separated by commas inside parentheses, and then the URI
	 * when the item asks for it to be shared. For example, title "A", an empty artist, album "B"
	 * and year "2001" give "A (B, 2001)". A null item gives the resource string formatted with an
	 * empty title.
	 */
	private String buildTrackTitle(AudioItem item) {
		String trackTitle = "";
		
		if (item != null) {
			trackTitle = item.getTitle();
			
			if (trackTitle != null && trackTitle.length() > 0) {
				String composer = item.getArtist();
				String performer = item.getAlbum();
				String publisher = item.getYear();
				
				// composer, performer and publisher hold the artist, album and year; each counts
				// as present only when it is non-null and non-empty.
				boolean hasComposer = (composer != null && composer.length() > 0) ? true : false;
				boolean hasPerformer = (performer != null && performer.length() > 0) ? true : false;
				boolean hasPublisher = (publisher != null && publisher.length() > 0) ? true : false;
				
				if (hasComposer || hasPerformer || hasPublisher) {
					trackTitle += " (";
					
					if (hasComposer) {
						trackTitle += composer;
						
						if (hasPerformer) {
							trackTitle += ", " + performer;
						}
						if (hasPublisher) {
							trackTitle += ", " + publisher;
						}
					} else if (hasPerformer) {
						trackTitle += performer;
						
						if (hasPublisher) {
							trackTitle += ", " + publisher;
						}
					} else if (hasPublisher) {
						trackTitle += publisher;
					}
					
					trackTitle += ")";
				}
				// A space separates the URI only from text that is already there; trackTitle is
				// never empty at this point, because the title was non-empty.
				if (item.shouldShareUri()) {
					if (trackTitle.length() > 0) {
						trackTitle += " ";
					}
					trackTitle += item.getUri();					
				}
			} else {
				// An item with no title is shown by its URI, and a null or empty URI becomes an
				// empty string.
				trackTitle = item.getUri();
				
				if (trackTitle == null || trackTitle.length() <= 0) {
					trackTitle = "";
				} else {
					trackTitle = item.getUri();
				}
			}
		}
		// Every path ends in the listening_to format string, so even an empty title still produces
		// non-empty text.
		return getString(R.string.listening_to, trackTitle);
	}

	/**
	 * Sends a playlist item to SetRingtoneService as a ringtone, notification sound or alarm
	 * sound. The checks run in order: external storage is mounted, a playlist exists, the index is
	 * valid and has an item, the item is not a live stream, and for a ringtone the device has a
	 * phone. The first check that fails shows a long toast instead. The service receives the item,
	 * the playlist folder and the type, and its result is broadcast to SetRingtoneReceiver.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (!item.getType().isLiveStream()) {
						// Notification and alarm sounds are allowed on devices without telephony;
						// only the ringtone type needs a phone.
						if (isPhoneAvailable() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
							
							setRingtoneIntent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_ITEM", item);
							setRingtoneIntent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							setRingtoneIntent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(setRingtoneIntent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					} else {
						// getRingtoneTypeName throws for any value other than the three
						// RingtoneManager types, which are the only types the context menu passes
						// in.
						String type = getRingtoneTypeName(ringtoneType);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, type), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String type = getRingtoneTypeName(ringtoneType);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, type), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved playlist file, passing the same file name that
	 * savePlaylist and expandPlaylist use and a maximum age in milliseconds. The manager answers
	 * with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the second one leads to
	 * expandPlaylist.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent expandIntent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143867.PlaylistManager.action.LOAD", null, this, Audio143867_PlaylistManager.class);
    	
		expandIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143867_playlist.json");
		expandIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(expandIntent);
	}
	
	/**
	 * Shows the activity's playlist in the list. The first call creates the PlaylistAdapter; later
	 * calls only give the existing adapter the new playlist, so the cast requires that adapter to
	 * be a PlaylistAdapter. It then restores the scroll position written by savePlaylistState and
	 * may start the first track once.
	 */
	final void bindPlaylistToList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio143867));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
			
			if (prefs != null) {
				// Both values default to 0, so with no saved position the list opens at the top.
				// For example, index 12 with top -30 puts row 12 thirty pixels above the list's
				// top edge.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				
				getListView().setSelectionFromTop(index, top);
			}
			// The playlist and the service can arrive in either order, so this check runs on every
			// call, and whichever call finds both of them present does the initial start.
			if (needsInitialLoad && playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean samePlaylist = playlist.isSamePlaylist(servicePlaylist);
				
				// && binds tighter than ||: this starts track 0 when the service is stopped, or
				// when it is active on a different playlist.
				if (audioService.isIdle() || audioService.isActive() && !samePlaylist) {
					playTrackAt(0);
				}
				// The flag is cleared even when no track was started, so a later rebind cannot
				// start playback unexpectedly.
				needsInitialLoad = false;
			}			
		}
	}
	
	/**
	 * The fields from here to showingTrackInfo hold what the track info dialog (id 2) shows;
	 * onSaveInstanceState saves them and onCreate reads them back, so the dialog keeps its content
	 * across recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	boolean showingTrackInfo;
	/**
	 * The item whose info is being fetched while the progress dialog (id 3) is showing; it is
	 * cleared when a result is posted or the fetch fails.
	 */
	AudioItem gettingTrackInfoItem;
	TrackInfoTask trackInfoLoadTask;
	/**
	 * Declared volatile so that a write from any thread is visible when isNewTrack reads it; it is
	 * saved and restored with the instance state.
	 */
	volatile String lastHtmlResponse;
	
	/**
	 * Fills the track info fields for an item, which must be non-null. For a LoadedTrack other
	 * than the LoadedTrack.empty() instance, compared by reference, the title gains the stream
	 * title after a blank line when that title is non-empty. The stream section then lists online
	 * or offline status (any non-zero status counts as online), listener counts and bitrate, one
	 * per line. Artist, album and year are always cleared, so onPrepareDialog hides those three
	 * rows.
	 */
	final void setTrackInfo(AudioItem item, LoadedTrack loadedTrack) {
		if (loadedTrack != null && loadedTrack != LoadedTrack.empty()) {
			String newline = System.getProperty("line.separator");
			
			if (loadedTrack.getStreamTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + loadedTrack.getStreamTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
				.append(loadedTrack.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline)).append(newline)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(loadedTrack.getCurrentListeners()), Integer.valueOf(loadedTrack.getUniqueListeners()))).append(newline)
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
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at the
	 * path the cache service gives for that URI.
	 */
	final boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
			&& new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Clears the pending task and item first, so a new fetch can start, and then hands the item
	 * and result to TrackLoadRunnable3 through the handler.
	 */
	final void postTrackInfo(AudioItem item, LoadedTrack loadedTrack) {
		this.trackInfoLoadTask = null;
		gettingTrackInfoItem = null;
		
		if (handler != null) {
			handler.post(new TrackLoadRunnable3(this, item, loadedTrack));
		}
	}
	
	/**
	 * Gives a new playlist to the service while keeping the track the service is on. When the
	 * service has no playlist, the new one is simply set. When the service's playlist is equal to
	 * the activity's playlist (the receivers assign the field before calling, so that is
	 * newPlaylist), nothing is copied except the player state. A different but same-identity
	 * playlist gets the service's current index carried over. A playlist of another identity
	 * leaves the service untouched.
	 */
	final void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			
			if (oldPlaylist != null) {
				Playlist.prepareComparison();
				
				if (!oldPlaylist.isEqualTo(playlist)) {
					//--- a different playlist keeps the service unchanged ---//
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// If the old index still points at the item the service is playing, that index
					// is reused as it is; for example, old index 3 makes index 3 current in the
					// new playlist.
					int oldIndex = oldPlaylist.getCurrentIndex();
					
					// Otherwise the playing item is searched for in the new playlist, first as an
					// item and then by its URI; an item found at position 6 makes 6 the current
					// index.
					if (oldIndex == -1 || !AudioItem.isSame(oldPlaylist.getItem(oldIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						
						if (currentItem != null) {
							oldIndex = newPlaylist.indexOf(currentItem);
							
							if (oldIndex == -1) {
								oldIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							oldIndex = -1;
						}
					}
					// When the search fails, or there is no current item, the index is -1 and the
					// new playlist keeps its own current index.
					if (newPlaylist.isValidIndex(oldIndex)) {
						newPlaylist.setCurrentIndex(oldIndex);
					}
				}
				// Copying the service's state lets the new playlist's rows show whether playback
				// is playing, paused or stopped.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the "off" image. A null mode would throw
	 * NullPointerException at the switch, but only after the indicator view has been found.
	 */
	final void updateShuffleIndicator(PlaylistMode shuffleMode) {
		ImageView img = (ImageView)findViewById(R.id.indicator_shuffle);
		Drawable d;
		
		if (img != null) {		
			switch (shuffleMode) {
			case SEQUENTIAL:
				d = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);	
				img.setImageDrawable(d);
				break;
			case SHUFFLE:
				d = getResources().getDrawable(R.drawable.ic_indicator_shuffle_on);	
				img.setImageDrawable(d);
				break;
			default:
				d = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);	
				img.setImageDrawable(d);
				break;
			}
		}
	}
	
	/**
	 * Applies a shuffle mode to the activity's playlist and to the service's playlist, updates the
	 * indicator, stores the mode, and shows an optional toast. The activity's playlist is shuffled
	 * first.
	 */
	private void setPlaylistMode(PlaylistMode newMode, String statusMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(newMode);
			
			if (newMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		if (audioService != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			
			if (servicePlaylist != null) {
				servicePlaylist.setPlaylistMode(newMode);
				
				if (newMode == PlaylistMode.SHUFFLE) {
					// The service's playlist is shuffled only when hasSameOrder says it differs
					// from the playlist just shuffled above, which avoids shuffling one order
					// twice.
					boolean samePlaylist = playlist == null ? false : servicePlaylist.hasSameOrder(playlist);
					
					if (!samePlaylist) {
						servicePlaylist.shuffle();
					}
				}
			}
		}
		updateShuffleIndicator(newMode);
		
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null) {
			Editor ed = prefs.edit();
			
			if (ed != null) {
				// The mode is stored by enum name so that getPlaylistMode can turn it back into a
				// constant with valueOf.
				ed.putString("PLAYLIST_MODE", newMode.name());
				ed.commit();
			}
		}
		if (statusMessage != null && statusMessage.length() > 0) {
			showToast(statusMessage);
		}
	}
	
	final void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView img = (ImageView)findViewById(R.id.indicator_repeat);
		Drawable d;
		
		if (img != null) {			
			switch (repeatMode) {
			case OFF:
				d = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);	
				img.setImageDrawable(d);
				break;
			case ONE_TRACK:
				d = getResources().getDrawable(R.drawable.ic_indicator_repeat_one);	
				img.setImageDrawable(d);
				break;
			case ALL_TRACKS:
				d = getResources().getDrawable(R.drawable.ic_indicator_repeat_all);	
				img.setImageDrawable(d);
				break;
			default:
				d = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);	
				img.setImageDrawable(d);
				break;
			}
		}
	}
	
	/**
	 * Sets the repeat mode on the service and on the activity's playlist, each only if present,
	 * then updates the indicator, stores the name under REPEAT_MODE, and shows a toast when a
	 * message is given.
	 */
	private void setRepeatMode(RepeatMode newMode, String statusMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}
		updateRepeatIndicator(newMode);
		
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null) {
			Editor ed = prefs.edit();
			
			if (ed != null) {
				ed.putString("REPEAT_MODE", newMode.name());
				ed.commit();
			}
		}
		if (statusMessage != null && statusMessage.length() > 0) {
			showToast(statusMessage);
		}
	}

	final void updatePlayPauseButtons(boolean playing) {
		// Exactly one of the two buttons is visible. Pause is shown only when the caller says the
		// service is playing and the service is on this screen's playlist; a service playing
		// another screen's playlist leaves the play button showing.
		boolean showPlayButton = !playing || !isPlayingOurPlaylist();  
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPlayButton) {
				playButton.setVisibility(View.VISIBLE);
			} else {
				playButton.setVisibility(View.GONE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPlayButton) {
				pauseButton.setVisibility(View.GONE);
			} else {
				pauseButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * True only for a non-null response that differs from lastHtmlResponse; onPrepareDialog passes
	 * it a live stream's URI to decide whether to fetch stream metadata again.
	 */
	final boolean isNewTrack(String latestHtmlResponse) {
		boolean isNewTrack = 
			(latestHtmlResponse == null || latestHtmlResponse.equals(lastHtmlResponse)) ? false : true;
		
		return isNewTrack;
	}
		
	/**
	 * Starts playback at a playlist index. It marks the index as current, gives the whole playlist
	 * to the service with resume turned off, and sends the play action with the index as
	 * TRACK_INDEX. The list adapter must already be set, because the item is read from it. Nothing
	 * happens without a bound service.
	 */
	final void playTrackAt(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				audioService.setResumeEnabled(false);
				
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", position);
				startService(playIntent);
				// Clearing the cached title view makes the next refreshSeekBar write the service's
				// now-playing text, because it sets the title only when this field is null.
				trackTitleView = null;
				
				// When the service is not connected, the same play intent is used to bind it, and
				// serviceBinding blocks duplicate binds; when it is connected, the seek bar is
				// refreshed straight away.
				if (!serviceConnected) {
					serviceBinding = true;
					bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					refreshSeekBar();
				}
			}
		}
	}

	/**
	 * A single Toast is reused, so quick repeated messages replace the text on screen instead of
	 * queuing one toast after another.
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
	 * Maps the three RingtoneManager types to their display names and throws
	 * IllegalArgumentException for any other value.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeName = null;
		
		switch (ringtoneType) {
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
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}
	
	/**
	 * This method and setCurrentTime look up their label the first time they are called; when the
	 * layout has no such view, the text is dropped without an error.
	 */
	private void setTotalTime(String timeTotal) {
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(timeTotal);
		}
	}
	
	final void setCurrentTime(String timeCurrent) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeCurrent);
		}
	}

	/**
	 * Rebuilds the playlist from resources through the playlist manager. The playlist manager is
	 * handed a new empty playlist with the current modes through its static setter. The intent
	 * names the four track arrays and the file to save to once expansion is done. The spinner
	 * stays until the PLAYLIST_EXPANDED broadcast or an ERROR_EXPANDING status. If the builder
	 * returns null, a toast is shown and whatever playlist is present is bound.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143867.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio143867_PlaylistManager.class);
		// The name matches the one onCreate gives a directly built playlist, so both paths produce
		// playlists with the same name.
		Playlist expandingPlaylist = new PlaylistBuilder(this).
			setName("Audio143867/playlist_606234_499528_143867").
			setLoadMode(PlaylistLoadMode.AUTOMATIC).
			setPlaylistMode(getPlaylistMode()).
			setRepeatMode(getRepeatMode()).
			setActivityName(getClass().getName()).
			build();
		
		if (expandingPlaylist != null) {
			Audio143867_PlaylistManager.setCurrentPlaylist(expandingPlaylist);
			expandIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID", R.array.Audio143867_track_files);
			expandIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio143867_track_titles);
			expandIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio143867_track_descriptions);
			expandIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio143867_track_types);
			
			expandIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143867_playlist.json");
			expandIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showExpandingProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindPlaylistToList(getListView());
		}
	}
	
	final void setTrackTitle(String newTitle) {
		// The status text is stored before the view lookup, so saved state and the receivers'
		// no-track checks see it even when the title view does not exist.
		statusText = newTitle;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(newTitle);
		}
	}	
	
	/**
	 * Returns the repeat mode stored in preferences, or OFF when none is stored. Because getString
	 * falls back to the given default, the playlist, service and OFF fallbacks below are used only
	 * when the preferences object is null. A stored name that is not a RepeatMode constant makes
	 * valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * Works like getRepeatMode for the shuffle mode, with SEQUENTIAL as the default and as the
	 * last fallback.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null) {
			playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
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
	 * Stores the first visible row and its pixel offset for bindPlaylistToList to restore,
	 * together with the playlist's player state and current index. A first row scrolled 30 pixels
	 * up stores listTop -30; an empty list stores 0.
	 */
	private void savePlaylistState() {
		//--- save list position and player state ---//
		int listIndex = getListView().getFirstVisiblePosition();
		View firstView = getListView().getChildAt(0);
		int listTop = (firstView == null) ? 0 : firstView.getTop();
		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		
		if (prefs != null) {
			Editor ed = prefs.edit();
			
			if (ed != null) {
				ed.putInt("listIndex", listIndex);
				ed.putInt("listTop", listTop);
				
				if (playlist != null) {
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}
	
	/**
	 * False when either the service or the playlist is missing; otherwise it is whatever
	 * isSamePlaylist reports for the service's playlist.
	 */
	final boolean isPlayingOurPlaylist() {
		boolean samePlaylist = false;
		
		if (audioService != null && playlist != null) {
			samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
		}
		return samePlaylist;
	}
	
	/**
	 * A device without a TelephonyManager counts as having a phone; otherwise a phone type other
	 * than PHONE_TYPE_NONE is required.
	 */
	private boolean isPhoneAvailable() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		boolean isAvailable;
		
		if (tm == null) {
			isAvailable = true;
		} else {
			isAvailable = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return isAvailable;
	}

	/**
	 * Builds a plain-text send intent describing what is playing. A prepared service gives its
	 * now-playing text, unless that is the no-track message, followed by the current item's URI
	 * when the item asks for it to be shared. This happens even when the service is playing
	 * another screen's playlist. Without a prepared service, the activity playlist's current item
	 * is described. If all of these give nothing, the app title is used.
	 */
	private Intent buildShareIntent() {
		String trackTitle = "";
		
		if (audioService != null && audioService.isPrepared()) {
			String nowPlayingText = audioService.getNowPlayingText();
			
			if (nowPlayingText != null && nowPlayingText.length() > 0 && 
					!nowPlayingText.equals(getString(R.string.no_track))) {
				trackTitle = getString(R.string.listening_to, nowPlayingText);
			}
			
			AudioItem currentItem = audioService.getCurrentItem();
			
			if (currentItem != null && currentItem.shouldShareUri()) {
				if (trackTitle.length() > 0) {
					trackTitle += " ";
				}
				trackTitle += currentItem.getUri();					
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			
			trackTitle = buildTrackTitle(item);
		}
		if (trackTitle.length() == 0) {
			trackTitle = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeIndex));
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
		
		return shareIntent;
	}
	
	/**
	 * The spinner can only go on the refresh item once the menu exists. Until then the request is
	 * remembered, and onCreateOptionsMenu replays it.
	 */
	private void showExpandingProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenActionReady = false;
		} else {
	        startProgressWhenActionReady = true;						
		}
	}
	
	/**
	 * Clears the deferred request as well, so a menu created later does not start a spinner that
	 * is no longer wanted.
	 */
	final void hideExpandingProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenActionReady = false;
	}
	
	/**
	 * Re-reads the seek bar from the layout on every call. The bar is disabled unless the service
	 * is playing this screen's playlist. For a prepared track it sets the maximum to the duration,
	 * shows the position and total time (a value of -1 shows as 0:00), and schedules
	 * progressUpdater one second later while playing. It also installs a new change listener and
	 * updates the play/pause buttons.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar != null) {
			if (audioService == null || !isPlayingOurPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPosition = audioService.getPosition();
					
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(seekPosition));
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
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					 seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekListener3(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}	
		
	/**
	 * Makes the activity's playlist the manager's current playlist before starting the save,
	 * because the manager reads the playlist from there rather than from the intent.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143867.PlaylistManager.action.SAVE", null, this, Audio143867_PlaylistManager.class);										
		saveIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143867_playlist.json");
		Audio143867_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The lifecycle helper is called before the default handling, which finishes the activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
		
	/**
	 * Handles the playback control buttons and the two mode toggles. Play gives the activity's
	 * playlist to the service and starts at its current index, or at 0 when there is no playlist.
	 * Pause and stop only send the service's own actions.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();

					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());					
					
					playIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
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
				// When the service is on this playlist, previous and next are sent to the service.
				// Otherwise only the activity playlist's current index moves and the rows redraw,
				// and no playback starts.
				if (isPlayingOurPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
			    	
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.previous();
					
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingOurPlaylist()) {
					Intent nextintent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
			    	
					startService(nextintent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode oldMode = getPlaylistMode();
				
				// Any mode other than SEQUENTIAL is treated as shuffle on, so a tap always
				// switches between the two modes.
				if (oldMode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, 
						getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, 
						getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				
				// Each tap moves the repeat mode one step along the cycle OFF, ONE_TRACK,
				// ALL_TRACKS and back to OFF, with a toast naming the new mode.
				switch (repeatMode) {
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
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		//--- the item id holds the list position the menu was opened for ---//
		int position = item.getItemId();
		
		if (position != -1) {
			// The group id chosen in onCreateContextMenu picks the action, and the list position
			// plus listOffset gives the playlist index.
			int index = listOffset + position;
			
			switch (item.getGroupId()) {
			// Groups 1 to 3 set the item as ringtone, notification sound or alarm sound; each is
			// still checked against its enable flag.
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;			
				break;
			case 2:
				if (notificationEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3:
				if (alarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4:
				if (shareItemEnabled) {
					String text = null;
					Intent shareIntent = null;
					
					if (playlist != null) {
						AudioItem sharedItem = playlist.getItem(index);
			
						if (sharedItem != null) {
							text = buildTrackTitle(sharedItem);
							
							// buildTrackTitle always returns a formatted string, so this fallback
							// to the app title runs only when that format produces empty text.
							if (text.length() == 0) {
								text = getString(R.string.listening_to, 
									MenuHelper.getAppTitle(this, themeIndex));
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
				handled = true;
				break;
            case 6:
           		if (playlist != null) {
        			AudioItem trackInfoItem = playlist.getItem(index);
        			
        			if (trackInfoItem != null) {
        				trackInfoItem.getType().isLiveStream();
        				gettingTrackInfoItem = trackInfoItem;
        				// onPrepareDialog for dialog 3 starts the fetch for gettingTrackInfoItem,
        				// so the item has to be set before the dialog is shown.
        				showDialog(3);
        			}
           		}
           		handled = true;
                break;
            // Group 12 downloads the item into the cache, and group 11 below does the same with
            // autoplay. The third download argument matches the AUTOPLAY extra of the intent used
            // when the cache service is not bound. Live streams and items that cannot be cached
            // are skipped.
            case 12:
        		if (playlist != null) {
        			AudioItem item2 = playlist.getItem(index);
        			
        			if (item2 != null && item2.isCacheable() &&
        					!item2.getType().isLiveStream()) {
        				if (audioCacheService != null) {
        					audioCacheService.download(item2.getUri(), false, false);
        				} else {
        					Intent cacheIntent = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
        					
        					cacheIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", item2.getUri());
        					cacheIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", false);
        					startService(cacheIntent);
        				}
        			}
        		}
            	handled = true;
                break;
            case 11:
        		if (playlist != null) {
        			AudioItem item2 = playlist.getItem(index);
        			
        			if (item2 != null && item2.isCacheable() &&
        					!item2.getType().isLiveStream()) {
        				if (audioCacheService != null) {
        					audioCacheService.download(item2.getUri(), false, true);
        				} else {
        					Intent cacheIntent = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
        					
        					cacheIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", item2.getUri());
        					cacheIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", true);
        					startService(cacheIntent);
        				}
        			}
        		}
            	handled = true;
                break;         	
            case 19:
        		if (playlist != null) {
        			AudioItem item2 = playlist.getItem(index);
        			
        			// Unlike the download groups, deleting does not check whether the item can be
        			// cached or is a live stream.
        			if (item2 != null) {
        				if (audioCacheService != null) {
        					audioCacheService.deleteCachedFile(item2.getUri());
        				} else {
        					Intent cacheIntent = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
        					
        					cacheIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", item2.getUri());
        					startService(cacheIntent);
        				}
        			}
        		} 
               	handled = true;
                break;
            case 13:
        		// Cancelling needs a bound cache service; there is no intent fallback for it.
        		if (playlist != null && audioCacheService != null) {
        			AudioItem item2 = playlist.getItem(index);
        			
        			if (item2 != null) {
        				audioCacheService.cancelDownload(item2.getUri());
        			}
        		}
            	handled = true;
                break;
            case 18:
        		if (audioService != null && playlist != null) {
        			boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        			// A row counts as current only when the service is playing this screen's
        			// playlist and the row's index is the current index.
        			boolean isCurrent = isPlayingPlaylist ? playlist.isCurrentIndex(index) : false;
        			boolean changed;
        				
        			// For the current track, rewinding seeks playback to 0 and resets the cached
        			// progress. For any other row only the cached progress is reset, and with no
        			// cache service nothing changes and the rows are not redrawn.
        			if (isCurrent) {
        				audioService.notifyPlaylistChanged();
        				audioService.setResumeEnabled(false);
        				audioService.seekTo(0);
           	 			
           	 			if (audioCacheService != null) {
           	 				audioCacheService.setProgress(playlist.getUri(index), 0);
           	 			}
           	 			changed = true;
        			} else if (audioCacheService != null) {
            			audioCacheService.setProgress(playlist.getUri(index), 0);
            			changed = true;
        			} else {
        				changed = false;
        			}
        			if (changed) {
        				BaseAdapter adapter = (BaseAdapter)getListAdapter();
        				
        				if (adapter != null) {
        					adapter.notifyDataSetChanged();
        				}
        			}
        		}
            	handled = true;
                break;
            // Groups 17 and 16 stop or pause, but only for the row that is playing; on any other
            // row the selection is consumed without any effect.
            case 17:
        		if (playlist != null) {
        			boolean isPlayingPlaylist = audioService == null ? false : playlist.isSamePlaylist(audioService.getPlaylist());
        			boolean isCurrent = isPlayingPlaylist ? playlist.isCurrentIndex(index) : false;
        				
            		if (audioService != null && isCurrent) {
            			audioService.notifyPlaylistChanged();
            			audioService.setResumeEnabled(false);

            			Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
    			    	
			    		startService(stopIntent);
            		}
        		}
            	handled = true;
                break;
            case 16:
        		if (playlist != null) {
        			boolean isPlayingPlaylist = audioService == null ? false : playlist.isSamePlaylist(audioService.getPlaylist());
        			boolean isCurrent = isPlayingPlaylist ? playlist.isCurrentIndex(index) : false;
        				
            		if (audioService != null && isCurrent) {
            			audioService.notifyPlaylistChanged();
            			audioService.setResumeEnabled(false);

                		Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
    			    	
			    		startService(pauseIntent);
            		}
        		}
            	handled = true;
                break;
            // Groups 14 and 15 both start playback at the chosen index.
            case 14:
            	playTrackAt(index);
            	handled = true;
                break;
            case 15:
            	playTrackAt(index);
            	handled = true;
                break;
                
            default:
                // Group ids not listed here, and menu items without a position, go to the default
                // handling.
                handled = super.onContextItemSelected(item);
        }
        } else {
            handled = super.onContextItemSelected(item);
        }
		return handled;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);

		// The music controls are inflated from a stub; if inflation returns null, the stub is
		// hidden and the control lookups below simply find nothing.
		ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
		
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);		
			// -1 equals View.NO_ID, so the inflated controls keep the id from their own layout.
			musicControls.setInflatedId(-1);
			View inflated = musicControls.inflate();

			if (inflated == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView)inflated.findViewById(R.id.track_title);
			
				if (trackTitleView != null) {
					try {
						trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
				    	//--- ignore error and don't change color ---//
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
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
		
		if (shuffleIndicatorBox != null) {
			shuffleIndicatorBox.setOnClickListener(this);
		}
		View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
		
		if (repeatIndicatorBox != null) {
			repeatIndicatorBox.setOnClickListener(this);
		}

		// The -1 sentinel makes the theme lookup happen only once per instance.
		if (themeIndex == -1) {
			themeIndex = MenuHelper.getThemeId(this);
		}		
		ActionBar actionBar = getSupportActionBar();
		
        if (actionBar != null) {
    		MenuHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
        	MenuHelper.applyTheme(this, actionBar, themeIndex);
        }
		ListView lv = getListView();
		
		registerForContextMenu(lv);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		
		if (backgroundImage != null) {
	        ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio143867_background_image);
		}
		
		boolean mGettingTrackInfo = false;
		
		// A recreated activity gets its track info dialog state, its title text and its menu flags
		// back from the bundle under the keys that onSaveInstanceState writes.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			lastHtmlResponse = savedInstanceState.getString("LastBad7Html");

			String debug = "got mLastBad7Html: " + lastHtmlResponse;
			gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");

			if (gettingTrackInfoItem != null) {
				mGettingTrackInfo = true;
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
			startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Only a fresh start may auto-play; a screen recreated from saved state never does.
		needsInitialLoad = (savedInstanceState == null) ? true : false;
		// While the manager is already loading or expanding, no new request is made; its broadcast
		// will supply the playlist.
		boolean saved = Audio143867_PlaylistManager.isLoadingOrExpanding(this);
		
		if (!saved) {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio143867_track_types, R.array.Audio143867_track_files);
			boolean isExpandable = playlistIsExpandable;
			
			if (isExpandable) {
		        needRefreshAction = true;
		        // The maximum age is 0 while track info is showing or being fetched, and otherwise
		        // 1000 * 60 * 60 * 24 = 86,400,000 ms.
		        long maxAgeMillis = (showingTrackInfo || mGettingTrackInfo) ? 0 : 1000 * 60 * 60 * 24;
	
		        requestPlaylistLoad(maxAgeMillis);
			} else {
				// A playlist that cannot be expanded is built straight from the four arrays and
				// bound at once, without the manager.
				playlist = new PlaylistBuilder(this).
				setName("Audio143867/playlist_606234_499528_143867").
				setTracks(this, R.array.Audio143867_track_files, R.array.Audio143867_track_titles, R.array.Audio143867_track_descriptions, R.array.Audio143867_track_types).
				setLoadMode(PlaylistLoadMode.AUTOMATIC).
				setPlaylistMode(getPlaylistMode()).
				setRepeatMode(getRepeatMode()).
				setActivityName(getClass().getName()).
				build();
				
				bindPlaylistToList(lv);
			}
		} else {
			// After a fresh start the expandable flags are worked out again; after recreation the
			// restored values are kept. The spinner is shown only for an expansion, not for a
			// load.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio143867_track_types, R.array.Audio143867_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			boolean loading = Audio143867_PlaylistManager.isExpanding(this);
			
			if (loading) {
				showExpandingProgress();
			}
		}
		// The hardware volume keys control the music stream while this screen is showing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		if (display != null) {
			// The rotation is recorded only when a default display is returned.
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The list was registered for context menus in onCreate, so menuInfo is an
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + listOffset;
		
		// No menu entries are added for an index outside the playlist.
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Every entry uses its group id as the action code and the list position as its
				// item id; onContextItemSelected reads both back to find the action and the row.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);				
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);				
			}
			// The ringtone entry also needs a phone, matching the check in setAsRingtone.
			if (ringtoneEnabled && isPhoneAvailable()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareItemEnabled) {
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
	 * Dialog 0 is the about box. Dialog 2 is the track info dialog; its inflated view is kept in
	 * trackInfoView so onPrepareDialog can fill it. Dialog 3 is an indeterminate progress dialog
	 * whose cancel listener belongs to the track info fetch.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		case 0:
			dialog = AboutDialogBuilder.createAboutDialog(this);
			break;
		case 2:
			LayoutInflater trackInfoInflater = LayoutInflater.from(this);

			trackInfoView = trackInfoInflater.inflate(R.layout.audio_track_info, null);

			DialogInterface.OnClickListener trackInfoListener = new ClickDismissListener3(this);
	        
	        dialog = new AlertDialog.Builder(this)
	        	.setTitle(R.string.track_info_dialog_title)
	        	.setView(trackInfoView)
	        	.setPositiveButton(android.R.string.ok, trackInfoListener)
	        	.setOnCancelListener(new CancelDismissListener2(this))
	        	.create();
			break;
		case 3:
			ProgressDialog pd = new ProgressDialog(this);
			
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new CancelTaskListener3(this));
			dialog = pd;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * The share action gets an intent built from what is playing now. The refresh item is kept
	 * only when needRefreshAction is set, and a spinner request made before this point is replayed
	 * on it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = 
					(ShareActionProvider)shareMenuItem.getActionProvider();
				
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");

					Intent shareIntent = buildShareIntent();
		
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// The default items are added after the share item, so the share item comes first in the
		// menu.
		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (!needRefreshAction) {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		} else {
			refreshMenuItem = menu.findItem(R.id.refresh);
			
			if (startProgressWhenActionReady) {
				showExpandingProgress();
			}
		}
	    return super.onCreateOptionsMenu(menu);			
	}
	
	/**
	 * Cancels any track info fetch, drops the service reference, and removes the background
	 * image's drawables after the framework teardown.
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		
		AudioService service = audioService;
		
		if (trackInfoLoadTask != null) {
			trackInfoLoadTask.cancel(true);
			trackInfoLoadTask = null;
		}
		gettingTrackInfoItem = null;
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int actualIndex = listOffset + position;
		
		// A negative index cannot occur while listOffset is 0; this check keeps playTrackAt from
		// receiving one.
		if (actualIndex >= 0) {
			playTrackAt(actualIndex);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		// The shuffle cases leave handled false, so MenuHelper and the default handler are also
		// asked about the item. The repeat cases count as handled only when a playlist exists.
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		    	
	    		startService(stopIntent);
			}
			handled = true;
			break;
		case R.id.refresh:
			savePlaylistState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent shareIntent = buildShareIntent();
			
	    	startActivity(shareIntent);
	    	handled = true;
	        break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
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
			AudioService service = audioService;
			// isPlayingOurPlaylist being true guarantees the service is not null. The list then
			// selects the service's current index minus listOffset.
			if (isPlayingOurPlaylist() && service.isActive()) {
				getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;				
		}
		if (handled || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// The scroll position is stored on every pause, so bindPlaylistToList can restore it
		// later.
		savePlaylistState();
		retainingInstance = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// For dialog 2, each section is filled from the track info fields. A section with an empty
		// value hides its heading, line and text together, and an empty title shows the no-title
		// message instead.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				
				if (titleText != null) {
					if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
						titleText.setText(getString(R.string.track_has_no_title));						
					} else {
						titleText.setText(trackInfoTitle);
					}
				}
				View artistHeading = (View)trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = (View)trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				
				if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				} else {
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
				}
				View albumHeading = (View)trackInfoView.findViewById(R.id.album_heading);
				View albumLine = (View)trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				
				if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				} else {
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
				}
				View yearHeading = (View)trackInfoView.findViewById(R.id.year_heading);
				View yearLine = (View)trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				
				if (trackInfoYear == null || trackInfoYear.length() <= 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				} else {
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
				}
				View shoutcastHeading = (View)trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = (View)trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				} else {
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
				}
				View descriptionHeading = (View)trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = (View)trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				
				if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
												
						final ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						
						if (sv != null) {
							// Restoring the scroll position is posted to the scroll view's queue
							// rather than done right away.
							sv.post(new ScrollRunnable6(this, sv));
						}
					}
				}
			}
		} else if (id == 3) {
			// For dialog 3, the fetch depends on the item. A live stream whose URI passes
			// isNewTrack gets a stream metadata task, and otherwise an empty result, which shows
			// only the title. An asset is opened from the assets; any other item is fetched by
			// URI. Each started task is kept in trackInfoLoadTask.
			AudioItem item = gettingTrackInfoItem;
			
			if (item != null) {
				if (item.getType().isLiveStream()) {
					if (isNewTrack(item.getUri())) {
						gettingTrackInfoItem = item;
						ItemLoadListener2 streamInfoListener = new ItemLoadListener2(this, item);
						StreamMetadataTask streamInfoTask = new StreamMetadataTask(streamInfoListener);
						
						trackInfoLoadTask = streamInfoTask;
						streamInfoTask.execute(item.getUri());
					} else {
						postTrackInfo(item, LoadedTrack.empty());
					}
				} else {					
					gettingTrackInfoItem = item;
					TrackInfoListener2 trackInfoLoadListener = new TrackInfoListener2(this, item);
					
					if (item.isAsset()) {
						RemoteTrackInfoTask trackInfoTask = new RemoteTrackInfoTask(trackInfoLoadListener);
						
						trackInfoLoadTask = trackInfoTask;
						
						try {
							String uri = item.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							// The asset path is prefixed with the playlist folder when there is
							// one; folder "music" and URI "a.mp3" open "music/a.mp3".
							String fullUri = uri;
							
							if (folder != null && !"".equals(folder)) {
								fullUri = folder + "/" + uri;
							}
							AssetFileDescriptor trackInfoDescriptor = getAssets().openFd(fullUri);
							
					        trackInfoTask.execute(trackInfoDescriptor);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoLoadTask = null;
							gettingTrackInfoItem = null;
							
							if (handler != null) {
								handler.post(new TrackInfoRunnable3(this, item));
							}
						}				
					} else {
						RemoteTrackInfoTask trackInfoTask = new RemoteTrackInfoTask(trackInfoLoadListener);
						String uri = item.getUri();
						
						trackInfoLoadTask = trackInfoTask;
						trackInfoTask.execute(uri);
					}					
				}
			} else {
				// With no item to fetch, the handler posts ToastRunnable2 instead.
				if (handler != null) {
					handler.post(new ToastRunnable2(this));
				}
			}
		}
	}
	
	/**
	 * Ticks the shuffle and repeat submenu entries that match the stored modes every time the menu
	 * is about to show; unknown repeat values tick "off".
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleSubMenu = menu.findItem(R.id.shuffle_mode);
		
		if (shuffleSubMenu != null) {
			SubMenu shuffleMenu = shuffleSubMenu.getSubMenu();
			
			if (shuffleMenu != null) {
				PlaylistMode shuffleMode = getPlaylistMode();
				MenuItem checkItem;
				
				if (shuffleMode == PlaylistMode.SEQUENTIAL) {
					checkItem = shuffleMenu.findItem(R.id.shuffle_mode_off);
				} else {
					checkItem = shuffleMenu.findItem(R.id.shuffle_mode_on);
				}
				if (checkItem != null) {
					checkItem.setChecked(true);
				}
			}
		}
		MenuItem repeatSubMenu = menu.findItem(R.id.repeat_mode);
		
		if (repeatSubMenu != null) {
			SubMenu repeatMenu = repeatSubMenu.getSubMenu();
			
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
		return super.onPrepareOptionsMenu(menu);
	}	
	
	/**
	 * Runs only for expandable playlists. A status of EXPANDED makes the screen expand again,
	 * SAVED loads the file with a maximum age of one day (86,400,000 ms), and any other status
	 * does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		boolean isExpandable = playlistIsExpandable;
		
		if (isExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus currentStatus = Audio143867_PlaylistManager.readStatus(this);
			
			if (currentStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (currentStatus == PlaylistStatus.SAVED) {
				//--- refresh playlist ---//
				long oneDayInMillis = (long)(1000 * 60 * 60 * 24 * 1);
				
				requestPlaylistLoad(oneDayInMillis);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		// The list state is only kept here; onResume applies it once the list is ready.
		listState = inState.getParcelable("listState");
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
		// Marks the coming restart as a configuration change; onPause clears the mark.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The list's scroll state is saved both in the field and in the bundle under "listState",
		// which onRestoreInstanceState reads.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (gettingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", 
				gettingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastHtmlResponse);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The dialog's scroll position is taken only while track info is showing and the view
		// exists; otherwise the last value of trackInfoScrollY stays in the field and is not
		// written.
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();			
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service unless it is already bound or binding, registers the service,
	 * ringtone and playlist manager receivers if they are not registered yet, and refreshes the
	 * seek bar, which stays disabled until the service connects.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityLifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), themeIndex);
		playerType = PodcastPreferences.getPlayerType(this);
		
		// The START intent is only used for binding here. BIND_AUTO_CREATE creates the service if
		// needed, and serviceBinding prevents a second bind until onStop resets it.
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			Intent startIntent = new Intent("com.CyleRia.AghaniNansyAjram.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
			bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED");
			
			filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.ERROR");
			// Each filter adds CATEGORY_DEFAULT, so the broadcasts it matches must carry no
			// categories or only that one.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Audio143867$AudioServiceReceiver(this);
			
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}		
		if (setRingtoneReceiver == null) {
			IntentFilter setRingtoneIntentFilter = new IntentFilter("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET");
			
			setRingtoneIntentFilter.addAction("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR");
			setRingtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			setRingtoneReceiver = new Audio143867$SetRingtoneReceiver(this);
			
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, setRingtoneIntentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter playlistManagerFilter = new IntentFilter("com.CyleRia.AghaniNansyAjram.Audio143867.PlaylistManager.broadcast.PLAYLIST_LOADED");
			
			playlistManagerFilter.addAction("com.CyleRia.AghaniNansyAjram.Audio143867.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction("com.CyleRia.AghaniNansyAjram.Audio143867.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction("com.CyleRia.AghaniNansyAjram.Audio143867.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("com.CyleRia.AghaniNansyAjram.Audio143867.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
						
			playlistManagerReceiver = new Audio143867$PlaylistManagerReceiver(this);
			
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistManagerFilter);
			}
		}
		refreshSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * cancels the refresh task, unbinds both services, unregisters all four receivers, and clears
	 * the cached title and seek bar views so the next onStart looks them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		boolean saved = playlistIsExpandable;
		
		if (saved && !Audio143867_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Unbinding happens only after a connection was made; both flags are reset so onStart
		// binds again.
		if (serviceConnected) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		// updateAfterConnect bound the cache service and registered its receiver.
		if (serviceReady) {
			unbindService(cacheServiceConnection);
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
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideExpandingProgress();
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}	

	// Used by the connections, listeners and tasks
	
	boolean blinkVisible;
	/**
	 * Registered by updateAfterConnect and unregistered in onStop.
	 */
	private Audio143867$AudioCacheServiceReceiver cacheReceiver;
	
	// Fixed settings: the connections hand getCurrentIndex to the service as its resume setting,
	// and read refreshPlaybackState after refreshing the seek bar.
	static boolean getCurrentIndex() {
		return defaultFlag;
	}
	
	final boolean refreshPlaybackState() {
		return defaultFlag;
	}
	
	/**
	 * Package-level access to TimeFormatter for the helper classes.
	 */
	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}
	
	/**
	 * True only when isCached finds the URI's file in the cache service's storage.
	 */
	static boolean isTrackActive(Audio143867 audio, String uri) {
		return audio.isCached(uri);
	}
	
	/**
	 * Lets a finished or cancelled fetch clear the task reference, so the next track info request
	 * can start a new task.
	 */
	final void clearTrackInfo() {
		trackInfoLoadTask = null;
	}
	
	final void resetTrackInfoState() {
		gettingTrackInfoItem = null;
	}
	
	// A new track info dialog starts at the top.
	final void refreshTrackInfoViews() {
		trackInfoScrollY = 0;
	}
	
	// A service found paused on connecting makes the current time blink, as on a Paused broadcast.
	final void restorePausedState() {
		if (musicControlsHelper != null) {
			musicControlsHelper.start();
		}
	}
	
	final void restoreTrackState() {
		// Binds the playlist again, which may perform the initial auto-start if the playlist and
		// the service are now both present.
		bindPlaylistToList(getListView());
	}
	
	final void restorePlaybackState() {
		// Turns off the one-time auto-start in bindPlaylistToList.
		needsInitialLoad = false;
	}
	
	/**
	 * Drops the cache service reference, after which isCached returns false and the context menu
	 * falls back to intents.
	 */
	final void clearCacheState() {
		audioCacheService = null;
	}
	
	/**
	 * The last step of connecting to the audio service: binds the cache service, registers its
	 * receiver, and starts the task that brings the items' cache states in line with the player.
	 */
	final void updateAfterConnect() {
		// The cache service is bound only while serviceReady is false, and onStop unbinds it only
		// when serviceReady is set.
		if (!serviceReady) {
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter();
			
			// The receiver listens for nine cache broadcast actions, each formed by adding a
			// suffix to the common AudioCache broadcast prefix.
			for (String action : new String[] { "CANCELLED", "ERROR", "SAVED", "LOADED", "STATUS_CHANGE", "DELETED", "DOWNLOADED", "DOWNLOADING", "ALREADY_IN_CACHE" }) {
				filter.addAction("com.CyleRia.AghaniNansyAjram.AudioCache.broadcast." + action);
			}
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Audio143867$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, filter);
		}
		// Any earlier refresh task is cancelled, so only the newest one runs; its owner is set
		// before execute so the task can reach this activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
		}
		trackInfoTask = new PlaylistStateRefreshTask();
		trackInfoTask.owner = this;
		trackInfoTask.execute();
	}
}
