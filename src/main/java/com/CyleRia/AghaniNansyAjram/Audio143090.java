/*
 * An activity that lists a fixed set of tracks defined in resource arrays and controls their
 * playback through a bound AudioService. onCreate either builds the playlist directly, or, when
 * the tracks need expanding, asks Audio143090_PlaylistManager to load a saved copy or expand them,
 * and PlaylistManagerReceiver applies the result. onStart binds the player and registers the
 * receivers, and onStop saves, unbinds and unregisters them. The receivers and callbacks drive the
 * screen through the package-level static helpers. Repeat and shuffle modes live in shared
 * preferences and are reread on each query. Track info takes two dialogs: dialog 3 shows progress
 * while a task fetches metadata, and dialog 2 shows the result.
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

public class Audio143090
		extends SherlockListActivity
		implements View.OnClickListener {
	
	/**
	 * 86,400 seconds; loadPlaylist receives it times 1000, that is 86,400,000 ms, as the oldest
	 * saved playlist it may still use.
	 */
	private static final long					SECONDS_24_HOURS = 60 * 60 * 24;
	
	private static boolean						firstRun = true;
	/**
	 * Decides in onCreate whether the action bar shows home as up.
	 */
	private static HomeUpHelper				 	helperFactory = new HomeUpHelper();
	
	/**
	 * Each receiver is created and registered in onStart only while its field is null, and
	 * unregistered and nulled in onStop, so no receiver is registered twice.
	 */
	private Audio143090$AudioServiceReceiver	audioServiceReceiver;
	private Audio143090$SetRingtoneReceiver		setRingtoneReceiver;
	private Audio143090$PlaylistManagerReceiver	playlistManagerReceiver;
	private PlayerType							playerType = PlayerType.STREAM;
	/**
	 * A single Toast created on first use by showToast; later messages reuse it through setText.
	 */
	private Toast								toast = null;
	
	/**
	 * Looked up lazily; updatePlayPauseButtons keeps exactly one of the two visible.
	 */
	private ImageButton							playButton, pauseButton;
	
	/**
	 * The vertical scroll of the track info dialog, captured in onSaveInstanceState and read back
	 * in onCreate; resetTrackInfoScroll sets it to 0.
	 */
	int											trackInfoScrollY;
	/**
	 * Text for dialog 2, filled by fillTrackInfo, shown by onPrepareDialog and saved in the bundle
	 * so the dialog survives recreation.
	 */
	String										trackInfoTitle, trackInfoAlbum,
												trackInfoArtist, trackInfoYear,
												trackInfoShoutcast, trackInfoDescription;
	
	/**
	 * Whether the playlist must come from the manager service. It decides how onCreate loads the
	 * tracks, whether onRestart reloads and whether onStop saves.
	 */
	private boolean								playlistExpandable;
	/**
	 * These flags gate both the context menu entries and the handling of each choice.
	 */
	private boolean								ringtoneEnabled = true,
												notificationEnabled = true,
												alarmEnabled = true,
												shareEnabled = true;
	
	/**
	 * The bound player service, null until the connection supplies it and again after onDestroy;
	 * each use checks it for null, directly or through isPlayingThisPlaylist.
	 */
	AudioService								audioService;
	/**
	 * Whether the cache service is bound through ringtoneConnection; bindCacheService binds only
	 * while it is false, and onStop unbinds and clears it.
	 */
	boolean										serviceBound;
	/**
	 * The list's scroll state, carried from onRestoreInstanceState to onResume and applied there
	 * once.
	 */
	private Parcelable							listState;
	
	private boolean								shareMenuEnabled = true;
	/**
	 * Whether the track info dialog is showing, restored from the bundle; when true, onCreate
	 * forces a fresh playlist load.
	 */
	boolean										showingTrackInfo;
	
	/**
	 * Null while unbound; the context menu actions then fall back to starting the cache service
	 * with an intent.
	 */
	AudioCacheService							audioCacheService;
	private Audio143090$AudioCacheServiceReceiver	cacheReceiver;
	
	boolean										trackInfoShown = false;
	/**
	 * At most one runs at a time, because bindCacheService cancels the previous task and onStop
	 * cancels the current one.
	 */
	private InfoLoadTask						infoTask;
	/**
	 * Non-null only when the options menu kept its refresh item; showProgress and hideProgress set
	 * its action view.
	 */
	private MenuItem							refreshMenuItem;
	/**
	 * Whether the options menu keeps the refresh item; it is set for expandable playlists.
	 */
	private boolean								needRefreshAction;
	/**
	 * True only when the activity is created without saved state; refreshList uses it to start
	 * track 0 once.
	 */
	boolean										firstLoad;
	/**
	 * Records that the spinner was requested before the refresh item existed, so that
	 * onCreateOptionsMenu can show it then.
	 */
	private boolean								refreshInProgress;
	/**
	 * The content view of dialog 2, inflated in onCreateDialog and read by onPrepareDialog and
	 * onSaveInstanceState.
	 */
	private View								trackInfoView;
	
	
	Playlist									currentPlaylist;
	
	/**
	 * The last text given to setTrackTitle; the receivers compare it with no_track to decide
	 * whether to blank the title.
	 */
	String					statusText;
	private ImageView		backgroundImage;
	
	/**
	 * Looked up again on each updateSeekBar call and nulled in onStop.
	 */
	SeekBar					seekBar;
	TextView				currentTimeView;
	private TextView		totalTimeView, trackTitleView;
	
	/**
	 * Together with serviceBindRequested, this keeps onStart from binding the player twice; onStop
	 * clears both after unbinding.
	 */
	boolean					serviceConnected = false;
	private boolean			serviceBindRequested = false;
	private boolean			paused;
	
	/**
	 * -1 means the theme is not yet resolved; onCreate fills it from MenuHelper.
	 */
	int						themeIndex = -1;
	/**
	 * Added to list positions to get playlist indexes, and subtracted again when scrolling to the
	 * current track.
	 */
	private int				listOffset;
	
	/**
	 * A stream URI that isNewTrack treats as already fetched, so dialog 3 skips the fetch for it;
	 * it is kept in the bundle under "LastBad7Html".
	 */
	volatile String			lastBadHtml;
	/**
	 * The AudioItem whose metadata is to be fetched.
	 */
	AudioItem				pendingItem;
	/**
	 * The task that gathers track metadata for the
	 * Track Info dialog.
	 */
	TrackInfoTask			pendingTask;
	/**
	 * Indicator driven by the player state; see
	 * startIndicator and stopIndicator.
	 */
	LoadingIndicator		progressIndicator = new LoadingIndicator(new ProgressListener(this));
	
	/**
	 * Created with the activity, so the runnables posted to it run on the thread that created the
	 * activity.
	 */
	private final Handler	handler = new Handler();
	/**
	 * The current display rotation as returned by
	 * Display.getRotation(). A value of -1 means that
	 * the rotation has not yet been set.
	 */
	private int				displayRotation = -1;
	
	/**
	 * Binds AudioService in onStart and playTrack; onStop unbinds it.
	 */
	private ServiceConnection	playerConnection = new PlayerConnection(this);
	
	/**
	 * bindCacheService uses this connection to bind AudioCacheService, and onStop uses it to
	 * unbind.
	 */
	private ServiceConnection	ringtoneConnection = new RingtoneConnection(this);
	
	/**
	 * Posted by updateSeekBar one second ahead while the player is playing.
	 */
	Runnable					positionUpdater = new PositionUpdater(this);
	
	
	// Accessors used by the receivers and callbacks in this package.
	static String formatTime(int time) {
		// The receivers format positions in the same way as updateSeekBar.
		return(TimeFormatter.format(time));
	}
	
	
	/**
	 * Returns the now-playing text for the given item: its title
	 * followed by any track, album and artist in parentheses, or
	 * its URI if it has no title, wrapped in the listening_to text.
	 */
	private String getNowPlayingText(AudioItem item) {
		String	nowPlayingText;
		
		if (item != null) {
			nowPlayingText = item.getTitle();
			
			if ((nowPlayingText == null)
					|| (nowPlayingText.length() == 0)) {
				// With no title the text falls back to the URI, or to "" when there is none; in
				// this branch the parenthesised details and the shared URI are not added.
				nowPlayingText = item.getUri();
				
				if ((nowPlayingText == null)
						|| (nowPlayingText.length() == 0))
					nowPlayingText = "";
				else
					nowPlayingText = item.getUri();
			} else {
				boolean	hasTitle, hasAlbum, hasArtist;
				String	track, album, artist;
				
				// track holds the item's year, so hasTitle is true when a year is present.
				track = item.getYear();
				album = item.getAlbum();
				artist = item.getArtist();
				
				hasTitle = (track != null) && (track.length() > 0);
				hasAlbum = (album != null) && (album.length() > 0);
				hasArtist = (artist != null) && (artist.length() > 0);
				
				// Is there any further track information to be added?
				if (hasTitle || hasAlbum || hasArtist) {
					nowPlayingText += " (";
					
					if (hasTitle) {
						nowPlayingText += track;
						
						if (hasAlbum) {
							nowPlayingText += ", " + album;
							
							if (hasArtist)
								nowPlayingText += ", " + artist;
						} else if (hasArtist)
							nowPlayingText += ", " + artist;
					} else if (hasAlbum) {
						nowPlayingText += album;
						
						if (hasArtist)
							nowPlayingText += ", " + artist;
					} else
						nowPlayingText += artist;
					
					nowPlayingText += ")";
				}
				
				// The URI is appended after a space only for items marked to share it.
				if (item.shouldShareUri()) {
					if (nowPlayingText.length() > 0)
						nowPlayingText += " ";
					nowPlayingText += item.getUri();
				}
			}
		} else
			nowPlayingText = "";
		
		// The text is always wrapped in the listening_to format, so a null item still yields the
		// wrapper around an empty string.
		nowPlayingText = getString(R.string.listening_to, nowPlayingText);
		
		return(nowPlayingText);
	}
	
	
	private void setAsRingtone(int page, int type) {
		// Checks run in order: storage mounted, a playlist, a valid item, not a live stream, and
		// for a ringtone a phone. Each failure shows its own toast.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Intent	i;
			
			if (currentPlaylist != null) {
				AudioItem	item = null;
				
				// An out-of-range page leaves item null, which gives the could-not-get-item toast.
				if (currentPlaylist.isValidIndex(page))
					item = currentPlaylist.getItem(page);
				if (item != null) {
					if (item.getType().isLiveStream())
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), 
								Toast.LENGTH_LONG).show();
					else if ((! isPhoneIdle())
							&& (type == RingtoneManager.TYPE_RINGTONE))
						Toast.makeText(this, 
								R.string.unable_to_set_ringtone_on_wifi, 
								Toast.LENGTH_LONG).show();
					else {
						// SetRingtoneService does the work; its RINGTONE_SET or ERROR broadcast
						// goes to SetRingtoneReceiver.
						i = new Intent(this, SetRingtoneService.class);
						i.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_ITEM", item);
						i.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.getFolder());
						i.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_TYPE", type);
						startService(i);
					}
				} else
					Toast.makeText(this, 
							R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this, 
						R.string.error_no_playlist, 
						Toast.LENGTH_LONG).show();
		} else
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), 
					Toast.LENGTH_LONG).show();
	}
	
	
	/**
	 * Called to cause the current playlist to be loaded.
	 * 
	 * @param durationMSecs the number of milliseconds old
	 * that a saved playlist can be and still be loaded
	 */
	private void loadPlaylist(long durationMSecs) {
		Intent	i;
		
		// The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which
		// PlaylistManagerReceiver turns into an expansion.
		i = new Intent("com.CyleRia.AghaniNansyAjram.Audio143090.PlaylistManager.action.LOAD", null, this, Audio143090_PlaylistManager.class);
		i.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143090_playlist.json");
		i.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS", durationMSecs);
		startService(i);
	}
	
	
	private void refreshList(ListView listView) {
		// A null list view makes this a no-op.
		if (listView != null) {
			// The adapter is created on the first call; later calls only swap its playlist.
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, currentPlaylist, R.layout.audio_list_row_audio143090));
			else {
				PlaylistAdapter	adapter = (PlaylistAdapter) getListAdapter();
				
				if (adapter != null)
					adapter.setPlaylist(currentPlaylist);
			}
			
			// Restores the first visible row and its pixel offset, which savePreferences stored.
			SharedPreferences	prefs = getPreferences(MODE_PRIVATE);
			
			if (prefs != null) {
				int	index = prefs.getInt("listIndex", 0);
				int	top = prefs.getInt("listTop", 0);
				
				getListView().setSelectionFromTop(index, top);
			}
			
			// On a fresh start track 0 plays when the player is idle, or active on another
			// playlist. firstLoad is cleared only once the service is bound, so a later refresh
			// may still start playback.
			if (firstLoad && (currentPlaylist != null) && (audioService != null)) {
				boolean	planned = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
				
				if (audioService.isIdle() || (audioService.isActive() && ! planned))
					playTrack(0);
				
				firstLoad = false;
			}
		}
	}
	
	
	static void refreshListView(Audio143090 audio, ListView listView) {
		audio.refreshList(listView);
	}
	
	
	static void fillTrackInfo(Audio143090 audio, AudioItem item, LoadedTrack info) {
		// The comparison is by identity, so only the shared LoadedTrack.empty() instance counts as
		// no data.
		if ((info != null) && (info != LoadedTrack.empty())) {
			String	lineSeparator = System.getProperty("line.separator");
			
			// A stream title goes under the item title after a blank line.
			if (info.getStreamTitle().length() > 0)
				audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getStreamTitle();
			else
				audio.trackInfoTitle = item.getTitle();
			
			// Builds five lines: online when the status is non-zero and offline otherwise, then
			// the current and unique listeners, the peak, the maximum and the bitrate.
			audio.trackInfoShoutcast = new StringBuilder()
					.append((info.getStatus() != 0)
							? audio.getString(R.string.metadata_status_online)
							: audio.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners())))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners())))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate())))
					.toString();
		} else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		
		// Artist, album and year are always blank for this data, so onPrepareDialog hides those
		// sections.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
	}
	
	
	/**
	 * Show the specified audio item information in the
	 * Track Info dialog.
	 * 
	 * @param item
	 * @param info
	 */
	private void showTrackMetadata(AudioItem item, LoadedTrack info) {
		// The pending task and item are cleared before the dialog update is posted, so no fetch is
		// still outstanding when it runs.
		pendingTask = null;
		pendingItem = null;
		
		if (handler != null)
			handler.post(new ShowTrackInfoRunnable3(this, item, info));
	}
	
	
	private void updateShuffleIndicator(PlaylistMode shuffleMode) {
		ImageView	shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		
		if (shuffleIndicator != null) {
			// Any mode other than SHUFFLE shows the off image.
			switch (shuffleMode) {
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				default:
					shuffleIndicator.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	
	private void setShuffleMode(PlaylistMode newMode, String message) {
		Playlist	plannedPlaylist;
		
		if (currentPlaylist != null) {
			// Shuffling the activity's playlist reorders it right away.
			currentPlaylist.setPlaylistMode(newMode);
			
			if (newMode == PlaylistMode.SHUFFLE)
				currentPlaylist.shuffle();
		}
		
		if (audioService != null)
			plannedPlaylist = audioService.getPlaylist();
		else
			plannedPlaylist = null;
		
		if (plannedPlaylist != null) {
			plannedPlaylist.setPlaylistMode(newMode);
			
			// The player's playlist is reshuffled only when there is no activity playlist or its
			// order differs; when both are the same object, one shuffle serves both.
			if (newMode == PlaylistMode.SHUFFLE) {
				if (currentPlaylist == null)
					plannedPlaylist.shuffle();
				else if (!plannedPlaylist.hasSameOrder(currentPlaylist))
					plannedPlaylist.shuffle();
			}
		}
		
		updateShuffleIndicator(newMode);
		
		// Kept under PLAYLIST_MODE; getPlaylistMode reads this key first, so it decides later
		// reads.
		SharedPreferences	prefs = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor	editor = prefs.edit();
			
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", newMode.name());
				editor.commit();
			}
		}
		
		if ((message != null) && (message.length() > 0))
			showToast(message);
	}
	
	
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView	repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		
		if (repeatIndicator != null) {
			switch (mode) {
				case OFF:
					repeatIndicator.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIndicator.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}
	
	
	private void setRepeatMode(RepeatMode mode, String message) {
		// The mode goes to both the player and the activity's playlist, because either may hold
		// the playlist in use.
		if (audioService != null)
			audioService.setRepeatMode(mode);
		
		if (currentPlaylist != null)
			currentPlaylist.setRepeatMode(mode);
		
		updateRepeatIndicator(mode);
		
		SharedPreferences	prefs = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor	editor = prefs.edit();
			
			if (editor != null) {
				// Kept under REPEAT_MODE, the key that getRepeatMode reads first.
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if ((message != null) && (message.length() > 0))
			showToast(message);
	}
	
	
	private void updatePlayPauseButtons(boolean isPlaying) {
		// The pause button shows only while this activity's playlist is the one playing; another
		// playlist's playback leaves the play button visible.
		isPlaying = isPlaying && isPlayingThisPlaylist();
	
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		
		if (playButton != null) {
			if (isPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		
		if (pauseButton != null) {
			if (isPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}
	
	
	static boolean isCached(Audio143090 audio, String uri) {
		// True only with a bound cache service, a non-empty URI and an existing file at the path
		// the service gives.
		return((audio.audioCacheService != null)
				&& (uri != null)
				&& (uri.length() > 0)
				&& new File(audio.audioCacheService.getFilePath(uri)).exists());
	}
	
	
	/**
	 * Returns true if the given string is non-null and differs
	 * from lastBadHtml.
	 * 
	 * @param html the string to compare the lastBadHtml field to
	 * @return true if the string is different from the lastBadHtml
	 * field and false otherwise
	 */
	private boolean isNewTrack(String html) {
		if (html == null)
			return(false);
		
		return(! html.equals(lastBadHtml));
	}
	
	
	private void playTrack(int page) {
		// The page is used both as the playlist index and as the adapter position, so the adapter
		// created by refreshList must already exist.
		if (currentPlaylist != null)
			currentPlaylist.setCurrentIndex(page);
		
		AudioItem	playItem = (AudioItem) getListAdapter().getItem(page);
		
		if ((playItem != null) && (audioService != null)) {
			// The player takes this playlist before the play intent, so TRACK_INDEX refers to it.
			audioService.setPlaylist(currentPlaylist);
			audioService.notifyPlaylistChanged();
			audioService.setResumeEnabled(false);
			
			Intent	serviceIntent = new Intent(audioService.getPlayAction(), null, 
						this, audioService.getClass());
			
			serviceIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", page);
			startService(serviceIntent);
			
			// Dropping the cached view makes updateSeekBar set the title from the service again,
			// because it sets the title only while trackTitleView is null.
			trackTitleView = null;
			
			// When the player is not connected yet, it is bound with the same intent and the seek
			// bar update waits.
			if (! serviceConnected) {
				serviceBindRequested = true;
				bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
			} else
				updateSeekBar();
		}
	}
	
	
	static void postTrackMetadata(Audio143090 audio, AudioItem item, LoadedTrack info) {
		audio.showTrackMetadata(item, info);
	}
	
	
	/**
	 * Hands the given playlist to the player, keeping the
	 * player's current track and state if the player is
	 * already using a playlist from the same source.
	 */
	static void syncPlayerPlaylist(Audio143090 audio, Playlist playlist) {
		if ((audio.audioService != null) && (playlist != null)) {
			// Copies the player's state into the playlist; the index is aligned as well, unless
			// the player already holds a playlist equal to currentPlaylist.
			Playlist	currentPlayerPlaylist = audio.audioService.getPlaylist();
			
			if (currentPlayerPlaylist != null) {
				Playlist.prepareComparison();
				
				// The comparison is with the activity's currentPlaylist, not with the parameter.
				if (! currentPlayerPlaylist.isEqualTo(audio.currentPlaylist)) {
					int	currentPlayerTrack;
					
					// A playlist from another source is not handed over, and the player keeps its
					// own.
					if (! currentPlayerPlaylist.isSamePlaylist(playlist))
						return;
					
					currentPlayerTrack = currentPlayerPlaylist.getCurrentIndex();
					
					// When the player's index is -1 or points at a different item than the one
					// playing, the playing item is searched in the new playlist, first as an item
					// and then by URI.
					if ((currentPlayerTrack == -1)
							|| (! AudioItem.isSame(currentPlayerPlaylist.getItem(currentPlayerTrack), 
											audio.audioService.getCurrentItem()))) {
						AudioItem	nowPlayingItem = audio.audioService.getCurrentItem();
						
						if (nowPlayingItem != null) {
							currentPlayerTrack = playlist.indexOf(nowPlayingItem);
							
							if (currentPlayerTrack == -1)
								currentPlayerTrack = playlist.indexOfUri(nowPlayingItem.getUri());
						} else
							currentPlayerTrack = -1;
					}
					
					// A -1 result leaves the new playlist's index as it was.
					if (playlist.isValidIndex(currentPlayerTrack))
						playlist.setCurrentIndex(currentPlayerTrack);
				}
				
				playlist.setPlayerState(audio.audioService.getState());
			}
			
			// This is also reached when the player had no playlist at all.
			audio.audioService.setPlaylist(playlist);
			audio.audioService.notifyPlaylistChanged();
		}
	}
	
	
	static void setPlayingButtons(Audio143090 audio, boolean isPlaying) {
		audio.updatePlayPauseButtons(isPlaying);
	}
	
	
	private void showToast(String message) {
		// Null or empty messages are ignored.
		if ((message != null) && (message.length() > 0)) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	
	static boolean checkNewTrack(Audio143090 audio, String html) {
		return(audio.isNewTrack(html));
	}
	
	
	/**
	 * Returns the display name for the given ringtone type, one
	 * of RingtoneManager.TYPE_*.
	 * 
	 * If the type value is invalid, then an exception is thrown.
	 * 
	 * @param type an integer representing the type of audio item to
	 * get a name for
	 * 
	 * @return a string representing the name of the given type
	 */
	private String getRingtoneTypeName(int type) {
		String	result;
		
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return(result);
	}
	
	
	private void setTotalTime(String totalTime) {
		// The view is found on first use, and nothing happens if the layout lacks it.
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(totalTime);
	}
	
	
	static int resetTrackInfoScroll(Audio143090 audio) {
		// Always returns 0.
		audio.trackInfoScrollY = 0;
		return(0);
	}
	
	
	final void setCurrentTime(String currentTime) {
		// The view is found on first use, and nothing happens if the layout lacks it.
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(currentTime);
	}
	
	
	static AudioItem clearPendingItem(Audio143090 audio) {
		audio.pendingItem = null;
		// Always returns null.
		return(null);
	}
	
	
	final void expandPlaylist() {
		Intent	i = new Intent("com.CyleRia.AghaniNansyAjram.Audio143090.PlaylistManager.action.EXPAND", null, 
				getApplicationContext(), Audio143090_PlaylistManager.class);
		// Builds a named playlist with the current modes but no tracks; the manager fills it from
		// the resource arrays in the intent.
		Playlist	p = new PlaylistBuilder(this)
								.setName("Audio143090/playlist_606234_499528_143090")
								.setLoadMode(PlaylistLoadMode.AUTOMATIC)
								.setPlaylistMode(getPlaylistMode())
								.setRepeatMode(getRepeatMode())
								.setActivityName(getClass().getName())
								.build();
		
		if (p != null) {
			// The manager's current playlist is set before the service starts;
			// PlaylistManagerReceiver later reads the result back through getCurrentPlaylist.
			Audio143090_PlaylistManager.setCurrentPlaylist(p);
			
			i.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio143090_track_files);
			i.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio143090_track_titles);
			i.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio143090_track_descriptions);
			i.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio143090_track_types);
			i.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143090_playlist.json");
			i.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);
			
			// The spinner stays until PLAYLIST_EXPANDED arrives, or ERROR with ERROR_EXPANDING.
			showProgress();
		} else {
			// If no playlist could be built, the list is refreshed with whatever currentPlaylist
			// already holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	
	/**
	 * Save the playlist track title to the statusText
	 * field and then display it in trackTitleView.
	 * 
	 * @param title 
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}
	
	
	static TrackInfoTask clearPendingTask(Audio143090 audio) {
		audio.pendingTask = null;
		// Always returns null.
		return(null);
	}
	
	
	final RepeatMode getRepeatMode() {
		SharedPreferences	prefs = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", MODE_PRIVATE);
		RepeatMode			mode = null;
		
		if (prefs != null)
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		if (mode == null) {
			if (currentPlaylist != null)
				mode = currentPlaylist.getRepeatMode();
			else if (audioService != null)
				mode = audioService.getRepeatMode();
			else
				mode = RepeatMode.OFF;
		}
		
		return(mode);
	}
	
	
	final PlaylistMode getPlaylistMode() {
		SharedPreferences	prefs = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", MODE_PRIVATE);
		PlaylistMode		mode = null;
		
		if (prefs != null)
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		if (mode == null) {
			if (currentPlaylist != null)
				mode = currentPlaylist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		
		return(mode);
	}
	
	
	private void savePreferences() {
		// Save the current list offset
		int	currentPlaylistOffset = getListView().getFirstVisiblePosition();
		View	firstPlaylistItemView = getListView().getChildAt(0);
		int	listTop;
		
		if (firstPlaylistItemView == null)
			listTop = 0;
		else
			listTop = firstPlaylistItemView.getTop();
		
		// These values go to the activity's own preferences, apart from the shared file that holds
		// the modes.
		SharedPreferences	prefs = getPreferences(MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor	editor = prefs.edit();
			
			if (editor != null) {
				editor.putInt("listIndex", currentPlaylistOffset);
				editor.putInt("listTop", listTop);
				if (currentPlaylist != null) {
					editor.putString("playerState", 
							currentPlaylist.getPlayerState().name());
					editor.putInt("currentTrack",
							currentPlaylist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	
	final boolean isPlayingThisPlaylist() {
		// True only when the player is bound, a playlist exists and the player's playlist comes
		// from the same source.
		return((audioService != null)
				&& (currentPlaylist != null) 
				&& (currentPlaylist.isSamePlaylist(audioService.getPlaylist())));
	}
	
	
	static void stopIndicator(Audio143090 audio) {
		// This does nothing until currentTimeView has been looked up; it shows the elapsed time
		// again as the indicator stops.
		if ((audio.progressIndicator != null) && (audio.currentTimeView != null)) {
			audio.progressIndicator.stop();
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	
	private boolean isPhoneIdle() {
		TelephonyManager	telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		// Returns false only when a TelephonyManager exists and reports PHONE_TYPE_NONE; without a
		// TelephonyManager it returns true.
		if (telephonyManager == null)
			return(true);
		else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
			return(true);
		else
			return(false);
	}
	
	
	/**
	 * Creates a share intent using one of the following
	 * strings: the player's now playing text (followed by
	 * the URI of a remote item), the now playing text of
	 * the playlist's current track, or "Listening to: "
	 * followed by the title of the app.
	 * 
	 * @return an intent with the action ACTION_SEND, the (plain
	 * text) mimetype and the EXTRA_TEXT extra set to the share
	 * string
	 */
	private Intent createShareIntent() {
		String	shareText = "", nowPlayingText;
		Intent	intent = null;
		
		if ((audioService != null) && audioService.isPrepared()) {
			nowPlayingText = audioService.getNowPlayingText();
			
			// The no_track placeholder counts as nothing playing.
			if ((nowPlayingText != null)
					&& (nowPlayingText.length() > 0)
					&& (! nowPlayingText.equals(getString(R.string.no_track))))
				shareText = getString(R.string.listening_to, nowPlayingText);
			else
				shareText = "";
			
			AudioItem	item = audioService.getCurrentItem();
			
			if ((item != null) && item.shouldShareUri()) {
				if (shareText.length() > 0)
					shareText += " ";
				
				shareText += item.getUri();
			}
		} else if (currentPlaylist != null) {
			int	currentTrack = currentPlaylist.getCurrentIndex();
			
			// With no current track (-1) the text stays empty, and the app title fallback below
			// applies.
			if (currentTrack != -1)
				shareText = getNowPlayingText(currentPlaylist.getCurrentItem());
		}
		
		if (shareText.length() == 0)
			shareText = getString(R.string.listening_to, 
					MenuHelper.getAppTitle(this, themeIndex));
		
		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		
		return(intent);
	}
	
	
	private void showProgress() {
		// With a refresh item the spinner shows at once. Otherwise the request is remembered, so
		// that onCreateOptionsMenu can show the spinner once the item exists.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else
			refreshInProgress = true;
	}
	
	
	static void resetSeekBar(Audio143090 audio) {
		// The seek bar is found if it was dropped in onStop; without one only the time text
		// resets.
		if (audio.seekBar == null)
			audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		
		if (audio.seekBar != null)
			audio.seekBar.setProgress(0);
		
		audio.setCurrentTime("0:00");
	}
	
	
	final void hideProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		// Clearing the flag keeps a later rebuilt menu from showing the spinner again.
		refreshInProgress = false;
	}
	
	
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The seek bar is enabled only while the player is on this playlist; otherwise it is
			// disabled and its listener is left as it was.
			if ((audioService != null) && isPlayingThisPlaylist()) {
				int	position;
				
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					// The maximum is the track duration, in the same units as getPosition, so
					// progress maps directly.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					
					position = audioService.getPosition();
					// -1 means the position is unknown, which shows as 0:00; the duration below
					// works the same way.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					
					position = audioService.getDuration();
					if (position != -1)
						setTotalTime(TimeFormatter.format(position));
					else
						setTotalTime("0:00");
					
					// While the player plays, positionUpdater is scheduled one second ahead.
					if (audioService.isPlaying()) 
						seekBar.postDelayed(positionUpdater, 1000L);
				} else
					seekBar.setProgress(0);
				
				// A new listener is attached on every call.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener8(this));
				
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	
	final void savePlaylist() {
		Intent	i;
		
		i = new Intent("com.CyleRia.AghaniNansyAjram.Audio143090.PlaylistManager.action.SAVE", null, this, 
						Audio143090_PlaylistManager.class);
		i.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143090_playlist.json");
		// The manager saves its current playlist, so this activity's playlist is put there first;
		// the PLAYLIST_SAVED reply is ignored.
		Audio143090_PlaylistManager.setCurrentPlaylist(currentPlaylist);
		startService(i);
	}
	
	
	static void startIndicator(Audio143090 audio) {
		if (audio.progressIndicator != null)
			audio.progressIndicator.start();
	}
	
	
	static void updateIndicators(Audio143090 audio) {
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}
	
	
	static void playFirstTrack(Audio143090 audio) {
		audio.playTrack(0);
	}
	
	
	static boolean clearFirstLoad(Audio143090 audio) {
		audio.firstLoad = false;
		return(false);
	}
	
	
	static AudioCacheService clearTrackRequest(Audio143090 audio) {
		audio.audioCacheService = null;
		return(null);
	}
	
	
	/**
	 * The last step of connecting to the audio service: binds the cache service, registers its
	 * receiver, and starts the task that brings the items' cache states in line with the player.
	 */
	static void bindCacheService(Audio143090 audio) {
		// The cache service is bound only when it is not already bound.
		if (! audio.serviceBound)
			audio.bindService(new Intent(audio, AudioCacheService.class), audio.ringtoneConnection,
					Context.BIND_AUTO_CREATE);
		
		if (audio.cacheReceiver == null) {
			IntentFilter	filter = new IntentFilter();
			
			// Nine actions, each with the AudioCache broadcast prefix.
			for (String action : new String[] {"CANCELLED", "ERROR", "SAVED", "LOADED", "STATUS_CHANGE",
					"DELETED", "DOWNLOADED", "DOWNLOADING", "ALREADY_IN_CACHE"})
				filter.addAction("com.CyleRia.AghaniNansyAjram.AudioCache.broadcast." + action);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// The receiver has no constructor argument, so the activity is set on it afterwards.
			audio.cacheReceiver = new Audio143090$AudioCacheServiceReceiver();
			audio.cacheReceiver.audio = audio;
			audio.registerReceiver(audio.cacheReceiver, filter);
		}
		
		// Any running info task is cancelled before a new one starts.
		if (audio.infoTask != null)
			audio.infoTask.cancel(true);
		audio.infoTask = new InfoLoadTask();
		audio.infoTask.audio = audio;
		audio.infoTask.execute();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, 
									int resultCode, 
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		
		super.onBackPressed();
	}
	
	
	/**
	 * Handles clicks on the player controls and the
	 * shuffle and repeat indicators.
	 * 
	 * @param v the view that was clicked
	 */
	@Override
	public void onClick(View v) {
		if (v == null)
			return;
		
		switch (v.getId()) {
			case R.id.play:
				// The playlist is handed over again and its current index played, or index 0 when
				// there is no playlist.
				if (audioService != null) {
					audioService.setPlaylist(currentPlaylist);
					audioService.notifyPlaylistChanged();
					
					Intent	i = new Intent(audioService.getPlayAction(), null, 
								this, audioService.getClass());
					
					i.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", (currentPlaylist != null) ? currentPlaylist.getCurrentIndex() : 0);
					i.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
					startService(i);
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					Intent	i = new Intent(audioService.getPauseAction(), null, 
								this, audioService.getClass());
					
					startService(i);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent	i = new Intent(audioService.getStopAction(), null, 
								this, audioService.getClass());
					
					startService(i);
				}
				break;
			case R.id.prev:
				// When the player is not on this playlist, only the activity's playlist cursor
				// moves and the list redraws; nothing plays. Next below works the same way.
				if (isPlayingThisPlaylist()) {
					Intent	i = new Intent(audioService.getPreviousAction(), null, 
								this, audioService.getClass());
					
					startService(i);
				} else if (currentPlaylist != null) {
					BaseAdapter	adapter;
					
					currentPlaylist.previous();
					adapter  = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				break;
			case R.id.next:
				if (isPlayingThisPlaylist()) {
					Intent	i = new Intent(audioService.getNextAction(), null, 
								this, audioService.getClass());
					
					startService(i);
				} else if (currentPlaylist != null) {
					BaseAdapter	adapter;
					
					currentPlaylist.next(AdvanceReason.MANUAL);
					adapter  = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				break;
			case R.id.indicator_shuffle_box:
				// Any mode other than SEQUENTIAL counts as shuffle and switches to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				break;
			case R.id.indicator_repeat_box:
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast at each
				// step.
				switch (getRepeatMode()) {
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
				break;
		}
	}
	
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is the list position that onCreateContextMenu passed to menu.add, and the
		// group id chooses the action.
		int	page = item.getItemId();
		
		if (page != -1) {
			// The same offset as in onCreateContextMenu, turning the list position into a playlist
			// index.
			page += listOffset;
			
			switch (item.getGroupId()) {
				case 1:	// ringtone
					if (ringtoneEnabled)
						setAsRingtone(page, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:	// notification sound
					if (notificationEnabled)
						setAsRingtone(page, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:	// alarm sound
					if (alarmEnabled)
						setAsRingtone(page, RingtoneManager.TYPE_ALARM);
					break;
				case 4:	// share
					if (shareEnabled) {
						AudioItem	selectedItem = null;
						String		message = "";
						String		nowPlayingText;
						Intent		i = null;
						
						if (currentPlaylist != null) {
							selectedItem = currentPlaylist.getItem(page);
							
							if (selectedItem != null) {
								nowPlayingText = getNowPlayingText(selectedItem);
								
								if (nowPlayingText.length() > 0)
									message = nowPlayingText;
								else
									message = getString(R.string.listening_to, 
											MenuHelper.getAppTitle(this, themeIndex));
								
								i = new Intent(Intent.ACTION_SEND);
								i.setType("text/plain");
								i.putExtra(Intent.EXTRA_TEXT, message);
							} else
								Toast.makeText(this, 
										R.string.error_could_not_get_selected_item, 
										Toast.LENGTH_LONG).show();
						} else
							Toast.makeText(this, 
									R.string.error_no_playlist, 
									Toast.LENGTH_LONG).show();
						if (i != null)
							startActivity(i);
					}
					break;
				// Both branches do the same thing: onPrepareDialog for dialog 3 starts the fetch
				// for pendingItem.
				case 6: {	// track info
					AudioItem	audioItem = null;
					
					if (currentPlaylist != null)
						audioItem = currentPlaylist.getItem(page);
					else
						audioItem = null;
					if (audioItem != null) {
						if (audioItem.getType().isLiveStream()) {
							pendingItem = audioItem;
							showDialog(3);
						} else {
							pendingItem = audioItem;
							showDialog(3);
						}
					}
					} break;
				case 11: {	// download and play
					AudioItem	audioItem;
					
					if (currentPlaylist != null) {
						audioItem = currentPlaylist.getItem(page);
						
						// Null, uncacheable and live-stream items are skipped silently.
						if ((audioItem == null)
								|| (! audioItem.isCacheable())
								|| (audioItem.getType().isLiveStream()))
							;
						else if (audioCacheService != null)
							audioCacheService.download(audioItem.getUri(), false, true);
						else {
							Intent	i;
							
							i = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD", 
									null, getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", audioItem.getUri());
							i.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", true);
							startService(i);
						}
					}
					} break;
				case 12: {	// download without playing
					AudioItem	audioItem;
					
					if (currentPlaylist != null) {
						audioItem = currentPlaylist.getItem(page);
						
						if ((audioItem == null)
								|| (! audioItem.isCacheable())
								|| (audioItem.getType().isLiveStream()))
							;
						else if (audioCacheService != null)
							audioCacheService.download(audioItem.getUri(), false, false);
						else {
							Intent	i;
							
							i = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD", 
									null, getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", audioItem.getUri());
							i.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", false);
							startService(i);
						}
					}
					} break;
				case 13: {	// clear
					AudioItem	audioItem;
					
					// Cancelling a download happens only with a bound cache service; there is no
					// intent fallback.
					if ((currentPlaylist != null) && (audioCacheService != null)) {
						audioItem = currentPlaylist.getItem(page);
						
						if (audioItem != null)
							audioCacheService.cancelDownload(audioItem.getUri());
					}
					} break;
				case 19: {	// delete
					AudioItem	audioItem;
					
					if (currentPlaylist != null) {
						audioItem = currentPlaylist.getItem(page);
						
						if (audioItem != null) {
							if (audioCacheService != null)
								audioCacheService.deleteCachedFile(audioItem.getUri());
							else {
								Intent	i;
								
								i = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DELETE", 
										null, getApplicationContext(), AudioCacheService.class);
								i.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", audioItem.getUri());
								startService(i);
							}
						}
					}
					} break;
				case 14:	// play this
					playTrack(page);
					break;
				case 15:	// play
					playTrack(page);
					break;
				// Pause and stop act only when the chosen row is the current track of this
				// playlist on the player.
				case 16:	// pause
					if ((audioService != null)
							&& (currentPlaylist != null)) {
						if ((currentPlaylist.isSamePlaylist(audioService.getPlaylist())
								&& currentPlaylist.isCurrentIndex(page))) {
							audioService.notifyPlaylistChanged();
							audioService.setResumeEnabled(false);
							startService(new Intent(audioService.getPauseAction(), null, 
									this, audioService.getClass()));
						}
					}
					break;
				case 17:	// stop
					if ((audioService != null)
							&& (currentPlaylist != null)) {
						if ((currentPlaylist.isSamePlaylist(audioService.getPlaylist())
								&& currentPlaylist.isCurrentIndex(page))) {
							audioService.notifyPlaylistChanged();
							audioService.setResumeEnabled(false);
							startService(new Intent(audioService.getStopAction(), null, 
									this, audioService.getClass()));
						}
					}
					break;
				case 18:	// purge
					if ((audioService != null)
							&& (currentPlaylist != null)) {
						boolean	purged;
						
						// On the player's current track this seeks to 0 and resets the cached
						// progress; on other rows it only resets the progress. Either way the list
						// redraws.
						if (currentPlaylist.isSamePlaylist(audioService.getPlaylist())
								&& currentPlaylist.isCurrentIndex(page)) {
							audioService.notifyPlaylistChanged();
							audioService.setResumeEnabled(false);
							audioService.seekTo(0);
							if (audioCacheService != null)
								audioCacheService.setProgress(currentPlaylist.getUri(page), 0);
							purged = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(currentPlaylist.getUri(page), 0);
							purged = true;
						} else
							purged = false;
						
						if (purged) {
							BaseAdapter	adapter;
							
							adapter  = (BaseAdapter) getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
				default:
					return(super.onContextItemSelected(item));
			}
			// Every listed group returns true, even when its enable flag skipped the action.
			return(true);
		}
		
		return(super.onContextItemSelected(item));
	}
	
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.audio_list);
		
		ViewStub	controlStub = (ViewStub) findViewById(R.id.music_controls);
		
		if (controlStub != null) {
			// The controls layout is inflated into the stub; View.NO_ID keeps the stub's id off
			// the inflated view.
			controlStub.setLayoutResource(R.layout.music_controls);
			controlStub.setInflatedId(View.NO_ID);

			View	controlView = controlStub.inflate();

			if (controlView == null)
				controlStub.setVisibility(View.GONE);
			else {
				TextView	controlTitle;
				
				controlTitle = (TextView) controlView.findViewById(R.id.track_title);

				if (controlTitle != null) {
					try {
						// If the color cannot be parsed, the title keeps its default color.
						controlTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					}  catch (IllegalArgumentException e) {
					}
				}
			}
		}
		
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		
		ImageButton	button;
		View		indicatorBox;
		
		button = (ImageButton) findViewById(R.id.prev);
		if (button != null)
			button.setOnClickListener(this);
		button = (ImageButton) findViewById(R.id.next);
		if (button != null)
			button.setOnClickListener(this);
		indicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorBox != null)
			indicatorBox.setOnClickListener(this);
		indicatorBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorBox != null)
			indicatorBox.setOnClickListener(this);
	
		if (themeIndex == -1)
			themeIndex = MenuHelper.getThemeId(this);
		
		ActionBar	actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, helperFactory.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, actionBar, themeIndex);
		}
		
		ListView	listView = getListView();

		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
			ImageLoader.setImage(backgroundImage, getResources(), 
					R.drawable.audio143090_background_image);
		
		boolean	failedToGetTrackData = false;
		
		if (icicle != null) {
			showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
			lastBadHtml = icicle.getString("LastBad7Html");
			pendingItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
			// A fetch still pending at save time counts as failed data, which forces a fresh
			// playlist load below.
			if (pendingItem != null)
				failedToGetTrackData = true;
			else
				failedToGetTrackData = showingTrackInfo;
			trackInfoTitle = icicle.getString("TrackInfoTitle");
			trackInfoAlbum = icicle.getString("TrackInfoAlbum");
			trackInfoArtist = icicle.getString("TrackInfoArtist");
			trackInfoYear = icicle.getString("TrackInfoYear");
			trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
			trackInfoDescription = icicle.getString("TrackInfoDescription");
			trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
			statusText = icicle.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			refreshInProgress = icicle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = icicle.getBoolean("NeedRefreshAction");
			
			playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
		}
		// True only on a fresh start, so autoplay does not repeat after recreation.
		firstLoad = (icicle == null);
		if (! Audio143090_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Audio143090_track_types, 
					R.array.Audio143090_track_files);
			
			if (playlistExpandable) {
				needRefreshAction = true;
				// A max age of 0 makes any saved copy too old when track info was showing or
				// pending; otherwise copies up to 24 hours old are used.
				loadPlaylist((showingTrackInfo || failedToGetTrackData) ? 0 : SECONDS_24_HOURS * 1000);
			} else {
				// Tracks that need no expansion are built straight from the resource arrays, with
				// no service round-trip.
				currentPlaylist = new PlaylistBuilder(this)
											.setName("Audio143090/playlist_606234_499528_143090")
											.setTracks(this,
													R.array.Audio143090_track_files,
													R.array.Audio143090_track_titles,
													R.array.Audio143090_track_descriptions,
													R.array.Audio143090_track_types)
											.setLoadMode(PlaylistLoadMode.AUTOMATIC)
											.setPlaylistMode(getPlaylistMode())
											.setRepeatMode(getRepeatMode())
											.setActivityName(getClass().getName())
											.build();
				refreshList(listView);
			}
		} else {
			// While the manager is loading, expandability is recomputed only on a fresh start;
			// after recreation the bundle value stands.
			if (icicle == null)
				needRefreshAction = playlistExpandable = Playlist.isExpandable(
						this, 
						R.array.Audio143090_track_types, 
						R.array.Audio143090_track_files);
			// If an expansion is already running, the spinner is shown again.
			if (Audio143090_PlaylistManager.isExpanding(this))
				showProgress();
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);
		
		Display	display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		
		if (display != null)
			displayRotation  = display.getRotation();
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, 
									View v, 
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo	info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Menu item ids carry the list position, and onContextItemSelected adds listOffset again.
		int						page = info.position;
		AudioItem				selected = null;
		
		page += listOffset;
		// An invalid index adds nothing, so the menu is empty.
		if ((currentPlaylist != null)
				&& currentPlaylist.isValidIndex(page)) {
			selected = currentPlaylist.getItem(page);
			
			if (selected != null) {
				menu.setHeaderTitle(selected.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			// The ringtone entry appears only when isPhoneIdle is true.
			if (ringtoneEnabled && isPhoneIdle())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			// The cache entries that onContextItemSelected handles, for the items it may cache.
			if ((selected != null) && selected.isCacheable() && ! selected.getType().isLiveStream()) {
				menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
				menu.add(12, info.position, 0, R.string.audio_context_menu_download);
				menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
				menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
				menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
			}
		}
	}
	
	
	@Override
	protected Dialog onCreateDialog(int dialog) {
		switch (dialog) {
			case 0:	// about
				return(AboutDialogBuilder.createAboutDialog(this));
			case 3: {	// progress while getting track info
				ProgressDialog	progressDialog = new ProgressDialog(this);
				
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// This listener handles the user cancelling the progress dialog for the track info
				// fetch.
				progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener(this));
				
				return(progressDialog);
				}
			case 2:	// track info
				// The view is kept so that onPrepareDialog can fill it and onSaveInstanceState can
				// read its scroll.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				
				return(new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new TrackInfoOkListener2(this))
					.setOnCancelListener(new TrackInfoCancelListener2(this))
					.create());
		}
		
		return(super.onCreateDialog(dialog));
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater	inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled) {
			MenuItem			shareItem = menu.findItem(R.id.share);
			
			if (shareItem != null) {
				ShareActionProvider	provider =  (ShareActionProvider) shareItem.getActionProvider();
				
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					// The share text is built when the menu is created, so it shows the state at
					// that moment.
					provider.setShareIntent(createShareIntent());
				}
			}
		} else
			menu.removeItem(R.id.share);
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only when needed, and a spinner requested earlier is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress)
				showProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
			
		return(super.onCreateOptionsMenu(menu));
	}
	
	
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		
		// Cancels the pending metadata fetch and drops the references to the player and the
		// background image.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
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
	protected void onListItemClick(ListView listView, 
								   View v, 
								   int position, 
								   long id) {
		int	page = position + listOffset;
		
		// Negative results are ignored.
		if (page >= 0)
			playTrack(page);
		
		super.onListItemClick(listView, v, position, id);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean	handled = false;
		
		switch (item.getItemId()) {
			case R.id.goto_current_track:
				if (isPlayingThisPlaylist() && audioService.isActive())
					getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - listOffset);
				else
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.repeat_mode_off:
				// The repeat items count as handled only with a playlist; otherwise they pass on
				// to MenuHelper and super.
				if (currentPlaylist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (currentPlaylist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (currentPlaylist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.shuffle_mode_off:
				// The shuffle items leave handled false, so MenuHelper and super still see them.
				setShuffleMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first, so refreshList can restore it after the
				// expansion.
				savePreferences();
				expandPlaylist();
				handled = true;
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent	i = new Intent(audioService.getStopAction(), null, 
							this, audioService.getClass());
					
					startService(i);
				}
				handled = true;
				break;
		}
		
		return((handled) 
				|| MenuHelper.handleOptionsItem(this, item) 
				|| super.onOptionsItemSelected(item));
	}
	
	
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		
		// The list position and the playlist state are saved each time the activity pauses.
		savePreferences();
		
		paused = false;
	}
	
	
	@Override
	protected void onPrepareDialog(int dialog, Dialog dialogView) {
		super.onPrepareDialog(dialog, dialogView);
		
		if (dialog == 2) {
			// Nothing is filled unless the dialog is meant to show and its view exists.
			if ((! showingTrackInfo) || (trackInfoView ==  null))
				;
			else {
				TextView	textView;
				View		heading, line;

				textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					// An empty title shows the track_has_no_title text instead.
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
						textView.setText(trackInfoTitle);
					else
						textView.setText(getString(R.string.track_has_no_title));
				}

				heading = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// Each section shows its heading, line and text when the value is non-empty, and
				// hides all three otherwise.
				if ((trackInfoArtist != null)
						&& (trackInfoArtist.length() > 0)) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null)
						&& (trackInfoAlbum.length() > 0)) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null)
						&& (trackInfoYear.length() > 0)) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null)
						&& (trackInfoShoutcast.length() > 0)) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null)
						&& (trackInfoDescription.length() > 0)) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						ScrollView	scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						
						if (scrollView != null)
							scrollView.post(new ScrollRestoreRunnable(this, scrollView));
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
			}
		} else if (dialog == 3) {
			AudioItem	audioItem = pendingItem;
			
			if (audioItem != null) {
				if (audioItem.getType().isLiveStream()) {
					// A live stream is fetched only when its URI differs from lastBadHtml;
					// otherwise empty metadata is shown at once.
					if (isNewTrack(audioItem.getUri())) {
						pendingItem = audioItem;
						
						StreamInfoCallback	callback = new StreamInfoCallback(this, audioItem);
						StreamMetadataTask	task = new StreamMetadataTask(callback);
						
						pendingTask = task;
						task.execute(new String[] {audioItem.getUri()});
					} else
						showTrackMetadata(audioItem, LoadedTrack.empty());
				} else {
					pendingItem = audioItem;
					
					FileInfoCallback	callback = new FileInfoCallback(this, audioItem);
					
					if (audioItem.isAsset()) {
						RemoteTrackInfoTask	task = new RemoteTrackInfoTask(callback);
						
						pendingTask = task;
						
						try {
							// Asset paths get the playlist folder as a prefix when there is one;
							// for example, folder "audio" and URI "a.mp3" give "audio/a.mp3".
							String	path = audioItem.getUri(),
									folder = currentPlaylist != null ? currentPlaylist.getFolder() : null;

							if ((folder != null)
									&& (! "".equals(folder)))
								path = folder + "/" + path;

							task.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
						} catch (IOException ioe) {
							// If the asset cannot be opened, the pending state is cleared and an
							// error runnable is posted instead of the result.
							ioe.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (handler != null)
								handler.post(new TrackInfoErrorRunnable9(this, audioItem));
						}
					} else {
						RemoteTrackInfoTask	task = new RemoteTrackInfoTask(callback);
						
						pendingTask = task;
						task.execute(new String[] {audioItem.getUri()});
					}
				}
			} else if (handler != null)
				handler.post(new NoTrackInfoRunnable(this));
		}
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem		setShuffle = menu.findItem(R.id.shuffle_mode);
		
		if (setShuffle != null) {
			SubMenu	submenu = setShuffle.getSubMenu();
			
			if (submenu != null) {
				PlaylistMode	shuffleMode = getPlaylistMode();
				// Checks the submenu item that matches the stored mode; any mode other than
				// SEQUENTIAL checks the on item.
				int			itemID = (shuffleMode == PlaylistMode.SEQUENTIAL)
										? R.id.shuffle_mode_off
										: R.id.shuffle_mode_on;
				MenuItem	item = submenu.findItem(itemID);
				
				if (item != null)
					item.setChecked(true);
			}
		}
		
		MenuItem	setRepeat = menu.findItem(R.id.repeat_mode);
		
		if (setRepeat != null) {
			SubMenu	submenu = setRepeat.getSubMenu();
			
			if (submenu != null) {
				RepeatMode	repeatMode = getRepeatMode();
				int			itemID;
				
				// Any repeat mode not listed checks the off item.
				switch (repeatMode) {
					case OFF:
						itemID = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						itemID = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						itemID = R.id.repeat_mode_all;
						break;
					default:
						itemID = R.id.repeat_mode_off;
						break;
				}
				MenuItem	item = submenu.findItem(itemID);
				
				if (item != null)
					item.setChecked(true);
			}
		}
		
		return(super.onPrepareOptionsMenu(menu));
	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			// After a restart the manager's status decides: EXPANDED expands again, SAVED reloads
			// with the 24-hour limit, and any other status does nothing.
			PlaylistStatus	status = Audio143090_PlaylistManager.readStatus(this);
		
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(SECONDS_24_HOURS * 1000);
		}
	}
	
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		
		listState = state.getParcelable("listState");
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
		paused = true;
		return(super.onRetainNonConfigurationInstance());
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		
		// The list state goes into both the field and the bundle.
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);
		// The item is stored only when present, so a null on restore means no fetch was pending.
		if (pendingItem != null)
			state.putParcelable("GettingTrackInfo", pendingItem);
		state.putString("LastBad7Html", lastBadHtml);
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll is captured only while the dialog shows; otherwise the key is left out and
		// onCreate reads 0.
		if (showingTrackInfo && (trackInfoView != null)) {
			View	scrollView = trackInfoView.findViewById(R.id.scrollview);
			
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		
		state.putBoolean("StartProgressWhenActionReady", refreshInProgress); 
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		state.putString("StatusText", statusText);
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityLifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), themeIndex);
		playerType = PodcastPreferences.getPlayerType(this);
		
		// The player is bound only when it is neither connected nor already requested.
		if (! (serviceConnected || serviceBindRequested)) {
			serviceBindRequested = true;
				
			Intent	serviceIntent = new Intent("com.CyleRia.AghaniNansyAjram.audio.action.START", null,
						this, AudioService.class);
				
			serviceIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter	audioServiceFilter;

			// Registers the player broadcasts that Audio143090$AudioServiceReceiver handles.
			audioServiceFilter = new IntentFilter("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio143090$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, audioServiceFilter);
		}

		if (setRingtoneReceiver == null) {
			IntentFilter	setRingtoneFilter;

			setRingtoneFilter = new IntentFilter("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio143090$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, setRingtoneFilter);
		}

		if (playlistManagerReceiver == null) {
			IntentFilter	playlistManagerFilter;

			// Registers the manager broadcasts that Audio143090$PlaylistManagerReceiver handles.
			playlistManagerFilter = new IntentFilter("com.CyleRia.AghaniNansyAjram.Audio143090.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction("com.CyleRia.AghaniNansyAjram.Audio143090.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction("com.CyleRia.AghaniNansyAjram.Audio143090.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction("com.CyleRia.AghaniNansyAjram.Audio143090.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("com.CyleRia.AghaniNansyAjram.Audio143090.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio143090$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, playlistManagerFilter);
		}
		
		// Brings the controls up to date with the player as the activity becomes visible.
		updateSeekBar();
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable) {
			// An expandable playlist is saved unless the manager is already saving.
			if (! Audio143090_PlaylistManager.isSaving(this))
				savePlaylist();
		}
		
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		// After unbinding, both flags are cleared, so the next onStart binds again.
		if (serviceConnected) {
			unbindService(playerConnection);
			serviceConnected = false;
			serviceBindRequested = false;
		}
		// bindCacheService bound the cache service and registered its receiver.
		if (serviceBound) {
			unbindService(ringtoneConnection);
			serviceBound = false;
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
		
		// Cached views are dropped so they are looked up again, and any spinner is cleared.
		trackTitleView = null;
		seekBar = null;
		hideProgress();
		
		ActivityLifecycleHelper.onStop(this);
	}
	
	
	@Override
	protected void onUserLeaveHint() {
	}
	
}
