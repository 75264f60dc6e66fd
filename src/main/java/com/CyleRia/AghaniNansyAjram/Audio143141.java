/*
 * Shows one playlist in a list and drives a bound AudioService: the buttons, list clicks and
 * context menu send start-service intents whose actions come from the service, while receivers
 * feed service and playlist manager broadcasts back into the seek bar, title and buttons. The
 * playlist is either built directly from resource arrays or, when expandable, loaded or expanded
 * by the playlist manager service, which returns it through a static slot and a broadcast. Shuffle
 * and repeat modes live in shared preferences and are copied into both the local playlist and the
 * service's playlist. onStart binds the player and registers receivers, onStop saves, unbinds and
 * unregisters, and the cache service is bound once the player connection finishes. Track info is
 * fetched by background tasks behind a progress dialog, and the info dialog's texts survive
 * recreation through the saved state bundle.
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

/**
 * Activity listing one built-in or expanded playlist, with transport controls that drive a bound
 * AudioService and per-track context actions.
 */
public class Audio143141 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Never reassigned in this class, so it stays true; returned by getCurrentIndex and refreshUi.
	 */
	private static boolean enabled = true;
	/**
	 * Shared by all instances; onCreate asks it whether the home icon acts as up for this list
	 * screen.
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();

	private Audio143141$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * The cache refresh task from bindCacheService; a new run cancels the old one, and onStop
	 * cancels it too.
	 */
	private AltCacheRefreshTask metadataTask;

	/**
	 * The track info dialog's content, inflated in onCreateDialog; onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;

	/**
	 * The info dialog's scroll offset, kept across recreation and set to 0 by
	 * prepareTrackInfoDialog for a new dialog.
	 */
	int trackInfoScrollY;
	/**
	 * Texts of the info dialog sections; onPrepareDialog hides any section whose text is null or
	 * empty, and all of them are saved in instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoStream;

	/**
	 * The item whose info is being fetched; non-null means a lookup is pending, which
	 * onSaveInstanceState records so onCreate forces a fresh playlist load.
	 */
	AudioItem trackInfoItem;

	/**
	 * The running info lookup; onDestroy cancels it, and postTrackInfo clears it when results
	 * arrive.
	 */
	TrackInfoTask infoLoadTask;

	/**
	 * The live stream URL whose lookup last failed, kept across recreation; volatile makes a write
	 * from any thread visible to the main thread's isNewBadHtml check.
	 */
	volatile String lastErrorUrl;

	/**
	 * True when the playlist goes through the manager service; it decides whether onStop saves and
	 * onRestart reloads.
	 */
	private boolean playlistExpandable;
	/**
	 * Set only in onCreate for a fresh start, and cleared by refreshList after its one autoplay
	 * check or by restoreSeekPosition.
	 */
	boolean initialLoad;
	private boolean configChanging;

	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
	 */
	private Parcelable listState;

	/**
	 * The refresh action item; null until the options menu is built, and stays null when the
	 * playlist is not expandable.
	 */
	private MenuItem refreshMenuItem;
	private boolean refreshInProgress;
	/**
	 * Whether the options menu keeps the refresh item; set for expandable playlists and kept
	 * across recreation.
	 */
	private boolean refreshNeeded;

	/**
	 * True while the info dialog is showing; it makes onCreate load with age 0 and lets
	 * onSaveInstanceState read the dialog's scroll offset.
	 */
	boolean showingTrackInfo;

	/**
	 * Added to a row position to get a playlist index; never assigned in this class, so it stays 0
	 * and rows equal indexes.
	 */
	private int listOffset;

	/**
	 * The playlist on screen; may be null until a load or expand completes, and the manager
	 * receiver replaces it when one does.
	 */
	Playlist playlist;

	PendingTask pendingTask;

	/**
	 * Found lazily; onStop drops it and updatePlayerState looks it up again each time.
	 */
	SeekBar seekBar;
	/**
	 * The current time text; stopBlinking makes it visible again, and setCurrentTime writes into
	 * it.
	 */
	TextView blinkView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * The last text passed to setTrackTitle; the receivers compare it with the "no track" string,
	 * and it is saved in instance state.
	 */
	String statusText;

	/**
	 * The bound player service; null before the connection arrives and after onDestroy, so callers
	 * check it first.
	 */
	AudioService audioService;

	private Audio143141$AudioServiceReceiver audioServiceReceiver;

	/**
	 * onStop unbinds cacheConnection only while this is true, then clears it.
	 */
	boolean cacheServiceBound;
	/**
	 * The bound cache service; null when unbound, in which case the cache actions send
	 * start-service intents instead.
	 */
	AudioCacheService audioCacheService;

	private Audio143141$SetRingtoneReceiver ringtoneReceiver;
	private Audio143141$AudioCacheServiceReceiver cacheReceiver;

	/**
	 * Theme id from MenuHelper, resolved once in onCreate and passed to the action bar and share
	 * fallback; -1 means not yet resolved.
	 */
	int defaultPlaylistIndex = -1;

	private PlayerType playbackType = PlayerType.STREAM;
	private Toast toast = null;

	/**
	 * True once the player connection is made; onStop unbinds only then and resets both flags.
	 */
	boolean serviceConnected = false;
	/**
	 * Marks a bind call already in flight, so onStart and playTrack do not bind twice.
	 */
	private boolean serviceBinding = false;

	/**
	 * Gates for the context menu actions; each is checked when the menu is built and again when a
	 * choice is handled.
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring its provider.
	 */
	private boolean shareActionEnabled = true;
	boolean blinkOn = false;

	/**
	 * Created while the activity is built, on the main thread, so runnables posted to it can touch
	 * views.
	 */
	private final Handler handler = new Handler();

	private int displayRotation = -1;

	private ServiceConnection playerConnection =
		new PlayerServiceConnection6(this);

	private ServiceConnection cacheConnection =
		new CacheServiceConnection8(this);

	/**
	 * Blinks the current time while paused; startBlinking starts it and stopBlinking stops it.
	 */
	LoadingIndicator timeUpdater =
		new LoadingIndicator(new DisplayBlinkRunnable(this));

	/**
	 * Posted by updatePlayerState one second later while the service plays.
	 */
	Runnable seekUpdateRunnable = new ProgressUpdateRunnable5(this);

	/**
	 * Builds the share text for a track: title, then "(artist, album, genre)" using only the
	 * non-empty parts, then the URI when the item shows it. With no title the URI stands alone and
	 * the bracketed part is skipped. A null item still yields the "listening to" string with an
	 * empty argument.
	 */
	private String buildTrackLabel(AudioItem item) {
		String s = "";
		if (item != null) {
			s = item.getTitle();
			if (s == null || s.length() <= 0) {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0)
					s = item.getUri();
				else
					s = "";
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String genre = item.getGenre();
				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveAlbum  = (album  != null && album .length() > 0);
				boolean haveGenre  = (genre  != null && genre .length() > 0);
				// Example: title "Song", artist "A", no album, genre "G" gives "Song (A, G)"; with
				// only an album "B" it gives "Song (B)".
				if (haveArtist || haveAlbum || haveGenre) {
					s += " (";
					if (haveArtist) {
						s += artist;
						if (haveAlbum)
							s += ", " + album;
						if (haveGenre)
							s += ", " + genre;
					} else if (haveAlbum) {
						s += album;
						if (haveGenre)
							s += ", " + genre;
					} else if (haveGenre)
						s += genre;
					s += ")";
				}
				if (item.shouldShareUri()) {
					if (s.length() > 0)
						s += " ";
					s += item.getUri();
				}
			}
		}
		// The label is always wrapped in the listening_to format string, even when it is empty.
		return getString(R.string.listening_to, new Object[] {s});
	}

	/**
	 * Each refusal path shows its own toast; only a mounted external storage, an existing
	 * playlist, a valid non-live track and, for TYPE_RINGTONE, a phone radio reach
	 * SetRingtoneService.
	 */
	private void setAsRingtone(int index, int type) {
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				// Out-of-range indexes become null here instead of reaching getItem.
				AudioItem track = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (track == null)
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				else
				if (track.getType().isLiveStream())
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
				else
				if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE)
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				else {
					// The service gets the item, the playlist folder and the type; its result
					// comes back as the broadcasts SetRingtoneReceiver is registered for.
					Intent intent = new Intent(Audio143141.this, SetRingtoneService.class);
					intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_ITEM", track);
					intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				}
			} else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist; a cached copy older than
	 * maxAgeMilliseconds is not accepted, so 0 forces a fresh load.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		// The manager replies through PlaylistManagerReceiver with PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED, and the latter triggers expandPlaylist.
		Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143141.PlaylistManager.action.LOAD", null, Audio143141.this, Audio143141_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143141_playlist.json");
		intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);

		startService(intent);
	}

	/**
	 * Binds or rebinds the adapter to the current playlist, restores the saved scroll position,
	 * and on the first load may start playback once.
	 */
	void refreshList(ListView lv) {
		if (lv != null) {
			// The first call creates the adapter; later calls only swap its playlist, so the list
			// keeps the same adapter object.
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio143141));
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}

			// getPreferences is this activity's own private file, separate from the named file
			// that holds the shuffle and repeat modes.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			
			if (settings != null) {
				int firstVisibleIndex = settings.getInt("listIndex", 0);
				int topOffset = settings.getInt("listTop", 0);
	
				ListView list = getListView();
				// Restores the position written by saveListPosition; with nothing saved both
				// values are 0, the top of the list.
				list.setSelectionFromTop(firstVisibleIndex, topOffset);
			}
			
			// initialLoad is cleared only once both the playlist and the service exist, so this runs
			// at most once per fresh creation.
			if (initialLoad && playlist != null && audioService != null) {
				boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
				// Starts track 0 when the service is idle, or when it is active on a
				// different playlist.
				if (audioService.isIdle() ||
					(audioService.isActive() && !sameList))
					playTrack(0);
				initialLoad = false;
			}
		}
	}

	// Fills the track info fields shown by the track info dialog
	void setTrackInfo(AudioItem item, LoadedTrack trackInfo) {
		// LoadedTrack.empty() is compared by identity, so only that shared instance counts as "no
		// data".
		if (trackInfo != null && trackInfo != LoadedTrack.empty()) {
			String separator = System.getProperty("line.separator");
			// When the stream reports a title, it follows the item title after a blank line.
			if (trackInfo.getStreamTitle().length() > 0)
				trackInfoTitle = item.getTitle() + separator + separator + trackInfo.getStreamTitle();
			else
				trackInfoTitle = item.getTitle();
			// Status 0 reads as offline; any other value reads as online.
			trackInfoShoutcast = new StringBuilder()
				.append(trackInfo.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline)).append(separator)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(trackInfo.getCurrentListeners()), Integer.valueOf(trackInfo.getUniqueListeners()))).append(separator)
				.append(getString(R.string.metadata_peak_listeners,
					Integer.valueOf(trackInfo.getPeakListeners()))).append(separator)
				.append(getString(R.string.metadata_max_listeners,
					Integer.valueOf(trackInfo.getMaxListeners()))).append(separator)
				.append(getString(R.string.metadata_bitrate,
					Integer.valueOf(trackInfo.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared here, so those sections of the dialog stay
		// hidden for data set through this method.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoStream = item.getDescription();
	}

	/**
	 * Clears the pending task and item first so a state save after this point does not restart the
	 * lookup; the dialog update itself is posted to the main thread.
	 */
	void postTrackInfo(AudioItem item, LoadedTrack trackInfo) {
		infoLoadTask = null;
		trackInfoItem = null;

		if (handler != null)
			handler.post(new PlayTrackRunnable3(this, item, trackInfo));
	}

	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			// Any mode other than SHUFFLE shows the off icon.
			switch (mode) {
				case SEQUENTIAL:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies the mode to this activity's playlist and to the service's playlist, updates the
	 * icon, persists the choice and shows the optional message.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			// Turning shuffle on reshuffles the local list at once; turning it off only changes
			// the mode.
			if (mode == PlaylistMode.SHUFFLE)
				playlist.shuffle();
		}

		Playlist audioServicePlaylist = null;
		if (audioService != null)
			audioServicePlaylist = audioService.getPlaylist();
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
				if ((playlist != null) ? !audioServicePlaylist.hasSameOrder(playlist) : true)
					audioServicePlaylist.shuffle();
		}
		
		updateShuffleIndicator(mode);

		// Update the preferences
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
			showToast(message);
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (mode) {
				case OFF:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Sets repeat on both the service and the playlist, then persists it under the key
	 * getRepeatMode reads.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		// The service holds its own repeat setting, set here beside the playlist's so both agree.
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		updateRepeatIndicator(mode);

		// Update the preferences
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Play and pause are shown as a pair; pause appears only while the service is playing this
	 * activity's own playlist.
	 */
	void updatePlayPauseButtons(boolean playing) {
		// Example: playing is true but the service is on another playlist, so play stays visible
		// and pause stays hidden.
		boolean servicePlaying = playing && isServicePlayingPlaylist();
		
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (servicePlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (servicePlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * True only when a cache service is bound, the URI is non-empty and the cached file exists on
	 * disk.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * False for null and for the URL that last failed, so a failed live stream is not queried
	 * again.
	 */
	boolean isNewBadHtml(String url) {
		return url != null && !url.equals(lastErrorUrl);
	}

	/**
	 * Index refers to the playlist, which is also what the adapter returns here; the service gets
	 * this playlist and a start intent carrying the index.
	 */
	void playTrack(int index) {
		// The local index is set first, so the playlist handed to the service already points at
		// the chosen track.
		if (playlist != null)
			playlist.setCurrentIndex(index);
		// The item comes through the adapter, so refreshList must have set one before a track can
		// be played.
		AudioItem track = (AudioItem)getListAdapter().getItem(index);
		
		if (track != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				audioService.setResumeEnabled(false);
				// The action string is the service's own play action, and the intent targets the
				// service's actual class.
				Intent intent = new Intent(audioService.getPlayAction(), null, Audio143141.this, audioService.getClass());
				// The service starts at this index; the list row maps to it through listOffset in
				// the callers.
				intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", index);
				startService(intent);
				// Dropped so updatePlayerState fetches the view again and sets the title from the
				// service.
				trackTitleView = null;
				// Binding only when not yet connected; once connected the seek bar is refreshed
				// right away.
				if (!serviceConnected) {
					serviceBinding = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				} else
					updatePlayerState();
			}
		}
	}

	// Hands a newly loaded playlist to the audio service, keeping its current track where possible
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null) {
				Playlist.prepareComparison();
				// When the service's list already equals the activity's, no index is remapped and
				// only the player state is copied below.
				if (!audioServicePlaylist.isEqualTo(playlist)) {
					// A service playing some other list keeps its playlist untouched.
					if (!audioServicePlaylist.isSamePlaylist(newPlaylist))
						return;
					// Example: a service index 4 that still names the playing item is kept; if
					// that item is now at 7 in the new list, indexOf gives 7, and a URI lookup is
					// tried when the object itself is not found.
					int trackIndex = audioServicePlaylist.getCurrentIndex();
					// A stored index of -1, or one no longer pointing at the playing item, is
					// replaced by a lookup of the playing item in the new list.
					if (trackIndex == -1 ||
						!AudioItem.isSame(audioServicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							trackIndex = newPlaylist.indexOf(currentTrack);
							if (trackIndex == -1)
								trackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
						} else
							trackIndex = -1;
					}
					// A lookup that finds nothing (-1) leaves the new playlist's current index as
					// it was.
					if (newPlaylist.isValidIndex(trackIndex))
						newPlaylist.setCurrentIndex(trackIndex);
				}
				// The new list takes the service's player state whether or not its index changed.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Installed even when the service had no playlist, so the service always ends up
			// holding the new list.
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	/**
	 * Reuses one Toast so quick successive messages replace each other instead of queueing.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String ringtoneTypeName = null;
		
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneTypeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				ringtoneTypeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				ringtoneTypeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return ringtoneTypeName;
	}

	private void setTotalTime(String timeString) {
		// Looked up once; when the layout has no such view, the time is silently dropped.
		if (totalTimeView == null)
			totalTimeView = (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(timeString);
	}
	
	final void setCurrentTime(String timeString) {
		// Writes into the same view the blinking toggles, so a paused time keeps its last value
		// while it blinks.
		if (blinkView == null)
			blinkView = (TextView)findViewById(R.id.time_current);
		if (blinkView != null)
			blinkView.setText(timeString);
	}

	/**
	 * Rebuilds the playlist from the resource arrays in the background service and saves it once
	 * built; the refresh spinner shows until the expanded or error broadcast arrives.
	 */
	final void expandPlaylist() {
		// The reply is PLAYLIST_EXPANDED or an ERROR carrying ERROR_EXPANDING, both handled by
		// PlaylistManagerReceiver.
		Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143141.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio143141_PlaylistManager.class);

		// Empty shell with the persisted modes; the manager fills it from the resource arrays
		// passed below.
		Playlist playlist = new PlaylistBuilder(this).
							   setName("Audio143141/playlist_606234_499528_143141").
							   setLoadMode(PlaylistLoadMode.AUTOMATIC).
							   setPlaylistMode(getPlaylistMode()).
							   setRepeatMode(getRepeatMode()).
							   setActivityName(this.getClass().getName()).
							   build();
		
		if (playlist != null) {
			// Handed over through the manager's static slot, the same slot the receiver later
			// reads the result from.
			Audio143141_PlaylistManager.setCurrentPlaylist(playlist);
			
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID", R.array.Audio143141_track_files);
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio143141_track_titles);
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio143141_track_descriptions);
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio143141_track_types);
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143141_playlist.json");
			// The manager saves after expanding, under the file name that loadPlaylist reads, so a
			// later start can load the saved copy.
			intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	
			startService(intent);
	
			showRefreshProgress();
		} else {
			// With no shell built, the list is still bound to whatever playlist the activity
			// already holds, which may be null.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView lv = getListView();
			refreshList(lv);
		}
	}
	
	final void setTrackTitle(String title) {
		// statusText is updated even when the view is missing, so the receivers' "no track" checks
		// still see the latest title.
		statusText = title;
		
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * Saved preference first, defaulting to OFF. valueOf throws on an unknown stored name and
	 * never returns null, so the fallback branch only runs when prefs is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;

		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getRepeatMode();
			else if (audioService != null)
				mode = audioService.getRepeatMode();
			else
				mode = RepeatMode.OFF;
		}
		
		return mode;
	}

	/**
	 * Same lookup as getRepeatMode: a missing key gives SEQUENTIAL, and an unrecognised stored
	 * name throws.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;

		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		
		return mode;
	}

	/**
	 * Stores the first visible row and its pixel offset, read back by refreshList. Player state
	 * and current track are stored too, but only when a playlist exists.
	 */
	private void saveListPosition() {
		// getFirstVisiblePosition is a list row; refreshList passes it back unchanged to
		// setSelectionFromTop.
		int firstVisibleIndex = getListView().getFirstVisiblePosition();
		
		int top = 0;
		View row = getListView().getChildAt(0);
		// With no rows laid out the offset stays 0.
		if (row != null)
			top = row.getTop();
		
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisibleIndex);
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
	 * True only when this activity's playlist is the one loaded in the service; UI updates from
	 * the service are gated on this.
	 */
	final boolean isServicePlayingPlaylist() {
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	void stopBlinking() {
		// Only acts when the time view exists; otherwise the indicator keeps running until a later
		// call finds the view.
		if (timeUpdater != null && blinkView != null) {
			timeUpdater.stop();
			blinkView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Treated as a phone unless telephony reports PHONE_TYPE_NONE; a missing TelephonyManager
	 * counts as having phone service.
	 */
	private boolean hasPhoneService() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return !(telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Prefers the service's loaded track; otherwise labels the playlist's current item; with
	 * neither, falls back to the playlist title.
	 */
	private Intent buildShareIntent() {
		String title = "";

		if (audioService != null && audioService.isPrepared()) {
			String mTitle = audioService.getNowPlayingText();
			if (mTitle != null && mTitle.length() > 0) {
				// The "no track" placeholder is not shared as a title.
				if (!mTitle.equals(getString(R.string.no_track)))
					title = getString(R.string.listening_to, mTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (title.length() > 0)
					title += " ";
				title += item.getUri();
			}
		} else {
			if (playlist != null) {
				// An index of -1 means no current item, which leaves the title empty so the
				// app-title fallback below is used.
				if (playlist.getCurrentIndex() != -1)
					title = buildTrackLabel(playlist.getCurrentItem());
			}
		}

		if (title.length() == 0)
			title = getString(R.string.listening_to, MenuHelper.getAppTitle(this, defaultPlaylistIndex));

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, title);
		return intent;
	}

	/**
	 * Until the options menu exists, the request is remembered in refreshInProgress and replayed
	 * in onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else
			refreshInProgress = true;
	}

	void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	final void hideRefreshProgress() {
		// Also clears a deferred request, so a menu built later does not show the spinner.
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		refreshInProgress = false;
	}

	/**
	 * Refreshes the seek bar, times and title from the service. While playing, it schedules
	 * seekUpdateRunnable one second later; when the service is on another list, the bar is
	 * disabled.
	 */
	final void updatePlayerState() {
		// Always looked up anew, so a view dropped in onStop is found again.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isServicePlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					// The title is taken from the service only when the title view was dropped, as
					// playTrack and onStop do.
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					
					final int MAX_SEEK_POSITION = audioService.getPosition();
					// A position of -1 means unknown and is shown as 0:00.
					if (MAX_SEEK_POSITION != -1) {
						seekBar.setProgress(MAX_SEEK_POSITION);
						String timeString = TimeFormatter.format(MAX_SEEK_POSITION);
						setCurrentTime(timeString);
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					
					int duration = audioService.getDuration();
					if (duration != -1) {
						String timeString = TimeFormatter.format(duration);
						setTotalTime(timeString);
					} else
						setTotalTime("0:00");
					
					// Only a playing service gets the next update scheduled; paused or stopped
					// leaves the bar where it is.
					if (audioService.isPlaying())
						seekBar.postDelayed(seekUpdateRunnable, 1000);
				} else
					seekBar.setProgress(0);
				// A new listener is attached on each refresh while the service plays this list.
				seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));

				updatePlayPauseButtons(audioService.isPlaying());
			} else
				seekBar.setEnabled(false);
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143141.PlaylistManager.action.SAVE", null, Audio143141.this, Audio143141_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143141_playlist.json");
		// The playlist is placed in the manager's static slot before the intent, which names only
		// the file.
		Audio143141_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void startBlinking() {
		if (timeUpdater != null)
			timeUpdater.start();
	}

	void updateModeIndicators() {
		// The icons follow the stored preferences, not the playlist's own modes.
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The helper runs before the default handling, which finishes the activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Transport and mode buttons. Prev and next go through the service only when it plays this
	 * playlist; otherwise they move the local selection and redraw the list.
	 */
	@Override
	public void onClick(View view) {
		if (view == null)
			return;
		
		int id = view.getId();
		Intent intent = null;
		if (id == R.id.play) {
			if (audioService != null) {
				// Play hands this activity's playlist to the service first, so pressing play moves
				// the service onto this list.
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				intent = new Intent(audioService.getPlayAction(), null, Audio143141.this, audioService.getClass());
				// With no playlist the service is asked to start track 0.
				intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
				startService(intent);
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				intent = new Intent(audioService.getPauseAction(), null, Audio143141.this, audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				intent = new Intent(audioService.getStopAction(), null, Audio143141.this, audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.prev) {
			if (isServicePlayingPlaylist()) {
				intent = new Intent(audioService.getPreviousAction(), null, Audio143141.this, audioService.getClass());
				startService(intent);
			} else if (playlist != null) {
				// Moves only the local selection and redraws the rows; nothing plays until a track
				// is started.
				playlist.previous();
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else if (id == R.id.next) {
			if (isServicePlayingPlaylist()) {
				intent = new Intent(audioService.getNextAction(), null, Audio143141.this, audioService.getClass());
				startService(intent);
			} else if (playlist != null) {
				playlist.next(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else if (id == R.id.indicator_shuffle_box) {
			PlaylistMode mode = getPlaylistMode();
			// Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
			if (mode == PlaylistMode.SEQUENTIAL)
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			else
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		} else if (id == R.id.indicator_repeat_box) {
			RepeatMode repeatMode = getRepeatMode();
			// Repeat cycles OFF -> ONE_TRACK -> ALL_TRACKS -> OFF.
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
				default:
					break;
			}
		}
	}
	
	/**
	 * The item id carries the list row and the group id the action; the row plus listOffset gives
	 * the playlist index. Group numbers must match those added in onCreateContextMenu.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		int itemId = menuItem.getItemId();
		// Items without a row id belong to the superclass.
		if (itemId == -1)
			return super.onContextItemSelected(menuItem);

		int listViewItemIndex = itemId;
		// Example: row 3 with listOffset 0 gives playlist index 3.
		int objectArrayIndex = listViewItemIndex + listOffset;
		int groupId = menuItem.getGroupId();
		switch (groupId) {
			case 1:
				// Each action checks its flag again, since the handler is reached from whatever
				// menu was built.
				if (ringtoneAllowed)
					setAsRingtone(objectArrayIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (notificationAllowed)
					setAsRingtone(objectArrayIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (alarmAllowed)
					setAsRingtone(objectArrayIndex, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				if (shareAllowed) {
					Intent intent = null;
					String title = ""; 
					if (playlist != null) {
						// Unlike ringtone actions, share does not range-check the index before
						// getItem.
						AudioItem track = playlist.getItem(objectArrayIndex);
						if (track != null) {
							title = buildTrackLabel(track);
						
							if (title.length() == 0)
								title = getString(R.string.listening_to, MenuHelper.getAppTitle(this, defaultPlaylistIndex));
			
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, title);
						} else
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					if (intent != null)
						startActivity(intent);
				}
				break;
			case 6: // Track info
				if (playlist != null) {
					AudioItem item = playlist.getItem(objectArrayIndex);
					if (item != null) {
						item.getType().isLiveStream();
						// The item is kept for onPrepareDialog and for the saved state while the
						// lookup runs.
						trackInfoItem = item;
						// Dialog 3 is the progress dialog; onPrepareDialog starts the lookup from
						// trackInfoItem.
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem item = playlist.getItem(objectArrayIndex);
					// Live streams and items not marked downloadable are never cached.
					if (item != null && item.isCacheable() && !item.getType().isLiveStream()) {
						// The bound service is called directly; otherwise a DOWNLOAD intent
						// carries the same URI, with AUTOPLAY matching the last argument, true
						// here and false for group 12.
						if (audioCacheService != null)
							audioCacheService.download(item.getUri(), false, true);
						else {
							Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", item.getUri()); 
							intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem item = playlist.getItem(objectArrayIndex);
					if (item != null && item.isCacheable() && !item.getType().isLiveStream()) {
						if (audioCacheService != null)
							audioCacheService.download(item.getUri(), false, false);
						else {
							Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", item.getUri()); 
							intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				if (playlist != null) {
					// Cancelling needs the bound service; with it unbound the choice does nothing.
					if (audioCacheService != null) {
						AudioItem item = playlist.getItem(objectArrayIndex);
						if (item != null)
							audioCacheService.cancelDownload(item.getUri());
					}
				}
				break;
			case 14:
				// Groups 14 and 15 both start the chosen track through playTrack.
				playTrack(objectArrayIndex);
				break;
			case 15:
				playTrack(objectArrayIndex);
				break;
			case 16: // Pause
				if (audioService != null && playlist != null) {
					// Pause and stop act only when the chosen row is the service's current track
					// in this same playlist.
					boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) &&
										playlist.isCurrentIndex(objectArrayIndex);
					if (isCurrent) {
						audioService.notifyPlaylistChanged();
						audioService.setResumeEnabled(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, Audio143141.this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17: // Stop
				if (audioService != null && playlist != null) {
					boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) &&
										playlist.isCurrentIndex(objectArrayIndex);
					if (isCurrent) {
						audioService.notifyPlaylistChanged();
						audioService.setResumeEnabled(false);
						Intent intent = new Intent(audioService.getStopAction(), null, Audio143141.this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			// Resets the saved resume progress to 0; for the current track it also seeks the
			// player back to the start.
			case 18: // Reset (Clear resume location)
				if (audioService != null && playlist != null) {
					// The list is redrawn only when a saved position was actually cleared.
					boolean updateList = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(objectArrayIndex)) {
						audioService.notifyPlaylistChanged();
						audioService.setResumeEnabled(false);
						audioService.seekTo(0);
						updateList = true;
						if (audioCacheService != null)
							audioCacheService.setProgress(playlist.getUri(objectArrayIndex), 0);
					} else if (audioCacheService != null) {
						updateList = true;
						audioCacheService.setProgress(playlist.getUri(objectArrayIndex), 0);
					}
					if (updateList) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem item = playlist.getItem(objectArrayIndex);
					if (item != null) {
						// As for downloads, the bound service is used when present, otherwise a
						// DELETE intent with the URI.
						if (audioCacheService != null)
							audioCacheService.deleteCachedFile(item.getUri());
						else {
							Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", item.getUri()); 
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(menuItem);
		}
		return true;
	}

	/**
	 * Builds the control bar and listeners, restores dialog and refresh state, then either
	 * loads/builds the playlist or waits on a running manager job.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.audio_list);

		// The control bar is inflated into the stub; if inflation returns nothing the stub is
		// hidden instead.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();
			if (view != null) {
				TextView textView;
				textView = (TextView)view.findViewById(R.id.track_title);
				if (textView != null)
					try {
						// An unparsable colour keeps the XML colour.
						textView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Use the color specified in XML
					}
			} else
				stub.setVisibility(View.GONE);
		}

		// Play, pause, prev, next and both mode boxes all go to onClick, which tells them apart by
		// view id.
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		ImageButton button;
		button = (ImageButton)findViewById(R.id.prev);
		if (button != null)
			button.setOnClickListener(this);
		button = (ImageButton)findViewById(R.id.next);
		if (button != null)
			button.setOnClickListener(this);
		View box;
		box = findViewById(R.id.indicator_shuffle_box);
		if (box != null)
			box.setOnClickListener(this);
		box = findViewById(R.id.indicator_repeat_box);
		if (box != null)
			box.setOnClickListener(this);

		boolean gettingTrackInfo = false;

		// -1 means not yet resolved.
		if (defaultPlaylistIndex == -1)
			defaultPlaylistIndex = MenuHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, actionBar, defaultPlaylistIndex);
		}

		final ListView lv = getListView();
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(lv);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
			ImageLoader.setImage(backgroundImage, this.getResources(), R.drawable.audio143141_background_image);
				
		if (icicle != null) {
			// The restored state must be in place before the load decision below, which reads
			// showingTrackInfo and trackInfoItem.
			showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
			
			// Key spelling must match onSaveInstanceState.
			lastErrorUrl = icicle.getString("LastBad7Html");
			
			trackInfoItem = icicle.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null)
				gettingTrackInfo = true;

			trackInfoTitle = icicle.getString("TrackInfoTitle");
			trackInfoAlbum   = icicle.getString("TrackInfoAlbum");
			trackInfoArtist   = icicle.getString("TrackInfoArtist");
			trackInfoYear   = icicle.getString("TrackInfoYear");
			trackInfoShoutcast   = icicle.getString("TrackInfoShoutcast");
			trackInfoStream   = icicle.getString("TrackInfoDescription");
			trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);

			statusText = icicle.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);

			refreshInProgress = icicle.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = icicle.getBoolean("NeedRefreshAction");

			playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
		}

		// Autoplay on first load happens only on a fresh start, not after recreation.
		initialLoad = (icicle == null);
		// While the manager is busy, no new load starts; its broadcast will deliver the playlist.
		if (!Audio143141_PlaylistManager.isLoadingOrExpanding(Audio143141.this)) {
			// An expandable playlist goes through the manager and arrives later by broadcast; any
			// other is built right here from the resource arrays.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio143141_track_types, R.array.Audio143141_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;
				// An open or pending track info dialog forces a fresh load (age 0); otherwise a
				// saved copy up to one day old (86400000 ms) is used.
				long maxAgeMilliseconds = showingTrackInfo || gettingTrackInfo ? 0L : 86400000L;
				loadPlaylist(maxAgeMilliseconds);
			} else {
				// Built in one step from the four resource arrays, with the modes from
				// preferences, and bound to the list at once.
				playlist = new PlaylistBuilder(this).
							   setName("Audio143141/playlist_606234_499528_143141").
							   setTracks(this,
									R.array.Audio143141_track_files,
									R.array.Audio143141_track_titles,
									R.array.Audio143141_track_descriptions,
									R.array.Audio143141_track_types).
								setLoadMode(PlaylistLoadMode.AUTOMATIC).
							   setPlaylistMode(getPlaylistMode()).
							   setRepeatMode(getRepeatMode()).
							   setActivityName(this.getClass().getName()).
							   build();
				refreshList(lv);
			}
		} else {
			if (icicle == null)
				refreshNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Audio143141_track_types, R.array.Audio143141_track_files);
			
			if (Audio143141_PlaylistManager.isExpanding(Audio143141.this))
				showRefreshProgress();
		}

		// Back keys pressed to adjust the volume will
		// affect the music volume. 
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		
		ThemeHelper.apply(this);

		// Rotation is recorded once at creation; -1 remains if no display is returned.
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// getRotation gives one of the Surface rotation constants.
		Display display = windowManager.getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		// Each entry uses the row as item id and the action as group id, which
		// onContextItemSelected decodes back.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int listViewItemIndex = info.position;
		int objectArrayIndex = listViewItemIndex + listOffset;
		// Rows outside the playlist get no entries beyond those the superclass adds.
		if (playlist != null && playlist.isValidIndex(objectArrayIndex)) {
			AudioItem item = playlist.getItem(objectArrayIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the row has an item to look up.
				menu.add(6, listViewItemIndex, 0, R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			// Ringtone is offered only with phone service, matching the refusal in setAsRingtone.
			if (ringtoneAllowed && hasPhoneService())
				menu.add(1, listViewItemIndex, 0, R.string.audio_context_menu_ringtone);
			if (notificationAllowed)
				menu.add(2, listViewItemIndex, 0, R.string.audio_context_menu_notification_sound);
			if (alarmAllowed)
				menu.add(3, listViewItemIndex, 0, R.string.audio_context_menu_alarm_sound);
			if (shareAllowed)
				menu.add(4, listViewItemIndex, 0, R.string.audio_context_menu_share);
			// The cache entries that onContextItemSelected handles, for the items it may cache.
			if (item != null && item.isCacheable() && !item.getType().isLiveStream()) {
				menu.add(11, listViewItemIndex, 0, R.string.audio_context_menu_download_and_play);
				menu.add(12, listViewItemIndex, 0, R.string.audio_context_menu_download);
				menu.add(13, listViewItemIndex, 0, R.string.audio_context_menu_cancel_download);
				menu.add(18, listViewItemIndex, 0, R.string.audio_context_menu_rewind);
				menu.add(19, listViewItemIndex, 0, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			// Dialog ids used here: 0 about, 2 track info, 3 the progress dialog shown while
			// fetching info.
			case 0:
				dialog = AboutDialogBuilder.createAboutDialog(this);
				break;
			case 2: // Track info
				// The view is kept so onPrepareDialog and onSaveInstanceState can reach its fields
				// and scroll position.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new PlayerDialogOkListener(this))
					.setOnCancelListener(new PlayerDialogCancelListener(this))
					.create();
				break;
			case 3: { // Getting track info
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new AltLoadTaskCancelListener(this));
				break;
			}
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
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if (provider != null) {
					// Share history is kept in its own file; the share intent reflects the state
					// when the menu is built.
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		} else
			menu.removeItem(R.id.share);
		// The default menu is inflated after the list menu, so its items follow.
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only for expandable playlists; a pending spinner request is
		// applied now that the item exists.
		if (refreshNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress)
				showRefreshProgress();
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

		// Any running info lookup is cancelled, and the service and background image are released.
		AudioService service = audioService;
		if (infoLoadTask != null) {
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}

		trackInfoItem = null;

		audioService = null;

		if (backgroundImage != null) {
			// Both image and background are cleared, so the view keeps neither drawable set in
			// onCreate.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		// Negative indexes from a negative offset are ignored.
		if (index >= 0)
			playTrack(index);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean checked;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, Audio143141.this, audioService.getClass());
					startService(intent);
				}
				checked = true;
				break;
			case R.id.refresh:
				// The list position is saved first, so refreshList can restore it once the
				// expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				checked = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				checked = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				// Returning false lets MenuHelper and then the superclass see the item as well.
				checked = false;
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				checked = false;
				break;
			case R.id.repeat_mode_off:
				// Without a playlist the repeat items change nothing here and fall through to the
				// other handlers.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					checked = true;
				} else
					checked = false;
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					checked = true;
				} else
					checked = false;
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					checked = true;
				} else
					checked = false;
				break;
			case R.id.goto_current_track:
				AudioService service = audioService;
				if (isServicePlayingPlaylist() && service.isActive()) {
					// The service's index is turned back into a list row by subtracting
					// listOffset.
					getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				checked = true;
				break;	
			default:
				checked = false;
				break;
		}

		// Items not handled here fall through to MenuHelper, then to the superclass.
		return checked || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();

		// Saving on every pause keeps the list position and player state even if the process is
		// later killed.
		saveListPosition();

		configChanging = false;
	}


	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Fills the track info dialog. Each optional section shows its heading, divider and text
		// only when its text is non-empty, and hides all three otherwise.
		if (id == 2) {
			// Fills the view only while showingTrackInfo is set and the view exists.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView;

				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						textView.setText(trackInfoTitle);
					else
						textView.setText(getString(R.string.track_has_no_title));
				}
			
				View dividerTop    = trackInfoView.findViewById(R.id.artist_heading);
				View dividerMiddle = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (dividerTop != null)
						dividerTop.setVisibility(View.VISIBLE);
					if (dividerMiddle != null)
						dividerMiddle.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (dividerTop != null)
						dividerTop.setVisibility(View.GONE);
					if (dividerMiddle != null)
						dividerMiddle.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
	
				dividerTop    = trackInfoView.findViewById(R.id.album_heading);
				dividerMiddle = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (dividerTop != null)
						dividerTop.setVisibility(View.VISIBLE);
					if (dividerMiddle != null)
						dividerMiddle.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (dividerTop != null)
						dividerTop.setVisibility(View.GONE);
					if (dividerMiddle != null)
						dividerMiddle.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
	
				dividerTop    = trackInfoView.findViewById(R.id.year_heading);
				dividerMiddle = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (dividerTop != null)
						dividerTop.setVisibility(View.VISIBLE);
					if (dividerMiddle != null)
						dividerMiddle.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (dividerTop != null)
						dividerTop.setVisibility(View.GONE);
					if (dividerMiddle != null)
						dividerMiddle.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
	
				dividerTop    = trackInfoView.findViewById(R.id.shoutcast_heading);
				dividerMiddle = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (dividerTop != null)
						dividerTop.setVisibility(View.VISIBLE);
					if (dividerMiddle != null)
						dividerMiddle.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (dividerTop != null)
						dividerTop.setVisibility(View.GONE);
					if (dividerMiddle != null)
						dividerMiddle.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
	
				dividerTop    = trackInfoView.findViewById(R.id.description_heading);
				dividerMiddle = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoStream != null && trackInfoStream.length() > 0) {
					if (dividerTop != null)
						dividerTop.setVisibility(View.VISIBLE);
					if (dividerMiddle != null)
						dividerMiddle.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoStream);
						textView.setVisibility(View.VISIBLE);
	
						ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						// Scroll is applied after layout, so the restored offset lands on measured
						// content.
						if (sv != null)
							sv.post(new AltScrollToPositionRunnable(this, sv));
					}
				} else {
					if (dividerTop != null)
						dividerTop.setVisibility(View.GONE);
					if (dividerMiddle != null)
						dividerMiddle.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the lookup for trackInfoItem; the result comes back through the
			// listener built below.
			AudioItem item = trackInfoItem;
			if (item != null) {
				// Live streams get a stream metadata query; other items get a track info task.
				boolean isLive = item.getType().isLiveStream();
				if (isLive) {
					if (isNewBadHtml(item.getUri())) {
						trackInfoItem = item;
						
						TrackEventListener listener = new TrackEventListener(this, item);
	
						StreamMetadataTask task = new StreamMetadataTask(listener);
						infoLoadTask = task;
						task.execute(new String[] {item.getUri()});
					} else
						postTrackInfo(item, LoadedTrack.empty()); // Don't retry URLs that we already failed on
				} else {
					trackInfoItem = item;

					AltTrackInfoLoadListener listener = new AltTrackInfoLoadListener(this, item);

					// Assets are opened as file descriptors below the playlist folder; other items
					// are fetched by URI.
					if (item.isAsset()) {
						RemoteTrackInfoTask task = new RemoteTrackInfoTask(listener);
						infoLoadTask = task;
							
						String uri;
						String folder;
						String path;
						try {
							uri = item.getUri();
							folder = playlist != null ? playlist.getFolder() : null;
							// An empty or null folder means the URI is already the asset path.
							if (folder != null && !"".equals(folder))
								path = folder + "/" + uri;
							else
								path = uri;
							task.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
						} catch (IOException e) {
							// On failure the pending item and task are cleared before posting, so
							// a state save will not restart the lookup.
							e.printStackTrace();
	
							infoLoadTask = null;
	
							trackInfoItem = null;
	
							if (handler != null)
								handler.post(new AltTrackInfoUpdateRunnable(this, item));
						}
					} else {
						RemoteTrackInfoTask task2 = new RemoteTrackInfoTask(listener);
						infoLoadTask = task2;
						task2.execute(new String[] {item.getUri()});
					}
				}
			} else if (handler != null)
				handler.post(new ErrorToastRunnable(this));
		}
	}

	/**
	 * Checks the submenu entries matching the persisted shuffle and repeat modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem;
		SubMenu subMenu;
		menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				PlaylistMode mode = getPlaylistMode();
				menuItem = subMenu.findItem(
					(mode == PlaylistMode.SEQUENTIAL) ?
						R.id.shuffle_mode_off :
						R.id.shuffle_mode_on);
				if (menuItem != null)
					menuItem.setChecked(true);
			}
		}
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int id;
				switch (mode) {
					case OFF:
						id = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
					default:
						id = R.id.repeat_mode_off;
						break;
				}
				menuItem = subMenu.findItem(id);
				if (menuItem != null)
					menuItem.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// On return, a playlist already expanded is expanded again; a saved one is reloaded if no
		// older than one day.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
		
			PlaylistStatus status = Audio143141_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Kept until onResume, when the list can take it.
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
		final boolean changing = true;

		// Records that the activity is being recreated; onPause sets it back to false.
		configChanging = changing; 
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		ListView lv = getListView();
		listState = lv.onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Saved only while a lookup is pending; its presence makes onCreate force a fresh load.
		if (trackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		outState.putString("LastBad7Html", lastErrorUrl); 
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// Scroll offset is read from the live dialog view only while it is showing; otherwise the
		// last stored value is kept.
		if (showingTrackInfo && trackInfoView != null) {
			View content = trackInfoView.findViewById(R.id.scrollview);
			if (content != null) {
				trackInfoScrollY = content.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum",   trackInfoAlbum);
		outState.putString("TrackInfoArtist",   trackInfoArtist);
		outState.putString("TrackInfoYear",   trackInfoYear);
		outState.putString("TrackInfoShoutcast",   trackInfoShoutcast);
		outState.putString("TrackInfoDescription",   trackInfoStream);

		// Keys read back in onCreate; they must match exactly.
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);

		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}
	
	/**
	 * Binds the player service once and registers the three receivers. onStop undoes each step, so
	 * a null field means not registered.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityLifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), defaultPlaylistIndex);

		playbackType = PodcastPreferences.getPlayerType(this);

		// serviceBinding stops a second bind before the connection callback arrives.
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			// The START action and PLAYER_TYPE 0 are sent with the bind intent itself.
			Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.audio.action.START", null, Audio143141.this, AudioService.class);
			intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio143141$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio143141$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter =
				new IntentFilter("com.CyleRia.AghaniNansyAjram.Audio143141.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143141.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143141.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143141.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143141.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver =
				new Audio143141$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}
		// Runs even before the service connects; with no service the seek bar is simply disabled.
		updatePlayerState();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable && !Audio143141_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}

		if (serviceConnected) {
			// Both flags are reset so the next onStart binds again.
			unbindService(playerConnection);
			
			serviceConnected = false;
			serviceBinding = false;
		}

		// bindCacheService bound the cache service and registered its receiver.
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// Unbind receivers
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

		// Cleared views are looked up again on the next use.
		trackTitleView = null;
		seekBar = null;

		// Drops the spinner and any deferred request, since the menu may be rebuilt before the
		// next refresh.
		hideRefreshProgress();

		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	// A fixed setting; the player connection hands it to the service as its resume setting.
	static boolean getCurrentIndex() {
		return enabled;
	}

	// The track info lookup has ended: no item is pending any more.
	static void resetTrackInfo(Audio143141 activity) {
		activity.trackInfoItem = null;
	}

	// The track info lookup has ended: no task is running any more.
	static void updateTrackInfoViews(Audio143141 activity) {
		activity.infoLoadTask = null;
	}

	// A new track info dialog starts at the top.
	static void prepareTrackInfoDialog(Audio143141 activity) {
		activity.trackInfoScrollY = 0;
	}

	/**
	 * The last step of connecting to the audio service: binds the cache service, registers its
	 * receiver, and starts the task that brings the items' cache states in line with the player.
	 */
	void bindCacheService() {
		// Bound only when not already bound; onStop undoes this through cacheServiceBound.
		if (!cacheServiceBound)
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter();
			// One action per cache event, all under the same broadcast prefix.
			for (String action : new String[] { "CANCELLED", "ERROR", "SAVED", "LOADED", "STATUS_CHANGE",
					"DELETED", "DOWNLOADED", "DOWNLOADING", "ALREADY_IN_CACHE" })
				filter.addAction("com.CyleRia.AghaniNansyAjram.AudioCache.broadcast." + action);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Audio143141$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, filter);
		}
		// A previous refresh is cancelled, so only one runs after each connection.
		if (metadataTask != null)
			metadataTask.cancel(true);
		metadataTask = new AltCacheRefreshTask();
		metadataTask.activity = this;
		metadataTask.execute();
	}

	// Used under these names by the connections, listeners and tasks

	static boolean refreshUi() {
		// Returns the same fixed flag as getCurrentIndex.
		return enabled;
	}

	// The service is found paused on connecting: the current time blinks, as on a Paused broadcast.
	static void resumePlayback(Audio143141 activity) {
		activity.startBlinking();
	}

	// On the first load the list is bound again now that the service is known.
	static void restoreListPosition(Audio143141 activity) {
		activity.refreshList(activity.getListView());
	}

	static void restoreSeekPosition(Audio143141 activity) {
		// Marks the first-load autoplay as done without starting any playback.
		activity.initialLoad = false;
	}

	static void onConnectionFinished(Audio143141 activity) {
		// The cache service is bound only after the player connection is done.
		activity.bindCacheService();
	}

	static void onCacheDisconnected(Audio143141 activity) {
		// Cache actions then fall back to start-service intents.
		activity.audioCacheService = null;
	}

	static String formatTime(int time) {
		// The same formatting the seek bar updates and time texts use.
		return TimeFormatter.format(time);
	}

	static void applyLoadedTrack(Audio143141 activity, AudioItem item, LoadedTrack trackInfo) {
		// Fills the dialog texts at once, on the caller's thread, without clearing the pending
		// lookup.
		activity.setTrackInfo(item, trackInfo);
	}

	static boolean setTrackTitle(Audio143141 activity, String url) {
		// Reports whether the URL differs from the last failed one; no view is touched.
		return activity.isNewBadHtml(url);
	}

	static void handleLoadedTrack(Audio143141 activity, AudioItem item, LoadedTrack trackInfo) {
		// Unlike applyLoadedTrack, this clears the pending lookup and posts the update to the main
		// thread.
		activity.postTrackInfo(item, trackInfo);
	}

	static boolean isTrackActive(Audio143141 activity, String url) {
		// Reports whether the URL's file is in the bound cache service.
		return activity.isCached(url);
	}
}
