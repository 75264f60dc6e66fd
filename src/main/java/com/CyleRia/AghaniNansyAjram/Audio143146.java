/*
 * Runs a list screen for one fixed playlist of audio tracks and drives a separately running audio
 * service from it with start-service intents, while binding to that service to read its state. The
 * playlist is either built straight from resource arrays or, when those arrays make it expandable,
 * loaded or expanded by the playlist manager service, which hands the result back through a static
 * holder and a PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast. onStart binds the player and
 * registers the broadcast receivers, and onStop unbinds and unregisters each of them, so every
 * visible period starts with a fresh set. Shuffle and repeat modes live in a named preferences
 * file, the list scroll position in the activity's own preferences, and dialog text in the
 * instance-state bundle.
 */
package com.CyleRia.AghaniNansyAjram;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

public class Audio143146 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Static and assigned only here, so every instance reports the same value from isEnabled.
	 */
	private static boolean sFlagEnabled = true;

	/**
	 * Shared by all instances; onCreate asks it whether the action bar's home button acts as up
	 * for the "list" screen.
	 */
	private static HomeUpHelper sThemeHelper = new HomeUpHelper();

	/**
	 * Set by onCreateOptionsMenu only while needRefreshAction is true and null otherwise; while it
	 * is null, startProgressSpinner records the request in progressPending instead of showing
	 * anything.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * True when the playlist is expandable; decides whether the refresh item stays in the options
	 * menu, and is carried across recreation in the instance state.
	 */
	private boolean needRefreshAction;

	/**
	 * Remembers a spinner request made before the refresh item existed, so onCreateOptionsMenu can
	 * start the spinner once the item is found.
	 */
	private boolean progressPending;

	/**
	 * Result of Playlist.isExpandable over the track type and file arrays; gates the save in
	 * onStop and the reload in onRestart.
	 */
	private boolean playlistExpandable;

	/**
	 * True only for a creation without saved state; restoreListState uses it once to auto-start
	 * track 0 and then clears it.
	 */
	boolean initialLoad;

	/**
	 * Compared by differsFromLastHtml: a live stream whose uri equals this value gets empty info
	 * instead of a metadata fetch. Being volatile, a write from another thread is seen by the UI
	 * thread.
	 */
	volatile String lastHtml;

	/**
	 * True while track info dialog 2 is meant to be showing; onPrepareDialog fills that dialog
	 * only when it is set, and onCreate restores it.
	 */
	boolean showingTrackInfo;

	/**
	 * The item whose info dialog 3 is loading; postTrackInfo and the asset failure path clear it.
	 * A non-null value restored in onCreate also counts as track info having been seen.
	 */
	AudioItem trackInfoItem;

	/**
	 * Created and started by bindCacheService; a new bind cancels the previous one, and onStop
	 * cancels it and drops the reference.
	 */
	private CacheRefreshTask9 pendingLoader;

	/**
	 * Refreshed from PodcastPreferences in every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * The running info load started in onPrepareDialog for dialog 3; postTrackInfo clears it and
	 * onDestroy cancels it with interruption.
	 */
	TrackInfoTask infoLoadTask;

	PendingTask trackTask;

	/**
	 * Vertical scroll of the track info dialog, saved in onSaveInstanceState only while that
	 * dialog is showing and reset to 0 by prepareTrackInfoDialog.
	 */
	int trackInfoScrollY;

	/**
	 * The six trackInfo strings are the text of dialog 2; applyTrackInfo fills them, the
	 * instance-state bundle carries them across recreation, and a null or empty one hides its
	 * heading, line and text in onPrepareDialog.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * Inflated in onCreateDialog for id 2; onPrepareDialog and onSaveInstanceState look up the
	 * dialog's child views through it.
	 */
	private View trackInfoView;

	/**
	 * These four switches gate both adding the matching context menu entries and acting on a
	 * selected entry; all start true.
	 */
	private boolean ringtoneEnabled = true;

	private boolean notificationEnabled = true;

	private boolean alarmEnabled = true;

	private boolean shareEnabled = true;

	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring the share provider.
	 */
	private boolean shareMenuEnabled = true;

	/**
	 * Null until built from resources in onCreate or delivered by the playlist manager; it is
	 * handed to the service each time a track is played.
	 */
	Playlist playlist;

	/**
	 * -1 means not yet resolved; onCreate then asks MenuHelper for the theme, and the value is
	 * reused for the action bar and the share fallback text.
	 */
	int themeId = -1;

	/**
	 * List view state carried from onRestoreInstanceState to onResume, applied there once and then
	 * cleared so a later resume does not jump back.
	 */
	private Parcelable listState;

	/**
	 * Created on the first showToast call and reused after that, so repeated messages go through a
	 * single toast.
	 */
	private Toast toast = null;

	/**
	 * Read by playTrack and onStart to decide whether to bind; onStop unbinds only when it is true
	 * and then clears it together with bindRequested.
	 */
	boolean serviceConnected = false;

	/**
	 * Set just before bindService so onStart does not issue a second bind while the first is still
	 * pending.
	 */
	private boolean bindRequested = false;

	/**
	 * Last text given to setTrackTitle; saved as "StatusText" and restored in onCreate, and
	 * broadcasts compare it with the no_track string.
	 */
	String statusText;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean configChanging;

	/**
	 * Built during construction of the activity, so it posts to the main looper; task callbacks
	 * use it to get their results onto the UI thread.
	 */
	private final Handler mainHandler = new Handler();

	/**
	 * Added to every list row position to form a playlist index, and subtracted again for
	 * goto_current_track; with offset 0, row 3 is track 3.
	 */
	private int listOffset;

	/**
	 * -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;

	/**
	 * Name of the preferences file that holds the playlist and repeat modes; the list position
	 * goes to getPreferences instead, a separate per-activity file.
	 */
	private static final String AUDIO_ACTIVITY_PREFS_NAME = "com.CyleRia.AghaniNansyAjram.AudioActivity";

	/**
	 * LIST_POSITION_KEY and LIST_TOP_KEY hold the first visible row and its pixel offset, written
	 * by saveListPosition and read by restoreListState.
	 */
	private static final String LIST_POSITION_KEY = "listIndex";

	private static final String LIST_TOP_KEY = "listTop";

	/**
	 * Written by saveListPosition with the playlist's player state name.
	 */
	private static final String PLAYER_STATE_KEY = "playerState";

	private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";

	private static final String REPEAT_MODE_KEY = "REPEAT_MODE";

	/**
	 * Keys of the instance-state bundle, written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String SHOW_TRACK_INFO_KEY = "ShowingTrackInfo";

	private static final String TRACK_INFO_ITEM_KEY = "GettingTrackInfo";

	private static final String LAST_BAD7_HTML_KEY = "LastBad7Html";

	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";

	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";

	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";

	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";

	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";

	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";

	private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";

	private static final String START_PROGRESS_KEY = "StartProgressWhenActionReady";

	private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";

	private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";

	/**
	 * The file name given to the playlist manager for every load, expand and save request.
	 */
	static final String PLAYLIST_FILENAME = "Audio143146_playlist.json";

	/**
	 * Every use checks it for null first; onDestroy clears it.
	 */
	AudioService audioService;

	/**
	 * The receivers are created and registered in onStart only while null, and onStop unregisters
	 * and nulls them, so each start registers exactly one of each.
	 */
	private PlaylistManagerReceiver playlistManagerReceiver;

	private SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Views cached on first lookup; onStop and playTrack null trackTitleView so refreshSeekBar
	 * sets the title text again.
	 */
	private TextView trackTitleView;

	private ImageView backgroundImage;

	SeekBar seekBar;

	TextView currentTimeView;

	private TextView totalTimeView;

	private ImageButton playButton;

	private ImageButton pauseButton;

	/**
	 * Guards bindCacheService against a second bind and onStop against unbinding a connection that
	 * was never bound.
	 */
	boolean cacheServiceBound;

	/**
	 * When null, the context menu cache actions send intents to the cache service instead of
	 * calling it directly.
	 */
	AudioCacheService audioCacheService;

	private AudioServiceReceiver audioServiceReceiver;

	private AudioCacheServiceReceiver cacheReceiver;

	boolean stopRequested = false;

	private ServiceConnection playerConnection = new AudioServiceConnection5(this);

	private ServiceConnection cacheConnection = new AudioCacheServiceConnection(this);

	/**
	 * Builds the "listening to" text for an item. With a title, any non-empty album, artist and
	 * genre follow in parentheses, in that order and comma-separated; title "Song" with album "A"
	 * and genre "G" gives "Song (A, G)". If the item asks for its uri to be shared, the uri
	 * follows after a space. A null item formats an empty description.
	 */
	private String describeItem(final AudioItem item) {
		String description = "";
		if (item != null) {
			description = item.getTitle();
			if (description != null && description.length() > 0 ) {
				final String album = item.getAlbum();
				final String artist = item.getArtist();
				final String genre = item.getGenre();
				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasGenre = genre != null && genre.length() > 0;
				// Parentheses are added only when at least one of the three parts is non-empty, so
				// a bare title gets no "()".
				if (hasAlbum || hasArtist || hasGenre) {
					description = description + " (";
					if (hasAlbum) {
						description = description + album;
						if (hasArtist)
							description = description + ", " + artist;
						if (hasGenre)
							description = description + ", " + genre;
					} else if (hasArtist) {
						description = description + artist;
						if (hasGenre)
							description = description + ", " + genre;
					} else if (hasGenre)
						description = description + genre;
					description = description + ")";
				}
				if (item.shouldShareUri()) {
					if (description.length() > 0)
						description = description + " ";
					description = description + item.getUri();
				}
			} else {
				// Without a title the uri alone is the description, with no album, artist or
				// genre; a missing uri leaves it empty.
				final String audioUri = item.getUri();
				if (audioUri != null && audioUri.length() > 0)
					description = item.getUri();
				else
					description = "";
			}
		}
		return this.getString(R.string.listening_to, new Object[] {description});
	}

	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
	 * the track is not a live stream, and, for a ringtone only, that the device has telephony.
	 * When all pass, the work goes to SetRingtoneService with the item, the playlist folder and
	 * the sound type; each failure shows its own toast instead.
	 */
	private void setAsSound(final int trackIndex, final int mode) {
		final String state = Environment.getExternalStorageState();
		if (!"mounted".equals(state))
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[] {getTypeLabel(mode)}), Toast.LENGTH_LONG).show();
		else if (this.playlist != null) {
			AudioItem audioItem = null;
			// An out-of-range index leaves the item null, which reaches the "could not get
			// selected item" toast.
			if (this.playlist.isValidIndex(trackIndex))
				audioItem = this.playlist.getItem(trackIndex);
			if (audioItem != null) {
				if (audioItem.getType().isLiveStream())
					Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[] {getTypeLabel(mode)}), Toast.LENGTH_LONG).show();
				else if (!hasTelephony() && mode == RingtoneManager.TYPE_RINGTONE)
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				else {
					final Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
					setRingtoneIntent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_ITEM", audioItem);
					setRingtoneIntent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
					setRingtoneIntent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_TYPE", mode);
					this.startService(setRingtoneIntent);
				}
			} else
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		} else
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, passing the allowed age in
	 * milliseconds; the answer arrives as PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which makes the
	 * receiver expand the playlist instead.
	 */
	private void loadPlaylistWithMaxAge(final long maxAge) {
		final Intent i = new Intent("com.CyleRia.AghaniNansyAjram.Audio143146.PlaylistManager.action.LOAD", null, this, Audio143146_PlaylistManager.class);
		i.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		i.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		this.startService(i);
	}

	/**
	 * Creates the list adapter on the first call and afterwards only swaps the playlist into it,
	 * then scrolls back to the stored row. Called after every load or expand and on expand
	 * failure.
	 */
	private void restoreListState(final ListView list) {
		if (list != null) {
			if (this.getListAdapter() == null)
				this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio143146));
			else {
				final PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(this.playlist);
			}
			final SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				final int index = prefs.getInt(LIST_POSITION_KEY, 0);
				final int top = prefs.getInt(LIST_TOP_KEY, 0);
				// Example: stored index 5 and top -12 put row 5 twelve pixels above the top edge,
				// as saveListPosition recorded it.
				this.getListView().setSelectionFromTop(index, top);
			}
			if (this.initialLoad && this.playlist != null && audioService != null) {
				final Playlist servicePlaylist = this.audioService.getPlaylist();
				final boolean isOurPlaylist = this.playlist.isSamePlaylist(servicePlaylist);
				// Auto-start track 0 when the service is idle, or when it is active on
				// some other playlist. Because && binds tighter than ||, an active service already
				// holding this playlist is left alone.
				if (this.audioService.isIdle() || this.audioService.isActive() && !isOurPlaylist)
					this.playTrack(0);
				// Cleared only inside this branch, so a call made before the service or playlist
				// exist keeps the auto-start available for a later call.
				this.initialLoad = false;
			}
		}
	}

	// Fills the track info fields from the item and, for streams, from the fetched stream metadata.
	private void applyTrackInfo(final AudioItem item, final LoadedTrack info) {
		// LoadedTrack.empty() is compared by identity, so only that shared empty value takes the
		// else branch. A stream title is placed after a blank line, as in "Title" + separator +
		// separator + "Now playing"; the listener block shows online when the status is non-zero.
		if (info != null && info != LoadedTrack.empty()) {
			final String lineSeparator = System.getProperty("line.separator");
			if (info.getStreamTitle().length() > 0)
				this.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getStreamTitle();
			else
				this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? this.getString(R.string.metadata_status_online)
							: this.getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(this.getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()))).append(lineSeparator)
					.append(this.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners()))).append(lineSeparator)
					.append(this.getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners()))).append(lineSeparator)
					.append(this.getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate()))).toString();
		} else {
			this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = "";
		}
		// Artist, album and year are always emptied here, so dialog 2 hides those rows for any
		// item shown through this path.
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the running task and item before posting, so a new info request can start at once;
	 * the runnable receives the item and the loaded info on the main thread.
	 */
	private void postTrackInfo(final AudioItem prevTrackInfoItem, final LoadedTrack ltl) {
		infoLoadTask = null;
		trackInfoItem = null;
		if (mainHandler != null)
			mainHandler.post(new AltPlayTrackRunnable(this, prevTrackInfoItem, ltl));
	}

	/**
	 * Any mode other than SHUFFLE shows the "shuffle off" icon.
	 */
	private void updateShuffleIndicator(final PlaylistMode mode) {
		final ImageView shuffleImage = (ImageView) this.findViewById(R.id.indicator_shuffle);
		if (shuffleImage != null) {
			switch (mode) {
			case SEQUENTIAL:
				shuffleImage.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;

			case SHUFFLE:
				shuffleImage.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;

			default:
				shuffleImage.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's, shuffling each for
	 * SHUFFLE, then stores the mode name and shows the optional toast.
	 */
	private void setPlaylistMode(final PlaylistMode mode, final String toastMessage) {
		if (this.playlist != null) {
			this.playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
				this.playlist.shuffle();
		}
		Playlist servicePlaylist = null;
		if (this.audioService != null)
			servicePlaylist = this.audioService.getPlaylist();
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			// The service playlist is shuffled only when its order differs from the freshly
			// shuffled own playlist, or when there is no own playlist; one that already has the
			// same order is left as it is.
			if (mode == PlaylistMode.SHUFFLE && (this.playlist != null ? !servicePlaylist.hasSameOrder(this.playlist) : true))
				servicePlaylist.shuffle();
		}
		this.updateShuffleIndicator(mode);
		final SharedPreferences prefs = this.getSharedPreferences(AUDIO_ACTIVITY_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// commit writes synchronously, so getPlaylistMode reads the new mode right after
				// this call.
				editor.putString(PLAYLIST_MODE_KEY, mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0)
			this.showToast(toastMessage);
	}

	/**
	 * Any mode other than ONE_TRACK or ALL_TRACKS shows the "repeat off" icon.
	 */
	private void updateRepeatIndicator(final RepeatMode mode) {
		final ImageView repeatImage = (ImageView) this.findViewById(R.id.indicator_repeat);
		if (repeatImage != null)
			switch (mode) {
			case OFF:
				repeatImage.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;

			case ONE_TRACK:
				repeatImage.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;

			case ALL_TRACKS:
				repeatImage.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;

			default:
				repeatImage.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
	}

	/**
	 * Sets the mode on the service and on the playlist, each only if present, then updates the
	 * icon and stores the mode name for getRepeatMode.
	 */
	private void setRepeatMode(final RepeatMode mode, final String toastMessage) {
		if (this.audioService != null)
			this.audioService.setRepeatMode(mode);
		if (this.playlist != null)
			this.playlist.setRepeatMode(mode);
		this.updateRepeatIndicator(mode);
		final SharedPreferences prefs = this.getSharedPreferences(AUDIO_ACTIVITY_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE_KEY, mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0)
			this.showToast(toastMessage);
	}

	/**
	 * Shows pause while enable is true and the service holds this activity's playlist, and play
	 * otherwise; exactly one of the two buttons is visible after each call.
	 */
	private void updatePlayPauseButtons(final boolean enable) {
		final boolean playing = enable && this.isPlayingOurPlaylist();
		if (this.playButton == null)
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		if (this.playButton != null)
			if (playing)
				this.playButton.setVisibility(View.GONE);
			else
				this.playButton.setVisibility(View.VISIBLE);
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		if (this.pauseButton != null)
			if (playing)
				this.pauseButton.setVisibility(View.VISIBLE);
			else
				this.pauseButton.setVisibility(View.GONE);
	}

	/**
	 * True only when the cache service is bound, the uri is non-empty, and the file at the cache
	 * service's path for that uri exists.
	 */
	private boolean isCachedFile(final String uri) {
		return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null url gives false; while lastHtml is null, any non-null url gives true.
	 */
	private boolean differsFromLastHtml(final String html) {
		return html != null && !html.equals(this.lastHtml);
	}

	/**
	 * Marks the track current, hands the whole playlist to the service with resume disabled, and
	 * sends a play intent carrying the track index. The same intent binds the service if it is not
	 * connected yet, otherwise the seek bar is refreshed right away.
	 */
	private void playTrack(final int track) {
		if (this.playlist != null)
			this.playlist.setCurrentIndex(track);
		// The adapter row at the track index is fetched; if it or the service is missing, nothing
		// is sent, although the playlist's current index has already changed.
		final AudioItem audioItem = (AudioItem) this.getListAdapter().getItem(track);
		if (audioItem != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.notifyPlaylistChanged();
			this.audioService.setResumeEnabled(false);
			final Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			playIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", track);
			this.startService(playIntent);
			// Clearing the cached title view makes the next refreshSeekBar write the now-playing
			// text again.
			this.trackTitleView = null;
			if (!this.serviceConnected) {
				this.bindRequested = true;
				this.bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
			} else
				this.refreshSeekBar();
		}
	}

	// Hands the service's current track and state over to a freshly loaded playlist.
	private void syncServicePlaylist(final Playlist loaded) {
		if (this.audioService != null && loaded != null) {
			final Playlist servicePlaylist = this.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// prepareComparison is called before isEqualTo and isSamePlaylist on every pass.
				Playlist.prepareComparison();
				// When the service already holds an equal playlist, its index is kept and only the
				// player state is copied; a different playlist altogether makes the method return
				// without touching the service.
				if (!servicePlaylist.isEqualTo(this.playlist)) {
					if (!servicePlaylist.isSamePlaylist(loaded))
						return;
					int trackIndex = servicePlaylist.getCurrentIndex();
					// The service's own index is trusted only if it is set and still points at the
					// item the service is playing; otherwise the current item is searched in the
					// loaded list, first as an item and then by uri. Example: service index 4, but
					// the playing item sits at 7 in the loaded list, so 7 becomes current.
					if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), this.audioService.getCurrentItem())) {
						final AudioItem currentItem = this.audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = loaded.indexOf(currentItem);
							if (trackIndex == -1)
								trackIndex = loaded.indexOfUri(currentItem.getUri());
						} else
							trackIndex = -1;
					}
					// A track that cannot be found (-1) leaves the loaded playlist's current index
					// as it was.
					if (loaded.isValidIndex(trackIndex))
						loaded.setCurrentIndex(trackIndex);
				}
				// The loaded playlist takes over the service's state, then replaces the service's
				// playlist.
				loaded.setPlayerState(this.audioService.getState());
			}
			this.audioService.setPlaylist(loaded);
			this.audioService.notifyPlaylistChanged();
		}
	}

	/**
	 * Null or empty messages are ignored.
	 */
	private void showToast(final String toastMessage) {
		if (toastMessage != null && toastMessage.length() > 0) {
			if (this.toast == null)
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (this.toast != null) {
				this.toast.setText(toastMessage);
				this.toast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to their labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeLabel(final int type) {
		String label = "";
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			label = this.getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			label = this.getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			label = this.getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}

	/**
	 * Both time setters look their view up on first use and skip the update if the layout has no
	 * such view.
	 */
	private void setTotalTime(final String timeString) {
		if (this.totalTimeView == null)
			this.totalTimeView = (TextView) this.findViewById(R.id.time_total);
		if (this.totalTimeView != null)
			this.totalTimeView.setText(timeString);
	}

	final void setCurrentTime(final String timeString) {
		if (this.currentTimeView == null)
			this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
		if (this.currentTimeView != null)
			this.currentTimeView.setText(timeString);
	}

	/**
	 * Builds an empty playlist with the current name and modes, places it in the playlist
	 * manager's static slot, and sends the resource array ids so the manager fills and saves it.
	 * The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
	 */
	final void expandPlaylist() {
		final Intent getPlaylistIntent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143146.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio143146_PlaylistManager.class);
		final PlaylistBuilder builder = new PlaylistBuilder(this);
		final Playlist expandingPlaylist = builder.setName("Audio143146/playlist_606234_499528_143146").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setActivityName(this.getClass().getName()).build();
		if (expandingPlaylist != null) {
			Audio143146_PlaylistManager.setCurrentPlaylist(expandingPlaylist);
			getPlaylistIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID", R.array.Audio143146_track_files);
			getPlaylistIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio143146_track_titles);
			getPlaylistIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio143146_track_descriptions);
			getPlaylistIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio143146_track_types);
			getPlaylistIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			getPlaylistIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(getPlaylistIntent);
			this.startProgressSpinner();
		} else {
			// If the playlist could not be built, the toast is shown and the list is redrawn with
			// the playlist already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			this.restoreListState(this.getListView());
		}
	}

	/**
	 * statusText is updated even when there is no title view, so the text still reaches the saved
	 * state.
	 */
	final void setTrackTitle(final String title) {
		this.statusText = title;
		if (this.trackTitleView == null)
			this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
		if (this.trackTitleView != null)
			this.trackTitleView.setText(title);
	}

	/**
	 * Reads the stored mode name, defaulting to OFF; valueOf throws IllegalArgumentException for a
	 * name with no matching constant. The playlist and service fallbacks are used only when the
	 * preferences object is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		final SharedPreferences prefs = this.getSharedPreferences(AUDIO_ACTIVITY_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null)
			repeatMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
		if (repeatMode == null) {
			if (this.playlist != null)
				repeatMode = this.playlist.getRepeatMode();
			else if (this.audioService != null)
				repeatMode = this.audioService.getRepeatMode();
			else
				repeatMode = RepeatMode.OFF;
		}
		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode for the playlist mode, defaulting to SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		final SharedPreferences prefs = this.getSharedPreferences(AUDIO_ACTIVITY_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null)
			playlistMode = PlaylistMode.valueOf(prefs.getString(PLAYLIST_MODE_KEY, PlaylistMode.SEQUENTIAL.name()));
		if (playlistMode == null) {
			if (this.playlist != null)
				playlistMode = this.playlist.getPlaylistMode();
			else if (this.audioService != null)
				playlistMode = this.audioService.getPlaylistMode();
			else
				playlistMode = PlaylistMode.SEQUENTIAL;
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its child's top offset, 0 when the list has no children,
	 * plus the player state and current track when a playlist exists. restoreListState reads back
	 * the row and offset.
	 */
	private void saveListPosition() {
		final int index = this.getListView().getFirstVisiblePosition();
		final View topView = this.getListView().getChildAt(0);
		final int top = topView == null ? 0 : topView.getTop();
		final SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(LIST_POSITION_KEY, index);
				editor.putInt(LIST_TOP_KEY, top);
				if (this.playlist != null) {
					editor.putString(PLAYER_STATE_KEY, this.playlist.getPlayerState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True when the service exists and its playlist is the same playlist as the activity's; it
	 * says nothing about whether audio is actually playing.
	 */
	final boolean isPlayingOurPlaylist() {
		return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as having telephony; only a phone type of NONE gives
	 * false.
	 */
	private boolean hasTelephony() {
		final TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text once it is prepared, skipping the no_track
	 * placeholder, and adds the uri if the item shares it. Without a prepared service it describes
	 * the playlist's current item, and with still no text it names the app.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		if (this.audioService != null && this.audioService.isPrepared()) {
			final String serviceTitle = this.audioService.getNowPlayingText();
			if (serviceTitle != null && serviceTitle.length() > 0 && !serviceTitle.equals(this.getString(R.string.no_track)))
				shareText = this.getString(R.string.listening_to, new Object[] {serviceTitle});
			final AudioItem audioItem = this.audioService.getCurrentItem();
			if (audioItem != null && audioItem.shouldShareUri()) {
				if (shareText.length() > 0)
					shareText = shareText + " ";
				shareText = shareText + audioItem.getUri();
			}
		} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1)
			shareText = this.describeItem(this.playlist.getCurrentItem());
		if (shareText.length() == 0)
			shareText = this.getString(R.string.listening_to, new Object[] {MenuHelper.getAppTitle(this, this.themeId)});
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	/**
	 * Shows the indeterminate progress view in place of the refresh item, or remembers the request
	 * until the item exists.
	 */
	private void startProgressSpinner() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressPending = false;
		} else
			this.progressPending = true;
	}

	/**
	 * Clears the action view and any pending request, so a later onCreateOptionsMenu will not
	 * start the spinner again.
	 */
	final void stopProgressSpinner() {
		if (this.refreshMenuItem != null)
			this.refreshMenuItem.setActionView(null);
		this.progressPending = false;
	}

	/**
	 * Looks the seek bar up again on every call, since onStop nulls it. It is enabled only while
	 * the service holds this playlist, and a prepared player sets its maximum, position and time
	 * labels.
	 */
	final void refreshSeekBar() {
		this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		if (this.seekBar != null)
			if (this.audioService != null && this.isPlayingOurPlaylist()) {
				this.seekBar.setEnabled(true);
				if (this.audioService.isPrepared()) {
					this.seekBar.setMax(this.audioService.getDuration());
					if (this.trackTitleView == null)
						this.setTrackTitle(this.audioService.getNowPlayingText());
					final int seekPosition = this.audioService.getPosition();
					// A position or duration of -1 shows "0:00" instead of a formatted time.
					if (seekPosition != -1) {
						this.seekBar.setProgress(seekPosition);
						this.setCurrentTime(TimeFormatter.format(seekPosition));
					} else {
						this.seekBar.setProgress(0);
						this.setCurrentTime("0:00");
					}
					final int totalTime = this.audioService.getDuration();
					if (totalTime != -1)
						this.setTotalTime(TimeFormatter.format(totalTime));
					else
						this.setTotalTime("0:00");
					// The updater is scheduled one second ahead only while playing.
					if (this.audioService.isPlaying())
						this.seekBar.postDelayed(this.progressUpdater, 1000L);
				} else
					this.seekBar.setProgress(0);
				// A new listener is attached on every refresh and replaces the previous one.
				this.seekBar.setOnSeekBarChangeListener(new AltPlayerSeekBarListener(this));
				this.updatePlayPauseButtons(this.audioService.isPlaying());
			} else
				this.seekBar.setEnabled(false);
	}

	/**
	 * The playlist goes through the manager's static slot before the intent is sent, because the
	 * intent carries only the file name.
	 */
	final void savePlaylist() {
		final Intent savePlaylistIntent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143146.PlaylistManager.action.SAVE", null, this, Audio143146_PlaylistManager.class);
		savePlaylistIntent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio143146_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(savePlaylistIntent);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The lifecycle helper sees the back press before the superclass handles it.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(final View view) {
		if (view != null) {
			final int id = view.getId();
			// Play hands the current playlist to the service and plays its current index, or index
			// 0 when there is no playlist.
			if (id == R.id.play) {
				if (this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.notifyPlaylistChanged();
					final Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					playIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
					this.startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					final Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
					this.startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					final Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					this.startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// While the service plays this playlist, previous and next go through the service;
				// otherwise only the local current index moves and the list is redrawn.
				if (this.isPlayingOurPlaylist()) {
					final Intent previousIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
					this.startService(previousIntent);
				} else if (this.playlist != null) {
					this.playlist.previous();
					final BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else if (id == R.id.next) {
				if (this.isPlayingOurPlaylist()) {
					final Intent nextIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
					this.startService(nextIntent);
				} else if (this.playlist != null) {
					this.playlist.next(AdvanceReason.MANUAL);
					final BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else if (id == R.id.indicator_shuffle_box)
				if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				else
					this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
			else if (id == R.id.indicator_repeat_box) {
				final RepeatMode repeatMode = this.getRepeatMode();
				switch (repeatMode) {
				case OFF:
					this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
					break;

				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean handled;
		// The item id is the list row set in onCreateContextMenu and the group id picks the
		// action; adding listOffset turns the row into a playlist index. Any group not listed goes
		// to the superclass and is not marked handled here.
		final int index = item.getItemId();
		if (index != -1) {
			final int position = this.listOffset + index;
			switch (item.getGroupId()) {
			case 1:
				if (this.ringtoneEnabled)
					this.setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				break;

			case 2:
				if (this.notificationEnabled)
					this.setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				break;

			case 3:
				if (this.alarmEnabled)
					this.setAsSound(position, RingtoneManager.TYPE_ALARM);
				break;

			case 4:
				if (this.shareEnabled) {
					// Shares the selected item's description, or the app title when it is empty;
					// with no playlist or item a toast appears and no share starts.
					Intent shareIntent = null;
					if (this.playlist != null) {
						final AudioItem audioItem = this.playlist.getItem(position);
						if (audioItem != null) {
							String shareText = this.describeItem(audioItem);
							if (shareText.length() == 0)
								shareText = this.getString(R.string.listening_to, new Object[] {MenuHelper.getAppTitle(this, this.themeId)});
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					if (shareIntent != null)
						this.startActivity(shareIntent);
				}
				break;

			case 6:
				if (this.playlist != null) {
					final AudioItem audioItem = this.playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						// Dialog 3 reads trackInfoItem in onPrepareDialog to start the info load.
						this.trackInfoItem = audioItem;
						this.showDialog(3);
					}
				}
				break;

			case 11:
				if (this.playlist != null) {
					final AudioItem audioItem = this.playlist.getItem(position);
					// Live streams and items that are not cacheable are skipped. Group 11 passes
					// true and group 12 passes false in the call where each fallback intent
					// carries AUTOPLAY true or false.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream())
						if (this.audioCacheService != null)
							this.audioCacheService.download(audioItem.getUri(), false, true);
						else {
							final Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", true);
							this.startService(intent);
						}
				}
				break;

			case 12:
				if (this.playlist != null) {
					final AudioItem audioItem = this.playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream())
						if (this.audioCacheService != null)
							this.audioCacheService.download(audioItem.getUri(), false, false);
						else {
							final Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", false);
							this.startService(intent);
						}
				}
				break;

			case 13:
				// Cancelling needs the bound cache service; with none, the selection is ignored.
				if (this.playlist != null && this.audioCacheService != null) {
					final AudioItem audioItem = this.playlist.getItem(position);
					if (audioItem != null)
						this.audioCacheService.cancelDownload(audioItem.getUri());
				}
				break;

			case 14:
				this.playTrack(position);
				break;

			case 15:
				this.playTrack(position);
				break;

			case 16:
				if (this.audioService != null && this.playlist != null) {
					final Playlist servicePlaylist = this.audioService.getPlaylist();
					// Pause and stop act only when the selected row is the current track of the
					// playlist the service holds.
					if (this.playlist.isSamePlaylist(servicePlaylist) && this.playlist.isCurrentIndex(position)) {
						this.audioService.notifyPlaylistChanged();
						this.audioService.setResumeEnabled(false);
						final Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
						this.startService(pauseIntent);
					}
				}
				break;

			case 17:
				if (this.audioService != null && this.playlist != null) {
					final Playlist activePlaylist = this.audioService.getPlaylist();
					if (this.playlist.isSamePlaylist(activePlaylist) && this.playlist.isCurrentIndex(position)) {
						this.audioService.notifyPlaylistChanged();
						this.audioService.setResumeEnabled(false);
						final Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
						this.startService(stopIntent);
					}
				}
				break;

			case 18:
				if (this.audioService != null && this.playlist != null) {
					// Rewind seeks the player to 0 when the row is the current track, and
					// otherwise only resets the stored progress; the list is redrawn when either
					// happened.
					boolean reset = false;
					final Playlist activePlaylist = this.audioService.getPlaylist();
					if (this.playlist.isSamePlaylist(activePlaylist) && this.playlist.isCurrentIndex(position)) {
						this.audioService.notifyPlaylistChanged();
						this.audioService.setResumeEnabled(false);
						this.audioService.seekTo(0);
						if (this.audioCacheService != null)
							this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
						reset = true;
					} else if (this.audioCacheService != null) {
						this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
						reset = true;
					}
					if (reset) {
						final BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;

			case 19:
				if (this.playlist != null) {
					final AudioItem audioItem = this.playlist.getItem(position);
					if (audioItem != null)
						if (this.audioCacheService != null)
							this.audioCacheService.deleteCachedFile(audioItem.getUri());
						else {
							final Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", audioItem.getUri());
							this.startService(intent);
						}
				}
				break;

			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else
			handled = super.onContextItemSelected(item);
		return handled;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.audio_list);
		// The stub is inflated with the music controls layout, and set to GONE if inflation yields
		// no view.
		final ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			final View view = stub.inflate();
			if (view == null)
				stub.setVisibility(View.GONE);
			else {
				final TextView trackTitle = (TextView) view.findViewById(R.id.track_title);
				if (trackTitle != null)
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
					}
			}
		}
		if (this.playButton == null)
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		if (this.playButton != null)
			this.playButton.setOnClickListener(this);
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		if (this.pauseButton != null)
			this.pauseButton.setOnClickListener(this);
		final ImageButton prevButton = (ImageButton) this.findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);
		final ImageButton nextButton = (ImageButton) this.findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);
		final View shuffleButton = this.findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null)
			shuffleButton.setOnClickListener(this);
		final View repeatButton = this.findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null)
			repeatButton.setOnClickListener(this);
		if (this.themeId == -1)
			this.themeId = MenuHelper.getThemeId(this);
		final ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			MenuHelper.setupActionBar(actionBar, false, sThemeHelper.shouldUseHomeAsUp(this, "list"));
			MenuHelper.applyTheme(this, actionBar, this.themeId);
		}
		final ListView listView = this.getListView();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		this.registerForContextMenu(listView);
		this.backgroundImage = (ImageView) this.findViewById(R.id.background_image);
		if (this.backgroundImage != null)
			ImageLoader.setImage(this.backgroundImage, this.getResources(), R.drawable.audio143146_background_image);
		boolean seenTrackInfo = false;
		// Restores dialog text, status text and the spinner and refresh flags from the previous
		// instance.
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean(SHOW_TRACK_INFO_KEY);
			seenTrackInfo = this.showingTrackInfo;
			this.lastHtml = savedInstanceState.getString(LAST_BAD7_HTML_KEY);

			String logString = "got mLastBad7Html: " + this.lastHtml;

			this.trackInfoItem = savedInstanceState.getParcelable(TRACK_INFO_ITEM_KEY);
			if (this.trackInfoItem != null)
				seenTrackInfo = true;
			this.trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
			this.trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
			this.trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
			this.trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
			this.trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
			this.trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
			this.trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null)
				this.setTrackTitle(this.statusText);
			this.progressPending = savedInstanceState.getBoolean(START_PROGRESS_KEY);
			this.needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
			this.playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
		}
		this.initialLoad = savedInstanceState == null;
		// When the manager is not loading or expanding, the playlist is either requested from it
		// or built here from the resource arrays.
		if (!Audio143146_PlaylistManager.isLoadingOrExpanding(this))
			if (this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio143146_track_types, R.array.Audio143146_track_files)) {
				this.needRefreshAction = true;
				// Passes 86400000 ms (24 hours) normally, and 0 when a track info dialog was
				// showing or its item had been saved.
				this.loadPlaylistWithMaxAge(!this.showingTrackInfo && !seenTrackInfo ? 86400000L : 0L);
			} else {
				final PlaylistBuilder builder = new PlaylistBuilder(this);
				this.playlist = builder.setName("Audio143146/playlist_606234_499528_143146").setTracks(this, R.array.Audio143146_track_files, R.array.Audio143146_track_titles, R.array.Audio143146_track_descriptions, R.array.Audio143146_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setActivityName(this.getClass().getName()).build();
				this.restoreListState(listView);
			}
		else {
			if (savedInstanceState == null) {
				// While the manager is busy, a fresh start takes the flag from the arrays and
				// gives needRefreshAction the same value; a restored instance keeps the saved
				// flags.
				this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio143146_track_types, R.array.Audio143146_track_files);
			}
			if (Audio143146_PlaylistManager.isExpanding(this))
				this.startProgressSpinner();
		}
		// Volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this, (LinearLayout) this.findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);
		final WindowManager windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();
		if (display != null)
			this.displayRotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The item id is the row position inside the list, and the group id names the action that
		// onContextItemSelected will run.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int globalPosition = this.listOffset + info.position;
		if (this.playlist != null && this.playlist.isValidIndex(globalPosition)) {
			final AudioItem audioItem = this.playlist.getItem(globalPosition);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			// The ringtone entry is offered only on devices with telephony, the same rule
			// setAsSound enforces.
			if (this.ringtoneEnabled && this.hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (this.notificationEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (this.alarmEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (this.shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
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

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		// Ids 0, 2 and 3 build the about, track info and loading dialogs; the default case sits
		// before case 2 but still only catches ids with no case of their own.
		switch (id) {
		case 0:
			dialog = AboutDialogBuilder.createAboutDialog(this);

			break;

		default:
			dialog = super.onCreateDialog(id);
			break;

		case 2:
			this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title);
			builder.setView(this.trackInfoView);
			// Inflating here stores the content view that onPrepareDialog and onSaveInstanceState
			// later fill and read.
			builder.setPositiveButton(android.R.string.ok, new PlayerDialogOkListener2(this));
			builder.setOnCancelListener(new PlayerDialogCancelListener2(this));
			dialog = builder.create();
			break;

		case 3:
			final ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(this.getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new TrackInfoLoadCancelListener(this));
			dialog = progress;
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (this.shareMenuEnabled) {
			final MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				// The share intent is built when the menu is created, so its text reflects the
				// track at that moment.
				final ShareActionProvider actionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(this.buildShareIntent());
				}
			}
		} else
			menu.removeItem(R.id.share);
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for expandable playlists, and a pending spinner request
		// starts now that the item exists.
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.progressPending)
				this.startProgressSpinner();
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		final AudioService tempService = this.audioService;
		// The info task is cancelled with interruption and the references to the service and the
		// track item are dropped.
		if (this.infoLoadTask != null) {
			this.infoLoadTask.cancel(true);
			this.infoLoadTask = null;
		}
		this.trackInfoItem = null;
		this.audioService = null;
		// The background image view loses both drawables and the activity's reference to it.
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView list, final View view, final int position, final long id) {
		// Rows map to playlist indexes through listOffset, and negative results are skipped.
		final int globalPosition = this.listOffset + position;
		if (globalPosition >= 0)
			this.playTrack(globalPosition);
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		final int itemId = item.getItemId();
		switch (itemId) {
		case R.id.stop:
			if (this.audioService != null) {
				final Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
				this.startService(stopIntent);
			}
			handled = true;
			break;

		case R.id.refresh:
			// The scroll position is saved before expanding, so restoreListState can return to it
			// after PLAYLIST_EXPANDED.
			this.saveListPosition();
			this.expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			final Intent shareIntent = this.buildShareIntent();
			this.startActivity(shareIntent);
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			// The shuffle items leave handled false, so MenuHelper and the superclass still get to
			// see them.
			this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			// Repeat items act and count as handled only when a playlist exists.
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.goto_current_track:
			final AudioService tempService = this.audioService;
			// The list goes to the row of the track the service plays or holds paused from this
			// playlist; with none, the no-current-track message is shown.
			if (this.isPlayingOurPlaylist() && tempService.isActive()) {
				// The service's current index minus listOffset gives the list row to select.
				this.getListView().setSelection(tempService.getPlaylist().getCurrentIndex() - this.listOffset);
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		}
		if (!handled) {
			// Items not handled above go first to MenuHelper, then to the superclass.
			handled |= MenuHelper.handleOptionsItem(this, item);
			if (!handled)
				handled |= super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// The list position is saved on every pause, so returning restores the same rows.
		this.saveListPosition();
		this.configChanging = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		TextView artistText;
		View artistHeading;
		View artistLine;
		TextView albumText;
		View albumHeading;
		View albumLine;
		TextView yearText;
		View yearHeading;
		View yearLine;
		TextView shoutcastText;
		View shoutcastHeading;
		View shoutcastLine;
		TextView descriptionText;
		View descriptionHeading;
		View descriptionLine;
		// Dialog 2 is filled from the trackInfo strings; dialog 3 starts the info load for
		// trackInfoItem.
		if (id == 2) {
			if (this.showingTrackInfo && this.trackInfoView != null) {
				final TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
				if (titleText != null)
					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0)
						titleText.setText(this.trackInfoTitle);
					else
						titleText.setText(this.getString(R.string.track_has_no_title));
				artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
				artistLine = this.trackInfoView.findViewById(R.id.artist_line);
				artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
				// Each optional field shows its heading, line and text only when non-empty, and
				// hides all three otherwise.
				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(this.trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}
				albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
				albumLine = this.trackInfoView.findViewById(R.id.album_line);
				albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(this.trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}
				yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
				yearLine = this.trackInfoView.findViewById(R.id.year_line);
				yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(this.trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}
				shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
				shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(this.trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}
				descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
				descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
				descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(this.trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// Restoring the scroll is posted so it runs after the dialog has been laid
						// out.
						final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
							scrollView.post(new ScrollRestoreRunnable2(this, scrollView));
					}
				} else {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3) {
			// With no item, a runnable posted to the main thread handles the empty request.
			final AudioItem item = this.trackInfoItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					// A live stream whose uri differs from lastHtml gets a metadata fetch; one
					// that matches gets LoadedTrack.empty() at once.
					if (this.differsFromLastHtml(item.getUri())) {
						// prevTrackInfoItem is the same object as item here, since item was read
						// from trackInfoItem.
						final AudioItem prevTrackInfoItem = this.trackInfoItem;
						this.trackInfoItem = item;
						final StreamInfoListener listener = new StreamInfoListener(this, prevTrackInfoItem);
						StreamMetadataTask task;
						task = new StreamMetadataTask(listener);
						this.infoLoadTask = task;
						task.execute(new String[] {item.getUri()});
					} else
						this.postTrackInfo(item, LoadedTrack.empty());
				} else {
					final AudioItem prevTrackInfoItem;
					prevTrackInfoItem = this.trackInfoItem;
					this.trackInfoItem = item;
					final FileInfoListener listener = new FileInfoListener(this, prevTrackInfoItem);
					// Asset tracks are read through a descriptor opened from the app's assets;
					// other tracks are handed to the task by uri.
					if (item.isAsset()) {
						RemoteTrackInfoTask task;
						task = new RemoteTrackInfoTask(listener);
						this.infoLoadTask = task;
						try {
							String audioFilePath;
							final String uri = item.getUri();
							final String folder = this.playlist != null ? this.playlist.getFolder() : null;
							// A non-empty folder prefixes the uri: folder "audio" and uri "a.mp3"
							// open "audio/a.mp3".
							if (folder != null && !"".equals(folder))
								audioFilePath = folder + "/" + uri;
							else
								audioFilePath = uri;
							final AssetFileDescriptor afd = this.getAssets().openFd(audioFilePath);
							task.execute(new AssetFileDescriptor[] {afd});
						} catch (IOException ex) {
							// If the asset cannot be opened, the task and item are cleared and the
							// failure is reported on the main thread.
							ex.printStackTrace();
							this.infoLoadTask = null;
							this.trackInfoItem = null;
							if (this.mainHandler != null)
								this.mainHandler.post(new TrackInfoFailedRunnable(this, prevTrackInfoItem));
						}
					} else {
						final RemoteTrackInfoTask task;
						task = new RemoteTrackInfoTask(listener);
						this.infoLoadTask = task;
						task.execute(new String[] {item.getUri()});
					}
				}
			} else if (this.mainHandler != null)
				this.mainHandler.post(new NoTrackInfoRunnable2(this));
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Ticks the shuffle and repeat submenu entries that match the stored modes.
		MenuItem modeMenu = menu.findItem(R.id.shuffle_mode);
		if (modeMenu != null) {
			final SubMenu subMenu = modeMenu.getSubMenu();
			if (subMenu != null) {
				final PlaylistMode playlistMode = this.getPlaylistMode();
				int itemId;
				if (playlistMode == PlaylistMode.SEQUENTIAL)
					itemId = R.id.shuffle_mode_off;
				else
					itemId = R.id.shuffle_mode_on;
				modeMenu = subMenu.findItem(itemId);
				if (modeMenu != null)
					modeMenu.setChecked(true);
			}
		}
		modeMenu = menu.findItem(R.id.repeat_mode);
		if (modeMenu != null) {
			final SubMenu subMenu = modeMenu.getSubMenu();
			if (subMenu != null) {
				final RepeatMode repeatMode = this.getRepeatMode();
				int itemId;
				switch (repeatMode) {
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
				modeMenu = subMenu.findItem(itemId);
				if (modeMenu != null)
					modeMenu.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists reload. An EXPANDED status expands again, SAVED loads the
		// saved file if it is at most 24 hours old, and any other status does nothing.
		if (this.playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			final PlaylistStatus status = Audio143146_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				this.expandPlaylist();
			else if (status == PlaylistStatus.SAVED) {
				final long maxAge = 86400000;
				this.loadPlaylistWithMaxAge(maxAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle inState) {
		super.onRestoreInstanceState(inState);
		// Kept until onResume, which applies it to the list view.
		this.listState = inState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The flag is set before the superclass builds its retained object.
		this.configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list view's own state is saved as well as the fields, and onResume restores it.
		this.listState = this.getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);
		if (this.trackInfoItem != null)
			outState.putParcelable(TRACK_INFO_ITEM_KEY, this.trackInfoItem);
		outState.putString(LAST_BAD7_HTML_KEY, this.lastHtml);
		outState.putBoolean(SHOW_TRACK_INFO_KEY, this.showingTrackInfo);
		// The scroll offset is written only while dialog 2 shows, so otherwise onCreate reads the
		// default 0.
		if (this.showingTrackInfo && this.trackInfoView != null) {
			final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y_KEY, this.trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE_KEY, this.trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM_KEY, this.trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST_KEY, this.trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR_KEY, this.trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST_KEY, this.trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION_KEY, this.trackInfoDescription);
		outState.putBoolean(START_PROGRESS_KEY, this.progressPending);
		outState.putBoolean(NEED_REFRESH_ACTION_KEY, this.needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		MenuHelper.updateActionBar(this.getSupportActionBar(), this.themeId);
		this.playerType = PodcastPreferences.getPlayerType(this);
		// Binding uses the START action with player type 0, and only if no bind is connected or
		// pending.
		if (!this.serviceConnected && !this.bindRequested) {
			this.bindRequested = true;
			final Intent playIntent = new Intent("com.CyleRia.AghaniNansyAjram.audio.action.START", null, this, AudioService.class);
			playIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
			this.bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (this.audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Audio143146.AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null)
				this.registerReceiver(this.audioServiceReceiver, filter);
		}
		if (this.setRingtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.setRingtoneReceiver = new Audio143146.SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver != null)
				this.registerReceiver(this.setRingtoneReceiver, filter);
		}
		if (this.playlistManagerReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.CyleRia.AghaniNansyAjram.Audio143146.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143146.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143146.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143146.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143146.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new Audio143146.PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null)
				this.registerReceiver(this.playlistManagerReceiver, filter);
		}
		// Called last, after the receivers are registered.
		this.refreshSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the expandable playlist unless the manager is already saving or expanding.
		if (this.playlistExpandable && !Audio143146_PlaylistManager.isSavingOrExpanding(this))
			this.savePlaylist();
		if (this.pendingLoader != null) {
			this.pendingLoader.cancel(true);
			this.pendingLoader = null;
		}
		// Unbinds and clears both flags so the next onStart binds again.
		if (this.serviceConnected) {
			this.unbindService(playerConnection);
			this.serviceConnected = false;
			this.bindRequested = false;
		}
		// bindCacheService bound the cache service and registered its receiver.
		if (this.cacheServiceBound) {
			this.unbindService(cacheConnection);
			this.cacheServiceBound = false;
		}
		if (this.cacheReceiver != null) {
			this.unregisterReceiver(this.cacheReceiver);
			this.cacheReceiver = null;
		}
		if (this.audioServiceReceiver != null) {
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.setRingtoneReceiver != null) {
			this.unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			this.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		// Dropping these views makes the next refreshSeekBar look them up and set the title again.
		this.trackTitleView = null;
		this.seekBar = null;
		this.stopProgressSpinner();
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService tempService = this.audioService;
	}

	// Used by the connections, listeners, runnables and tasks

	static String formatTime(final int time) {
		return TimeFormatter.format(time);
	}

	// A fixed setting; the player connection hands it to the service as its resume setting.
	static boolean isEnabled() {
		return sFlagEnabled;
	}

	/**
	 * The static methods below give the helper classes access to the activity's private methods.
	 */
	static void refreshList(final Audio143146 activity) {
		activity.restoreListState(activity.getListView());
	}

	static void applyLoadedTrack(final Audio143146 activity, final AudioItem item, final LoadedTrack info) {
		activity.applyTrackInfo(item, info);
	}

	// A new track info dialog starts at the top.
	static void prepareTrackInfoDialog(final Audio143146 activity) {
		activity.trackInfoScrollY = 0;
	}

	// Despite its name, only tells whether the url differs from the one whose status page failed.
	static boolean setTrackTitle(final Audio143146 activity, final String url) {
		return activity.differsFromLastHtml(url);
	}

	static void handleLoadedTrack(final Audio143146 activity, final AudioItem item, final LoadedTrack info) {
		activity.postTrackInfo(item, info);
	}

	/**
	 * Despite its name, reports whether a cached file exists for the url.
	 */
	static boolean isTrackActive(final Audio143146 activity, final String url) {
		return activity.isCachedFile(url);
	}

	/**
	 * The last step of connecting to the audio service: binds the cache service, registers its
	 * receiver, and starts the task that brings the items' cache states in line with the player.
	 */
	final void bindCacheService() {
		// The cache service is bound only once, while the receiver is registered once per
		// stop-start cycle.
		if (!this.cacheServiceBound)
			this.bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		if (this.cacheReceiver == null) {
			final IntentFilter filter = new IntentFilter();
			for (final String action : new String[] { "CANCELLED", "ERROR", "SAVED", "LOADED", "STATUS_CHANGE",
					"DELETED", "DOWNLOADED", "DOWNLOADING", "ALREADY_IN_CACHE" })
				filter.addAction("com.CyleRia.AghaniNansyAjram.AudioCache.broadcast." + action);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.cacheReceiver = new AudioCacheServiceReceiver();
			this.cacheReceiver.activity = this;
			this.registerReceiver(this.cacheReceiver, filter);
		}
		// Each call cancels the previous refresh task and starts a new one for this activity.
		if (this.pendingLoader != null)
			this.pendingLoader.cancel(true);
		this.pendingLoader = new CacheRefreshTask9();
		this.pendingLoader.activity = this;
		this.pendingLoader.execute();
	}

	/**
	 * Receives the player's broadcasts and ignores all of them unless the service holds this
	 * activity's playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Audio143146 activity;

		public AudioServiceReceiver(final Audio143146 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if (this.activity.isPlayingOurPlaylist())
				if ("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED".equals(action)) {
					final String playerState = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.STATE");
					intent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
					switch (PlayerState.valueOf(playerState)) {
					// Preparing shows the now-playing text, the pause button and a zeroed seek bar
					// and time.
					case Preparing:
						if (this.activity.audioService != null)
							this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
						this.activity.updatePlayPauseButtons(true);
						// Stopping the keep-alive helper and showing the time view together undo
						// what Paused starts.
						if (this.activity.keepAliveHelper != null && this.activity.currentTimeView != null) {
							this.activity.keepAliveHelper.stop();
							this.activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (this.activity.seekBar != null)
							this.activity.seekBar.setProgress(0);
						this.activity.setCurrentTime("0:00");
						break;

					// Stopped zeroes the seek bar and shows play, and clears the title unless it
					// already shows no_track.
					case Stopped:
						if (this.activity.seekBar == null)
							this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
						if (this.activity.seekBar != null)
							this.activity.seekBar.setProgress(0);
						this.activity.setCurrentTime("0:00");
						this.activity.updatePlayPauseButtons(false);
						if (this.activity.keepAliveHelper != null && this.activity.currentTimeView != null) {
							this.activity.keepAliveHelper.stop();
							this.activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
							this.activity.setTrackTitle("");
						break;

					// Playing refreshs the seek bar, which reschedules the progress updater while
					// playing.
					case Playing:
						this.activity.refreshSeekBar();
						this.activity.updatePlayPauseButtons(true);
						if (this.activity.keepAliveHelper != null && this.activity.currentTimeView != null) {
							this.activity.keepAliveHelper.stop();
							this.activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;

					// Paused shows play and starts the keep-alive helper.
					case Paused:
						this.activity.updatePlayPauseButtons(false);
						if (this.activity.keepAliveHelper != null)
							this.activity.keepAliveHelper.start();
						break;

					default:
						break;
					}
					// Any state change redraws the list rows.
					final BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else if ("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED".equals(action)) {
					// Position updates are dropped while the seek bar is null, as after onStop.
					if (this.activity.seekBar != null) {
						final int position = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.SEEK_POSITION", 0);
						this.activity.seekBar.setProgress(position);
						this.activity.setCurrentTime(TimeFormatter.format(position));
					}
				} else if ("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlayingText = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.NOW_PLAYING_TEXT");
					// Empty text becomes no_track; while stopped, non-empty text is replaced with
					// "" unless the title already shows no_track.
					if (nowPlayingText != null && nowPlayingText.length() != 0) {
						if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
							nowPlayingText = "";
					} else
						nowPlayingText = this.activity.getString(R.string.no_track);
					this.activity.setTrackTitle(nowPlayingText);
				} else if (!"com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED".equals(action)
						&& "com.CyleRia.AghaniNansyAjram.broadcast.ERROR".equals(action)) {
					// Only the ERROR action reaches this branch; TRACK_CHANGED makes no change,
					// and an error message replaces the track title.
					final String errorMessage = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.ERROR_MESSAGE");
					if (errorMessage != null)
						this.activity.setTrackTitle(errorMessage);
				}
		}
	}

	/**
	 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR actions.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio143146 activity;

		public SetRingtoneReceiver(final Audio143146 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if (!"com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET".equals(action))
				"com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR".equals(action);
		}
	}

	/**
	 * Reacts to the playlist manager's results for this screen's playlist file.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio143146 activity;

		public PlaylistManagerReceiver(final Audio143146 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			// A loaded playlist replaces the activity's playlist, takes the stored modes, is
			// synced into the service, shown and saved. PLAYLIST_NOT_LOADED starts an expansion
			// instead.
			if ("com.CyleRia.AghaniNansyAjram.Audio143146.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// resume is computed before the playlist is replaced, so it compares the service's
				// playlist with the previous playlist.
				final boolean resume = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
				final RepeatMode repeatMode = this.activity.getRepeatMode();
				final PlaylistMode playlistMode = this.activity.getPlaylistMode();
				final Playlist loaded = Audio143146_PlaylistManager.getCurrentPlaylist();
				if (loaded != null) {
					this.activity.playlist = loaded;
					this.activity.playlist.setRepeatMode(repeatMode);
					this.activity.playlist.setPlaylistMode(playlistMode);
					this.activity.syncServicePlaylist(this.activity.playlist);
					this.activity.restoreListState(this.activity.getListView());
					this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
					this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
					this.activity.savePlaylist();
					if (resume) {
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.notifyPlaylistChanged();
					}
					this.activity.refreshSeekBar();
					// A track that was already paused gets the same keep-alive helper the Paused
					// broadcast starts.
					if (this.activity.audioService != null && this.activity.isPlayingOurPlaylist()) {
						final PlayerState state = this.activity.audioService.getState();
						if (state == PlayerState.Paused && this.activity.keepAliveHelper != null)
							this.activity.keepAliveHelper.start();
					}
				}
			} else if ("com.CyleRia.AghaniNansyAjram.Audio143146.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
				this.activity.expandPlaylist();
			else if ("com.CyleRia.AghaniNansyAjram.Audio143146.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same steps as PLAYLIST_LOADED but without saving. The spinner stops even when no
				// playlist was delivered.
				final boolean resume = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
				final RepeatMode repeatMode = this.activity.getRepeatMode();
				final PlaylistMode playlistMode = this.activity.getPlaylistMode();
				final Playlist loaded = Audio143146_PlaylistManager.getCurrentPlaylist();
				if (loaded != null) {
					this.activity.playlist = loaded;
					this.activity.playlist.setRepeatMode(repeatMode);
					this.activity.playlist.setPlaylistMode(playlistMode);
					this.activity.syncServicePlaylist(this.activity.playlist);
					this.activity.restoreListState(this.activity.getListView());
					this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
					this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
					if (resume) {
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.notifyPlaylistChanged();
					}
				}
				this.activity.stopProgressSpinner();
			} else if (!"com.CyleRia.AghaniNansyAjram.Audio143146.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.CyleRia.AghaniNansyAjram.Audio143146.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only an ERROR broadcast with status ERROR_EXPANDING stops the spinner; other
				// statuses and PLAYLIST_SAVED do nothing here.
				final String statusString = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
					case ERROR_EXPANDING:
						this.activity.stopProgressSpinner();
						break;

					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Its activity field is set by bindCacheService right after construction.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio143146 activity;

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final Audio143146 activity = this.activity;
		}
	}

	/**
	 * Built in a field initializer during construction; the broadcast receivers start and stop it
	 * around pause and play.
	 */
	LoadingIndicator keepAliveHelper = new LoadingIndicator(new CurrentTimeToggler(this));

	/**
	 * Posted by refreshSeekBar one second ahead while the player is playing.
	 */
	Runnable progressUpdater = new ProgressUpdater5(this);
}
