/*
 * Shows a playlist of tracks in a list with play, pause, previous, next, shuffle and repeat
 * controls, and drives AudioService through start intents and direct calls. The playlist is either
 * built from resource arrays in onCreate or, when expandable, loaded and expanded by
 * Audio143862_PlaylistManager, whose broadcasts reach the PlaylistManagerReceiver, while player
 * state and position broadcasts reach the AudioServiceReceiver. onStart binds the audio service
 * and registers receivers, finishServiceSetup binds the cache service and starts the cache sync
 * task, and onStop undoes all of it. Shuffle and repeat modes live in shared preferences, and the
 * list scroll position lives in the activity's own preferences.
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

public class Audio143862 extends SherlockListActivity
		implements View.OnClickListener
{
	/**
	 * Returned by both getProgressDisplay and getPlaybackMode. This initializer is its only
	 * assignment, so both always return true.
	 */
	private static boolean useDefaultRingtones = true;
	private static HomeUpHelper actionBarStyler = new HomeUpHelper();
	/**
	 * Each receiver field is null while its receiver is unregistered: onStart creates and
	 * registers it only when the field is null, and onStop unregisters it and nulls the field, so
	 * a second onStart never registers twice.
	 */
	private Audio143862$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cache sync task started by finishServiceSetup. A previous task is cancelled there before it
	 * is replaced, and in onStop before the field is dropped.
	 */
	private CacheSyncTaskMain loadTask;
	/**
	 * Content view of dialog 2. It is created in onCreateDialog, filled in onPrepareDialog and
	 * stays null until that dialog is first built.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll of the track info dialog. It is saved in onSaveInstanceState, restored in
	 * onCreate and reset to 0 by updateTrackUi.
	 */
	int trackInfoScrollY;
	/**
	 * Header strings for the track info dialog, filled by setTrackInfo and carried across
	 * recreation in the saved bundle. setTrackInfo sets artist, album and year to empty strings,
	 * so those sections are hidden unless restored from a bundle.
	 */
	String trackInfoHeaderTitle;
	String trackInfoHeaderAlbum;
	String trackInfoHeaderArtist;
	String trackInfoHeaderYear;
	String trackInfoHeaderShoutcast;
	String trackInfoHeaderDescription;
	/**
	 * Item whose track info is being fetched for dialog 3. The context menu sets it, the bundle
	 * saves it, and it is cleared when a fetch ends or fails.
	 */
	AudioItem gettingTrackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * Volatile, so every thread reading it sees the latest write. isNewHtml compares a URI against
	 * it, and the bundle key LastBad7Html carries it across recreation.
	 */
	volatile String lastHtml;
	/**
	 * True when the resource arrays describe a playlist the manager must expand. It decides
	 * loading in onCreate, reloading in onRestart and saving in onStop, and it survives recreation
	 * through the bundle.
	 */
	private boolean playlistIsExpandable;
	/**
	 * Set only when onCreate receives no saved state. updateListView then plays track 0 at most
	 * once and clears it, and restorePlaybackState clears it without playing.
	 */
	boolean needsInitialSync;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * List view state from onRestoreInstanceState. onResume applies it once and then drops it.
	 */
	private Parcelable listState;
	/**
	 * Refresh action item. It is non-null only while the menu shows the item, and while it is null
	 * showRefreshProgress defers through startProgressWhenReady.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a progress request made before the menu existed. onCreateOptionsMenu replays the
	 * request, and the bundle keeps it across recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item. It is set only for an expandable playlist.
	 */
	private boolean needRefreshAction;
	/**
	 * Read by onPrepareDialog to decide whether to fill dialog 2. onCreate also uses it to load
	 * the playlist without an age limit, and it is carried across recreation.
	 */
	boolean showingTrackInfo;
	// Offset of the first list row into the playlist.
	private int listOffset;
	/**
	 * The activity's playlist. It is null until onCreate builds it or the manager delivers it, so
	 * callers check it before use.
	 */
	Playlist playlist;
	PendingTask trackLoader;
	/**
	 * Views looked up lazily with findViewById. onStop nulls seekBar and trackTitle so they are
	 * looked up again after a restart.
	 */
	SeekBar seekBar;
	TextView timeCurrent;
	private TextView timeTotal;
	/**
	 * Also used as a flag: playTrackAt nulls it, so the next updateSeekBar reloads the title from
	 * the service's now-playing text.
	 */
	private TextView trackTitle;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text passed to setTrackTitle. The service receiver compares it with no_track, and the
	 * bundle saves it.
	 */
	String statusText;
	/**
	 * Audio service reference. It is null until the service is connected and is cleared again in
	 * onDestroy.
	 */
	AudioService audioService;
	private Audio143862$AudioServiceReceiver audioServiceReceiver;
	/**
	 * finishServiceSetup binds the cache service only while this is false, and onStop unbinds and
	 * clears it when it is true.
	 */
	boolean serviceBound;
	/**
	 * Cache service reference. While it is null, the context menu falls back to DOWNLOAD and
	 * DELETE start intents, and isCached reports false.
	 */
	AudioCacheService audioCacheService;
	private Audio143862$SetRingtoneReceiver setRingtoneReceiver;
	private Audio143862$AudioCacheServiceReceiver audioCacheServiceReceiver;
	/**
	 * -1 means the theme hasn't been read yet. onCreate fills it from MenuHelper once.
	 */
	int themeIndex = -1;
	/**
	 * Refreshed from the podcast preferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One toast reused by showToast, so a new mode message replaces the text of the same toast.
	 */
	private Toast toast = null;
	/**
	 * True once the audio connection is up. bindRequested keeps onStart and playTrackAt from
	 * binding a second time before then, and onStop clears both flags after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	/**
	 * These switches are never reassigned in this class, so the ringtone, notification, alarm and
	 * share context entries stay offered; the ringtone entry also needs a phone.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean pendingRefresh = false;
	/**
	 * Created with the activity on the UI thread, so track info results posted through it run
	 * there.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	/**
	 * The same connection objects are passed to unbindService in onStop, which needs the instances
	 * used in bindService.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection7(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection10(this);
	/**
	 * Started by pauseBufferingIndicator and stopped by showBufferingIndicator. It runs
	 * DisplayBlinkRunnable2 with this activity.
	 */
	LoadingIndicator progressController = new LoadingIndicator(new DisplayBlinkRunnable2(this));
	boolean blinkVisible;
	/**
	 * Posted to the seek bar by updateSeekBar to run one second later while the service is
	 * playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable6(this);

	/**
	 * Builds the listening_to text for an item. A titled item gets its title plus the non-empty
	 * artist, album and year in parentheses, separated by commas, then its URI when the item
	 * allows sharing it. For example, title T with no artist, album A and year Y gives "T (A, Y)".
	 * An untitled item uses its URI alone, and a null item yields listening_to with an empty
	 * label.
	 */
	private String buildTrackLabel(AudioItem item)
	{
		String trackLabel = "";
		if (item != null)
		{
			trackLabel = item.getTitle();
			if ((trackLabel == null) || (trackLabel.length() <= 0))
			{
				trackLabel = item.getUri();
				if (trackLabel == null || trackLabel.length() <= 0)
				{
					trackLabel = "";
				}
				else
				{
					trackLabel = item.getUri();
				}
			}
			else
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = (artist != null) && (artist.length() > 0);
				boolean haveAlbum = (album != null) && (album.length() > 0);
				boolean haveYear = (year != null) && (year.length() > 0);
				if (haveArtist || haveAlbum || haveYear)
				{
					trackLabel += " (";
					if (haveArtist)
					{
						trackLabel += artist;
						if (haveAlbum)
						{
							trackLabel += ", " + album;
						}
						if (haveYear)
						{
							trackLabel += ", " + year;
						}
					}
					else if (haveAlbum)
					{
						trackLabel += album;
						if (haveYear)
						{
							trackLabel += ", " + year;
						}
					}
					else if (haveYear)
					{
						trackLabel += year;
					}
					trackLabel += ")";
				}
				// The URI is added only in the titled branch, because an untitled item already
				// shows its URI.
				if (item.shouldShareUri())
				{
					if (trackLabel.length() > 0)
						trackLabel += " ";
					trackLabel += item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, trackLabel);
	}

	/**
	 * Makes the playlist item at position a ringtone, notification or alarm sound. It checks
	 * external storage, the playlist, the index and item, live streams and phone support in that
	 * order, and shows a toast for the first failure. Otherwise it hands the item, the playlist
	 * folder and the RingtoneManager type to SetRingtoneService. getRingtoneTypeLabel, used in two
	 * of the toasts, throws for any other type.
	 */
	private void setAsRingtoneOrSound(int position, int type)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem item = null;
				if (playlist.isValidIndex(position))
					item = playlist.getItem(position);
				if (item != null)
				{
					// A live stream can't be set as a ringtone or other sound:
					if (item.getType().isLiveStream())
					{
						Toast.makeText(Audio143862.this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
					}
					// A device without a phone can't take a ringtone:
					else if (!hasPhone() && (type == RingtoneManager.TYPE_RINGTONE))
					{
						Toast.makeText(Audio143862.this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent setIntent = new Intent(Audio143862.this, SetRingtoneService.class);
						setIntent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_ITEM", item);
						setIntent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						setIntent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_TYPE", type);
						startService(setIntent);
					}
				}
				else
				{
					Toast.makeText(Audio143862.this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(Audio143862.this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
			}
		}
		else
		{
			Toast.makeText(Audio143862.this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to LOAD the saved JSON playlist, with the maximum age in
	 * milliseconds as MAX_AGE_MILLISECS. The receiver adopts the playlist on PLAYLIST_LOADED and
	 * calls expandPlaylist on PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long howOldIsTooOldSinceLastExpanded)
	{
		Intent loadIntent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143862.PlaylistManager.action.LOAD",
				null, Audio143862.this, Audio143862_PlaylistManager.class);
		loadIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME",
				"Audio143862_playlist.json");
		loadIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS",
				howOldIsTooOldSinceLastExpanded);
		startService(loadIntent);
	}

	/**
	 * Attaches the adapter on first call and later only swaps its playlist, then restores the
	 * scroll position saved by saveListState. Only on a fresh start does it begin playback at
	 * track 0, and only if the service is stopped or is active on a different playlist.
	 */
	void updateListView(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio143862));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				// Reads the keys that saveListState writes. Before any save both default to 0,
				// which selects the top row.
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (needsInitialSync && playlist != null && audioService != null)
			{
				boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle()
					|| (audioService.isActive() && !isPlayingPlaylist))
				{
					playTrackAt(0);
				}
				// Cleared even when nothing was played, so the check runs once per fresh start. It
				// stays set while the service isn't connected, so a later call can still start
				// track 0.
				needsInitialSync = false;
			}
		}
	}

	/**
	 * Fills the dialog header strings from item, which must not be null. With metadata, the stream
	 * title goes below the item title after a blank line, and the shoutcast text lists online or
	 * offline status, current and unique listeners, peak, max and bitrate on separate lines; a
	 * status of 0 counts as offline. A null result, or the empty singleton compared by identity,
	 * leaves the shoutcast text empty, and onPrepareDialog then hides it.
	 */
	void setTrackInfo(AudioItem item, LoadedTrack loadedTrack)
	{
		if (loadedTrack != null && loadedTrack != LoadedTrack.empty())
		{
			String newline = System.getProperty("line.separator");
			if (loadedTrack.getStreamTitle().length() > 0)
				trackInfoHeaderTitle = item.getTitle() + newline + newline + loadedTrack.getStreamTitle();
			else
				trackInfoHeaderTitle = item.getTitle();
			trackInfoHeaderShoutcast = new StringBuilder()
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
		}
		else
		{
			trackInfoHeaderTitle = item.getTitle();
			trackInfoHeaderShoutcast = "";
		}
		trackInfoHeaderArtist = "";
		trackInfoHeaderAlbum = "";
		trackInfoHeaderYear = "";
		trackInfoHeaderDescription = item.getDescription();
	}

	/**
	 * Called when a track info fetch ends. It clears the running task and item so a new request
	 * can start, then posts PlaybackStartRunnable to apply the result on the UI thread.
	 */
	void updateTrackInfo(AudioItem itemToProcess, LoadedTrack loadedTrack)
	{
		trackInfoTask = null;
		gettingTrackInfoItem = null;
		if (handler != null)
			handler.post(new PlaybackStartRunnable(this, itemToProcess, loadedTrack));
	}

	private void updateShuffleIndicator(PlaylistMode shuffleMode)
	{
		ImageView indicatorImage = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicatorImage != null)
		{
			// Any mode other than SHUFFLE shows the off icon.
			switch (shuffleMode)
			{
				case SEQUENTIAL:
					indicatorImage.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					indicatorImage.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					indicatorImage.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies a shuffle mode to both the activity's and the service's playlists and stores it
	 * under PLAYLIST_MODE. Turning shuffle on reshuffles the activity's playlist, and the
	 * service's playlist is shuffled only when its order differs from the activity's, or when the
	 * activity has no playlist. Two playlists that already share one order are not shuffled a
	 * second time.
	 */
	private void setPlaylistMode(PlaylistMode newMode, String toastMsg)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(newMode);
			if (newMode == PlaylistMode.SHUFFLE)
			{
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null)
		{
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null)
		{
			servicePlaylist.setPlaylistMode(newMode);
			// Shuffle the service's playlist unless it matches the activity's:
			if (newMode == PlaylistMode.SHUFFLE
				&& (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true))
			{
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(newMode);
		// Store the new mode so that it doesn't depend on the audio service
		// being connected:
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", newMode.name());
				// commit writes before returning, and getPlaylistMode reads this key back for
				// indicators, menus and new playlists.
				editor.commit();
			}
		}
		if (toastMsg != null && toastMsg.length() > 0)
		{
			showToast(toastMsg);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode)
	{
		ImageView indicatorImage = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicatorImage != null)
		{
			switch (repeatMode)
			{
				case OFF:
					indicatorImage.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					indicatorImage.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					indicatorImage.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_all));
					break;
				default:
					indicatorImage.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Sets the repeat mode on the service and the activity's playlist when they exist, and stores
	 * it under REPEAT_MODE, where getRepeatMode looks first.
	 */
	private void setRepeatMode(RepeatMode newMode, String toastMsg)
	{
		if (audioService != null)
			audioService.setRepeatMode(newMode);
		if (playlist != null)
			playlist.setRepeatMode(newMode);
		updateRepeatIndicator(newMode);
		// Store the new mode so that it doesn't depend on the audio service
		// being connected:
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}
		if ((toastMsg != null) && (toastMsg.length() > 0))
		{
			showToast(toastMsg);
		}
	}

	/**
	 * Shows exactly one of play and pause. Pause shows only when playing is true and the service
	 * holds this playlist, so playback of another playlist leaves play visible.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		boolean showingPause = playing && isPlayingPlaylist();
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (showingPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (showingPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * True only when the cache service is connected, the URI is non-empty and the cache's file for
	 * it exists on disk.
	 */
	boolean isCached(String uri)
	{
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null argument gives false. Otherwise the result is true unless the argument equals
	 * lastHtml, so while lastHtml is null every non-null URI counts as new.
	 */
	boolean isNewHtml(String filenameOrUri)
	{
		return filenameOrUri != null && !filenameOrUri.equals(lastHtml);
	}

	/**
	 * Selects trackIndex in the playlist, hands the playlist to the service with resume turned
	 * off, and starts the service's play action with that index. The item comes from the list
	 * adapter, so trackIndex must be within its range, and nothing is played while the service
	 * reference is null. Before the connection is up, the same intent is also used to bind; after
	 * that, updateSeekBar refreshes the controls at once.
	 */
	void playTrackAt(int trackIndex)
	{
		if (playlist != null)
			playlist.setCurrentIndex(trackIndex);
		AudioItem itemToPlay = (AudioItem) getListAdapter().getItem(trackIndex);
		if (itemToPlay != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				audioService.setResumeEnabled(false);
				Intent startIntent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				startIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", trackIndex);
				startService(startIntent);
				// Nulling the title view makes the next updateSeekBar take the now-playing text of
				// the new track.
				trackTitle = null;
				if (!serviceConnected)
				{
					bindRequested = true;
					bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
				}
				else
					updateSeekBar();
			}
		}
	}

	// Hands the given playlist to the audio service, keeping the service's
	// current track selected where possible.
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				// When the service's playlist differs from the activity's but is the same
				// playlist, the current track is carried over to newPlaylist; a different playlist
				// returns early and leaves the service untouched.
				Playlist.prepareComparison();
				if (!servicePlaylist.isEqualTo(playlist))
				{
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
						return;
					int itemIndex = servicePlaylist.getCurrentIndex();
					// The service's index is reused only while it still points at the service's
					// current item; otherwise that item is looked up in newPlaylist, first with
					// indexOf and then by URI. For example, if the playing item is found at 5,
					// newPlaylist's current index becomes 5, and a result of -1 leaves its index
					// unchanged.
					if ((itemIndex == -1)
						|| !AudioItem.isSame(servicePlaylist.getItem(itemIndex),
								audioService.getCurrentItem()))
					{
						AudioItem item = audioService.getCurrentItem();
						if (item != null)
						{
							itemIndex = newPlaylist.indexOf(item);
							if (itemIndex == -1)
								itemIndex = newPlaylist.indexOfUri(item.getUri());
						}
						else
							itemIndex = -1;
					}
					if (newPlaylist.isValidIndex(itemIndex))
					{
						newPlaylist.setCurrentIndex(itemIndex);
					}
				}
				// The player state is copied whenever the service has a playlist, including when
				// the two playlists were equal.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	/**
	 * Null or empty messages are ignored. The single toast is created on first use with empty text
	 * and then reused.
	 */
	private void showToast(String toastMsg)
	{
		if (toastMsg != null && toastMsg.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(toastMsg);
				toast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its label. Any other value throws IllegalArgumentException.
	 */
	private String getRingtoneTypeLabel(int ringtoneType)
	{
		String label = null;
		switch (ringtoneType)
		{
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
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}

	/**
	 * Both time setters look the view up only until it is found. While the layout has no such
	 * view, the text is dropped.
	 */
	private void setTotalTimeText(String timeLabel)
	{
		if (timeTotal == null)
			timeTotal = (TextView) findViewById(R.id.time_total);
		if (timeTotal != null)
		{
			timeTotal.setText(timeLabel);
		}
	}

	final void setCurrentTimeText(String timeLabel)
	{
		if (timeCurrent == null)
			timeCurrent = (TextView) findViewById(R.id.time_current);
		if (timeCurrent != null)
		{
			timeCurrent.setText(timeLabel);
		}
	}

	/**
	 * Builds a named playlist without tracks, carrying the current modes, and stores it in the
	 * manager's static slot. It then starts EXPAND with the resource arrays for files, titles,
	 * descriptions and track types, asking the manager to save the result under the same JSON
	 * filename. Refresh progress stays shown until PLAYLIST_EXPANDED or an ERROR_EXPANDING status
	 * hides it. If the builder returns null, a toast is shown and the list is redrawn with the
	 * current playlist.
	 */
	final void expandPlaylist()
	{
		Intent expandIntent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143862.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio143862_PlaylistManager.class);

		Playlist status = (new PlaylistBuilder(this)).setName("Audio143862/playlist_606234_499528_143862")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setActivityName(getClass().getName()).build();
		if (status != null)
		{
			Audio143862_PlaylistManager.setPlaylist(status);
			expandIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio143862_track_files);
			expandIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio143862_track_titles);
			expandIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio143862_track_descriptions);
			expandIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio143862_track_types);
			expandIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME",
					"Audio143862_playlist.json");
			expandIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	/**
	 * statusText is updated even when the view is absent, so the receivers' no_track comparisons
	 * and the saved state still see the text.
	 */
	final void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitle == null)
			trackTitle = (TextView) findViewById(R.id.track_title);
		if (trackTitle != null)
			trackTitle.setText(title);
	}

	/**
	 * Reads REPEAT_MODE from shared preferences, with OFF as the default. valueOf either returns a
	 * constant or throws, so the playlist and service fallbacks below run only if
	 * getSharedPreferences returns null. A stored name with no matching constant makes valueOf
	 * throw.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null)
		{
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		if (repeatMode == null)
		{
			if (playlist != null)
			{
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null)
				repeatMode = audioService.getRepeatMode();
			else
				repeatMode = RepeatMode.OFF;
		}
		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode, using the PLAYLIST_MODE key with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode playlistMode = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null)
		{
			playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE",
					PlaylistMode.SEQUENTIAL.name()));
		}
		if (playlistMode == null)
		{
			if (playlist != null)
			{
				playlistMode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
				playlistMode = audioService.getPlaylistMode();
			else
				playlistMode = PlaylistMode.SEQUENTIAL;
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its pixel offset, plus the player state and current index,
	 * in the activity's private preferences. updateListView reads listIndex and listTop back. An
	 * empty list has no child, so the offset stays 0.
	 */
	private void saveListState()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		View firstVisibleChild = getListView().getChildAt(0);
		int listTop = 0;
		if (firstVisibleChild != null)
		{
			listTop = firstVisibleChild.getTop();
		}
		SharedPreferences prefs = Audio143862.this.getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null)
			{
				ed.putInt("listIndex", listIndex);
				ed.putInt("listTop", listTop);
				if (playlist != null)
				{
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	/**
	 * True only when both the service and the playlist exist and isSamePlaylist matches them. The
	 * receivers and controls use it to ignore playback of other playlists.
	 */
	final boolean isPlayingPlaylist()
	{
		return (audioService != null) && (playlist != null)
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Stops the progress controller and shows the current time. It does nothing until timeCurrent
	 * has been found, which setCurrentTimeText does.
	 */
	void showBufferingIndicator()
	{
		if (progressController != null && timeCurrent != null)
		{
			progressController.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reports a phone unless the TelephonyManager says PHONE_TYPE_NONE. A null manager counts as a
	 * phone.
	 */
	private boolean hasPhone()
	{
		TelephonyManager tm = (TelephonyManager) Audio143862.this
				.getSystemService(Context.TELEPHONY_SERVICE);
		return ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}

	/**
	 * Builds the text/plain share intent from the first source that gives text. That is the
	 * service's now-playing text, when it isn't empty or no_track, plus the current item's URI
	 * when sharing it is allowed; then buildTrackLabel of the playlist's current item; then
	 * listening_to with the app title. It is built for the share provider in onCreateOptionsMenu
	 * and again on each share menu tap.
	 */
	private Intent createShareIntent()
	{
		final String MIME_TYPE = "text/plain";
		String extraText = "";
		if (audioService != null && audioService.isPrepared())
		{
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0
				&& !trackTitle.equals(getString(R.string.no_track)))
			{
				extraText = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && (item.shouldShareUri()))
			{
				if (extraText.length() > 0)
					extraText += " ";
				extraText += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			extraText = buildTrackLabel(playlist.getCurrentItem());
		}
		if (extraText.length() == 0)
			extraText = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeIndex));
		Intent result = new Intent(Intent.ACTION_SEND);
		result.setType(MIME_TYPE);
		result.putExtra(Intent.EXTRA_TEXT, extraText);
		return result;
	}

	private void showRefreshProgress()
	{
		// If the menu item isn't there yet, start the progress once it is:
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else
			startProgressWhenReady = true;
	}

	/**
	 * Moves the bar and the current time back to 0 without touching the maximum or the total time.
	 */
	void resetSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTimeText("0:00");
	}

	/**
	 * Also clears any pending request, so a menu created later starts without progress.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Looks up the seek bar on every call. When the service plays this playlist, it enables the
	 * bar and, if the service is prepared, copies the duration and position into it; a value of -1
	 * from either shows 0:00. While playing, progressUpdater is posted to run a second later. Each
	 * call attaches a new SeekProgressListener and sets the play/pause buttons from isPlaying.
	 * With no service or another playlist, the bar is only disabled.
	 */
	final void updateSeekBar()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if (audioService != null && isPlayingPlaylist())
			{
				seekBar.setEnabled(true);
				if (audioService.isPrepared())
				{
					seekBar.setMax(audioService.getDuration());
					if (trackTitle == null)
						setTrackTitle(audioService.getNowPlayingText());
					int playerPosition = audioService.getPosition();
					if (playerPosition != -1)
					{
						seekBar.setProgress(playerPosition);
						setCurrentTimeText(TimeFormatter.format(playerPosition));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int totalDuration = audioService.getDuration();
					if (totalDuration != -1)
					{
						setTotalTimeText(TimeFormatter.format(totalDuration));
					}
					else
					{
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000L);
				}
				else
				{
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekProgressListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist goes to the manager through its static slot before SAVE starts, because the
	 * intent carries only the filename.
	 */
	final void savePlaylist()
	{
		Intent saveIntent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143862.PlaylistManager.action.SAVE",
				null, Audio143862.this, Audio143862_PlaylistManager.class);
		saveIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME",
				"Audio143862_playlist.json");
		Audio143862_PlaylistManager.setPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Starts the progress controller. The Paused state broadcast and a paused playlist load call
	 * it.
	 */
	void pauseBufferingIndicator()
	{
		if (progressController != null)
			progressController.start();
	}

	/**
	 * Both indicators are drawn from the stored preferences, not from the playlist.
	 */
	void updateModeIndicators()
	{
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * ActivityLifecycleHelper sees the back press before the default handling runs.
	 */
	@Override
	public void onBackPressed()
	{
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Routes the control clicks. Play gives the activity's playlist back to the service and plays
	 * its current index, or 0 without a playlist; pause and stop only send actions. Previous and
	 * next go through the service only when it plays this playlist, and otherwise move the
	 * playlist's own current index and redraw the list. Shuffle toggles between SEQUENTIAL and
	 * SHUFFLE, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(final View v)
	{
		if (v != null)
		{
			switch (v.getId())
			{
				case R.id.play:
					if (audioService != null)
					{
						// Restore the playlist in case the service switched playlists:
						audioService.setPlaylist(playlist);
						audioService.notifyPlaylistChanged();
						Intent startIntent = new Intent(audioService.getPlayAction(), null, this,
								audioService.getClass());
						startIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX",
								playlist != null ? playlist.getCurrentIndex() : 0);
						startIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
						startService(startIntent);
					}
					break;
				case R.id.pause:
					if (audioService != null)
					{
						startService(new Intent(audioService.getPauseAction(), null, this,
								audioService.getClass()));
					}
					break;
				case R.id.stop:
					if (audioService != null)
					{
						startService(new Intent(audioService.getStopAction(), null, this,
								audioService.getClass()));
					}
					break;
				case R.id.prev:
					if (isPlayingPlaylist())
						startService(new Intent(audioService.getPreviousAction(), null, this,
								audioService.getClass()));
					else
					{
						if (playlist != null)
						{
							playlist.previous();
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
						else
						{
							Toast.makeText(Audio143862.this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
					}
					break;
				case R.id.next:
					if (isPlayingPlaylist())
						startService(new Intent(audioService.getNextAction(), null, this,
								audioService.getClass()));
					else
					{
						if (playlist != null)
						{
							playlist.next(AdvanceReason.MANUAL);
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
						else
						{
							Toast.makeText(Audio143862.this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
					}
					break;
				case R.id.indicator_shuffle_box:
				{
					PlaylistMode shuffleMode = getPlaylistMode();
					if (shuffleMode == PlaylistMode.SEQUENTIAL)
					{
						setPlaylistMode(PlaylistMode.SHUFFLE,
								getString(R.string.audio_shuffle_is_on));
					}
					else
					{
						setPlaylistMode(PlaylistMode.SEQUENTIAL,
								getString(R.string.audio_shuffle_is_off));
					}
				}
					break;
				case R.id.indicator_repeat_box:
				{
					RepeatMode repeatMode = getRepeatMode();
					switch (repeatMode)
					{
						case OFF:
							setRepeatMode(RepeatMode.ONE_TRACK,
									getString(R.string.repeating_current_song));
							break;
						case ONE_TRACK:
							setRepeatMode(RepeatMode.ALL_TRACKS,
									getString(R.string.repeating_all_songs));
							break;
						case ALL_TRACKS:
							setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
							break;
						default:
							break;
					}
				}
					break;
			}
		}
	}

	/**
	 * Item ids hold list positions and group ids pick the action: 1 to 3 set ringtone,
	 * notification or alarm sounds, 4 shares the track label, 6 opens track info, 11 and 12
	 * download with or without autoplay, 13 cancels a download, 14 and 15 play, 16 and 17 pause or
	 * stop the current track, 18 rewinds and 19 deletes the cached file. Handled groups return
	 * true even when their checks let nothing happen; an id of -1 or an unknown group goes to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = false;
		int itemId = item.getItemId();
		if (itemId != -1)
		{
			// listOffset turns a list position into a playlist index; for example, position 2 with
			// an offset of 0 is index 2.
			itemId += this.listOffset;
			int groupId = item.getGroupId();
			switch (groupId)
			{
				case 1:
					if (ringtoneEnabled)
						setAsRingtoneOrSound(itemId, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					if (notificationEnabled)
						setAsRingtoneOrSound(itemId, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					if (alarmEnabled)
						setAsRingtoneOrSound(itemId, RingtoneManager.TYPE_ALARM);
					break;
				case 4:
					if (shareEnabled)
					{
						Intent shareIntent = null;
						if (playlist != null)
						{
							AudioItem selectedItem = playlist.getItem(itemId);
							if (selectedItem != null)
							{
								String trackLabel = buildTrackLabel(selectedItem);
								if (trackLabel.length() == 0)
								{
									trackLabel = getString(R.string.listening_to,
											MenuHelper.getAppTitle(this, themeIndex));
								}

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
							}
							else
							{
								Toast.makeText(Audio143862.this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(Audio143862.this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					break;
				case 6:
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(itemId);
						if (selectedItem != null)
						{
							selectedItem.getType().isLiveStream();
							gettingTrackInfoItem = selectedItem;
							// onPrepareDialog for dialog 3 starts fetching info for
							// gettingTrackInfoItem, so the item has to be set before the dialog is
							// shown.
							showDialog(3);
						}
					}
					break;
				case 11:
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(itemId);
						if (selectedItem != null && selectedItem.isCacheable()
							&& !selectedItem.getType().isLiveStream())
						{
							// With the cache service bound, the download is requested directly.
							// Otherwise a DOWNLOAD intent starts the service with the URI and the
							// autoplay flag.
							if (audioCacheService != null)
							{
								audioCacheService.download(selectedItem.getUri(), false, true);
							}
							else
							{
								Intent startIntent = new Intent(
										"com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								startIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI",
										selectedItem.getUri());
								startIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", true);
								startService(startIntent);
							}
						}
					}
					break;
				case 12:
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(itemId);
						if (selectedItem != null && selectedItem.isCacheable()
							&& !selectedItem.getType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.download(selectedItem.getUri(), false, false);
							}
							else
							{
								Intent startIntent = new Intent(
										"com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								startIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI",
										selectedItem.getUri());
								startIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", false);
								startService(startIntent);
							}
						}
					}
					break;
				case 13:
					if (playlist != null && audioCacheService != null)
					{
						AudioItem selectedItem = playlist.getItem(itemId);
						if (selectedItem != null)
						{
							audioCacheService.cancelDownload(selectedItem.getUri());
						}
					}
					break;
				case 14:
					playTrackAt(itemId);
					break;
				case 15:
					playTrackAt(itemId);
					break;
				case 16:
					// Pause and stop act only when the service holds this playlist and the chosen
					// row is its current track; for any other row the entry does nothing.
					if (audioService != null && playlist != null)
					{
						boolean currentTrackSelected = playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(itemId);
						if (currentTrackSelected)
						{
							audioService.notifyPlaylistChanged();
							audioService.setResumeEnabled(false);
							startService(new Intent(audioService.getPauseAction(), null, this,
									audioService.getClass()));
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null)
					{
						boolean currentTrackSelected = playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(itemId);
						if (currentTrackSelected)
						{
							audioService.notifyPlaylistChanged();
							audioService.setResumeEnabled(false);
							startService(new Intent(audioService.getStopAction(), null, this,
									audioService.getClass()));
						}
					}
					break;
				case 18:
					if (audioService != null && playlist != null)
					{
						boolean settingsChanged;
						// For the playing track, the player seeks to 0 and the cached progress is
						// reset. For any other track, only the cached progress is reset, which
						// needs the cache service. The list is redrawn only when something was
						// reset.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId))
						{
							audioService.notifyPlaylistChanged();
							audioService.setResumeEnabled(false);
							audioService.seekTo(0);
							if (audioCacheService != null)
							{
								audioCacheService.setProgress(playlist.getUri(itemId), 0);
							}
							settingsChanged = true;
						}
						else if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUri(itemId), 0);
							settingsChanged = true;
						}
						else
						{
							settingsChanged = false;
						}
						if (settingsChanged)
						{
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
				case 19:
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(itemId);
						if (selectedItem != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.deleteCachedFile(selectedItem.getUri());
							}
							else
							{
								Intent startIntent = new Intent(
										"com.CyleRia.AghaniNansyAjram.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								startIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI",
										selectedItem.getUri());
								startService(startIntent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Inflates the music controls, wires the click listeners, themes the action bar and then
	 * obtains the playlist. If the manager isn't loading, an expandable playlist is loaded through
	 * it, and a plain one is built from the resource arrays and shown at once. If the manager is
	 * busy, the result is left to its broadcasts, and only the refresh state is set up here. A
	 * saved bundle restores the track info fields, the title and the refresh flags.
	 */
	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own id instead of giving it the stub's id.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null)
				stub.setVisibility(View.GONE);
			else
			{
				TextView ti = (TextView) inflated.findViewById(R.id.track_title);
				if (ti != null)
				{
					try
					{
						ti.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
						// keep the default color
					}
				}
			}
		}
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
		{
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
		{
			nextButton.setOnClickListener(this);
		}
		View viewToClick = findViewById(R.id.indicator_shuffle_box);
		if (viewToClick != null)
		{
			viewToClick.setOnClickListener(this);
		}
		viewToClick = findViewById(R.id.indicator_repeat_box);
		if (viewToClick != null)
		{
			viewToClick.setOnClickListener(this);
		}
		if (themeIndex == -1)
			themeIndex = MenuHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			MenuHelper.setupActionBar(actionBar, false,
					actionBarStyler.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, actionBar, themeIndex);
		}
		ListView listView = this.getListView();
		this.registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.setImage(backgroundImage, getResources(),
					R.drawable.audio143862_background_image);
		}
		boolean refreshPlayerState = false;
		if (bundle != null)
		{
			showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			lastHtml = bundle.getString("LastBad7Html");
			String err = "got mLastBad7Html: " + lastHtml;
			gettingTrackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
			// A track info request in progress, or an open track info dialog, both make the
			// playlist load below ignore its age.
			refreshPlayerState = gettingTrackInfoItem != null ? true : showingTrackInfo;
			trackInfoHeaderTitle = bundle.getString("TrackInfoTitle");
			trackInfoHeaderAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoHeaderArtist = bundle.getString("TrackInfoArtist");
			trackInfoHeaderYear = bundle.getString("TrackInfoYear");
			trackInfoHeaderShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoHeaderDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			statusText = bundle.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			playlistIsExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}
		// Only a fresh start asks updateListView to start playback, so recreation after rotation
		// doesn't restart at track 0.
		needsInitialSync = (bundle == null);
		if (!Audio143862_PlaylistManager.isLoading(this))
		{
			playlistIsExpandable = Playlist.isExpandable(
					this,
					R.array.Audio143862_track_types,
					R.array.Audio143862_track_files);
			if (playlistIsExpandable)
			{
				needRefreshAction = true;
				boolean reloadFromCache = showingTrackInfo || refreshPlayerState;
				// Reload without an age limit when restoring track info, else allow one day:
				long howOldIsTooOldSinceLastExpanded = reloadFromCache ? 0L : 86400000L;
				loadPlaylist(howOldIsTooOldSinceLastExpanded);
			}
			else
			{
				playlist = (new PlaylistBuilder(this)).setName("Audio143862/playlist_606234_499528_143862")
						.setTracks(this, R.array.Audio143862_track_files,
								R.array.Audio143862_track_titles,
								R.array.Audio143862_track_descriptions,
								R.array.Audio143862_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
						.setActivityName(getClass().getName()).build();
				this.updateListView(listView);
			}
		}
		else
		{
			// With a bundle the refresh flags were already restored above, so they are recomputed
			// only on a fresh start.
			if (bundle == null)
			{
				playlistIsExpandable = Playlist.isExpandable(
						this,
						R.array.Audio143862_track_types,
						R.array.Audio143862_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			// A running expand shows the spinner, deferred until the menu exists.
			if (Audio143862_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		// volume keys adjust music volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	/**
	 * Menu items carry the list position as their id and an action as their group;
	 * onContextItemSelected adds listOffset back. A position outside the playlist gets no items.
	 * The ringtone entry appears only on devices with a phone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if ((playlist != null) && playlist.isValidIndex(position))
		{
			AudioItem item = playlist.getItem(position);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && (hasPhone()))
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			// The cache entries that onContextItemSelected handles, for the items it may cache.
			if (item != null && item.isCacheable() && !item.getType().isLiveStream())
			{
				menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
				menu.add(12, info.position, 0, R.string.audio_context_menu_download);
				menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
				menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
				menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * Dialog 0 is the about box, 2 the track info view with its OK and cancel listeners, and 3 an
	 * indeterminate progress dialog whose cancel listener gets this activity. Dialogs opened with
	 * showDialog are kept, so each id is built once and refreshed in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog result;
		switch (id)
		{
			case 0:
				result = AboutDialogBuilder.createAboutDialog(this);
				break;
			case 2:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				result = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogOkListener3(this))
						.setOnCancelListener(new DialogCancelListener5(this)).create();
				break;
			case 3:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				result = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new LoadTaskCancelListener2(this));
				break;
			}
			default:
				result = super.onCreateDialog(id);
				break;
		}
		return result;
	}

	/**
	 * Inflates the list menu and then the default menu. The share provider gets a share intent
	 * built now, so it reflects the track as of menu creation. The refresh item is kept only when
	 * needRefreshAction is set, and a spinner requested earlier is shown once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareProvider != null)
				{
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is only needed for an expandable playlist:
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running track info task, drops the service reference and releases the background
	 * drawables. Unbinding and unregistering happen in onStop.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfoItem = null;
		audioService = null;
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Negative indexes are ignored; any other tapped row is played through playTrackAt.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int itemIndex = listOffset + position;
		if (itemIndex >= 0)
			playTrackAt(itemIndex);
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Refresh saves the scroll position first, so updateListView can restore it when the expanded
	 * playlist arrives. Shuffle items leave handled false, so MenuHelper and the superclass also
	 * see them. Repeat items count as handled only with a playlist. Go to current track scrolls to
	 * the service's current index minus listOffset, or shows a toast when this playlist isn't
	 * active.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				handled = true;
				break;
			case R.id.refresh:
				saveListState();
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
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				AudioService service = audioService;
				if (isPlayingPlaylist() && service.isActive())
				{
					getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
				}
				else
				{
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
			default:
				break;
		}
		if (handled || MenuHelper.handleOptionsItem(this, item)
			|| super.onOptionsItemSelected(item))
		{
			return true;
		}
		return false;
	}

	/**
	 * The list position is saved each time the activity leaves the foreground.
	 */
	@Override
	protected void onPause()
	{
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		saveListState();
		retainingInstance = false;
	}

	/**
	 * For dialog 2, fills the view from the header strings when showingTrackInfo is set. The title
	 * falls back to track_has_no_title, and artist, album, year, shoutcast and description each
	 * hide their heading, line and text when their string is empty. For dialog 3, starts the fetch
	 * for gettingTrackInfoItem. A stream with a new URI gets a StreamMetadataTask, a stream
	 * already seen gets an empty result at once, an asset is read through its file descriptor, and
	 * anything else by URI. With no item, an error toast is posted.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null)
				{
					if (trackInfoHeaderTitle != null && trackInfoHeaderTitle.length() > 0)
						tv.setText(trackInfoHeaderTitle);
					else
						tv.setText(getString(R.string.track_has_no_title));
				}
				View label = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoHeaderArtist != null && trackInfoHeaderArtist.length() > 0)
				{
					if (label != null)
						label.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (tv != null)
					{
						tv.setText(trackInfoHeaderArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (label != null)
						label.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}

				label = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoHeaderAlbum != null && trackInfoHeaderAlbum.length() > 0)
				{
					if (label != null)
						label.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (tv != null)
					{
						tv.setText(trackInfoHeaderAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (label != null)
						label.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}

				label = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoHeaderYear != null && trackInfoHeaderYear.length() > 0)
				{
					if (label != null)
						label.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (tv != null)
					{
						tv.setText(trackInfoHeaderYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (label != null)
						label.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}

				label = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoHeaderShoutcast != null && trackInfoHeaderShoutcast.length() > 0)
				{
					if (label != null)
						label.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (tv != null)
					{
						tv.setText(trackInfoHeaderShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (label != null)
						label.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}

				label = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoHeaderDescription != null && trackInfoHeaderDescription.length() > 0)
				{
					if (label != null)
						label.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (tv != null)
					{
						tv.setText(trackInfoHeaderDescription);
						tv.setVisibility(View.VISIBLE);
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null)
						{
							// The saved scroll offset is applied through a runnable posted to the
							// scroll view, not directly.
							sv.post(new ScrollToPositionRunnable7(this, sv));
						}
					}
				}
				else
				{
					if (label != null)
						label.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3)
		{
			AudioItem itemToProcess = gettingTrackInfoItem;
			if (itemToProcess != null)
			{
				if (itemToProcess.getType().isLiveStream())
				{
					if (isNewHtml(itemToProcess.getUri()))
					{
						gettingTrackInfoItem = itemToProcess;
						TrackLoadListener2 callback = new TrackLoadListener2(this, itemToProcess);
						StreamMetadataTask metadataLoader = new StreamMetadataTask(callback);
						trackInfoTask = metadataLoader;
						metadataLoader.execute(itemToProcess.getUri());
					}
					else
					{
						updateTrackInfo(itemToProcess, LoadedTrack.empty());
					}
				}
				else
				{
					gettingTrackInfoItem = itemToProcess;
					TrackInfoListener callback = new TrackInfoListener(this, itemToProcess);
					if (itemToProcess.isAsset())
					{
						RemoteTrackInfoTask assetLoader = new RemoteTrackInfoTask(callback);
						trackInfoTask = assetLoader;
						try
						{
							String trackFileName = itemToProcess.getUri();
							String audioFolder = playlist != null ? playlist.getFolder() : null;
							// An empty or null playlist folder uses the URI as the asset path; for
							// example, folder "audio" and file "t.mp3" give "audio/t.mp3".
							String assetPath = (audioFolder != null) && !("".equals(audioFolder))
									? audioFolder + "/" + trackFileName : trackFileName;
							assetLoader.execute(getAssets().openFd(assetPath));
						}
						catch (IOException e)
						{
							// If the asset can't be opened, the fetch state is cleared and
							// TrackInfoFallbackRunnable is posted instead.
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							if (handler != null)
								handler.post(new TrackInfoFallbackRunnable(this, itemToProcess));
						}
					}
					else
					{
						RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
						trackInfoTask = remoteTask;
						remoteTask.execute(itemToProcess.getUri());
					}
				}
			}
			else if (handler != null)
			{
				handler.post(new TrackErrorToastRunnable(this));
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored modes. Any shuffle mode other than
	 * SEQUENTIAL checks the shuffle-on entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffleSubMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleSubMenu != null)
		{
			SubMenu shuffleMenu = shuffleSubMenu.getSubMenu();
			if (shuffleMenu != null)
			{
				PlaylistMode mode = getPlaylistMode();
				MenuItem modeItem = shuffleMenu
						.findItem(mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (modeItem != null)
					modeItem.setChecked(true);
			}
		}
		MenuItem repeatSubMenu = menu.findItem(R.id.repeat_mode);
		if (repeatSubMenu != null)
		{
			SubMenu repeatMenu = repeatSubMenu.getSubMenu();
			if (repeatMenu != null)
			{
				int id;
				RepeatMode mode = getRepeatMode();
				switch (mode)
				{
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
				MenuItem repeatModeItem = repeatMenu.findItem(id);
				if (repeatModeItem != null)
					repeatModeItem.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, acts on the manager's last status. EXPANDED expands again, SAVED
	 * reloads the saved file with a one-day age limit, and any other status does nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistIsExpandable)
		{
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus pStatus = Audio143862_PlaylistManager.readStatus(this);
			if (pStatus == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (pStatus == PlaylistStatus.SAVED)
			{
				// one day
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * The list state is applied here, after onCreate may have set the adapter, and then cleared so
	 * it isn't applied twice.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list state, the pending track info item, the dialog header strings, the refresh
	 * flags and the title under the keys that onCreate and onRestoreInstanceState read. The scroll
	 * offset is read from the live dialog only while it is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (gettingTrackInfoItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		savedInstanceState.putString("LastBad7Html", lastHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null)
			{
				trackInfoScrollY = sv.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoHeaderTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoHeaderAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoHeaderArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoHeaderYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoHeaderShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoHeaderDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service unless it is connected or a bind was already requested, using a
	 * START intent with player type 0. It then registers the audio, ringtone and playlist manager
	 * receivers, each only while its field is null, and refreshes the seek bar.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(getSupportActionBar(), themeIndex);
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceConnected)
		{
			if (!bindRequested)
			{
				bindRequested = true;
				Intent startIntent = new Intent("com.CyleRia.AghaniNansyAjram.audio.action.START", null, this,
						AudioService.class);
				startIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
				bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
		if (audioServiceReceiver == null)
		{
			IntentFilter audioFilter = new IntentFilter(
					"com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio143862$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, audioFilter);
		}
		if (setRingtoneReceiver == null)
		{
			IntentFilter setRingtoneFilter = new IntentFilter(
					"com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio143862$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, setRingtoneFilter);
		}
		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.AghaniNansyAjram.Audio143862.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143862.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143862.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143862.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143862.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio143862$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}
		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless a save is already running, cancels the cache sync task,
	 * unbinds both services and unregisters all four receivers, nulling each field so onStart and
	 * finishServiceSetup create them again. Dropping trackTitle and seekBar forces fresh view
	 * lookups later.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		if (playlistIsExpandable)
		{
			if (!Audio143862_PlaylistManager.isSaving(this))
			{
				savePlaylist();
			}
		}
		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}
		if (serviceConnected)
		{
			unbindService(audioConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		// finishServiceSetup bound the cache service and registered its receiver.
		if (serviceBound)
		{
			unbindService(cacheConnection);
			serviceBound = false;
		}
		if (audioCacheServiceReceiver != null)
		{
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitle = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}

	// Helpers used by the connections, listeners and tasks

	static String formatTime(int millis)
	{
		return TimeFormatter.format(millis);
	}

	// Fixed settings; the player connection hands getPlaybackMode to the service.
	static boolean getProgressDisplay()
	{
		return useDefaultRingtones;
	}

	static boolean getPlaybackMode()
	{
		return useDefaultRingtones;
	}

	/**
	 * Clears needsInitialSync so that updateListView no longer starts track 0.
	 */
	static void restorePlaybackState(Audio143862 activity)
	{
		activity.needsInitialSync = false;
	}

	/**
	 * The last step of connecting to the audio service: binds the cache service, registers its
	 * receiver, and starts the task that brings the items' cache states in line with the player.
	 */
	static void finishServiceSetup(Audio143862 activity)
	{
		// Skips the bind while serviceBound is set, so repeated setup doesn't bind twice.
		if (!activity.serviceBound)
			activity.bindService(new Intent(activity, AudioCacheService.class), activity.cacheConnection, BIND_AUTO_CREATE);
		if (activity.audioCacheServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter();
			// Registers nine cache actions, each the AudioCache broadcast prefix followed by one
			// suffix from the list.
			for (String action : new String[] { "CANCELLED", "ERROR", "SAVED", "LOADED", "STATUS_CHANGE", "DELETED", "DOWNLOADED", "DOWNLOADING", "ALREADY_IN_CACHE" })
				filter.addAction("com.CyleRia.AghaniNansyAjram.AudioCache.broadcast." + action);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			activity.audioCacheServiceReceiver = new Audio143862$AudioCacheServiceReceiver();
			activity.audioCacheServiceReceiver.activity = activity;
			activity.registerReceiver(activity.audioCacheServiceReceiver, filter);
		}
		// An earlier sync task is cancelled before the new one is started, so loadTask always
		// refers to the latest one.
		if (activity.loadTask != null)
			activity.loadTask.cancel(true);
		activity.loadTask = new CacheSyncTaskMain();
		activity.loadTask.activity = activity;
		activity.loadTask.execute();
	}

	/**
	 * With the reference gone, the context menu falls back to DOWNLOAD and DELETE intents, and
	 * isCached reports false.
	 */
	static void onAudioCacheDisconnected(Audio143862 activity)
	{
		activity.audioCacheService = null;
	}

	/**
	 * Forgets the finished track info task so a new fetch can be tracked.
	 */
	static void clearTrackInfo(Audio143862 activity)
	{
		activity.trackInfoTask = null;
	}

	/**
	 * Forgets the item whose info was requested, so a later recreation doesn't resume that fetch.
	 */
	static void resetTrackInfoState(Audio143862 activity)
	{
		activity.gettingTrackInfoItem = null;
	}

	// A new track info dialog starts at the top.
	static void updateTrackUi(Audio143862 activity)
	{
		activity.trackInfoScrollY = 0;
	}
}
