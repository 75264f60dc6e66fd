/*
 * Shows one fixed playlist, built from four resource arrays, in a list and drives the bound
 * AudioService with start intents for play, pause, stop, previous and next. The service reports
 * back through broadcasts that the receiver classes apply to this activity's package fields.
 * onCreate either builds the playlist directly or asks Audio143870_PlaylistManager to load or
 * expand it, and the result arrives through PlaylistManagerReceiver via the manager's static
 * playlist. onStart binds the service and registers the receivers; onStop unbinds, unregisters and
 * clears the cached views. Shuffle and repeat live in shared preferences and are read back on each
 * use.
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
 * List activity for one fixed playlist: it shows the tracks, drives the bound AudioService through
 * start intents and keeps shuffle, repeat and list position in preferences.
 */
public class Audio143870 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static, so the value is shared by every instance of this activity in the process.
     */
    private static boolean firstRun = true;
    /**
     * Static, so one helper serves every instance. onCreate asks it whether the action bar should
     * use home as up.
     */
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();
    /**
     * Stays -1 until onCreate reads the theme from MenuHelper. It is passed to the action bar and
     * share-text helpers.
     */
    int themeId = -1;
    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Read by startTrack and onStart to decide whether to bind. onStop resets it to false after
     * unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These five flags start true, and nothing in this class changes them. They gate the context
     * menu entries, their handlers and the share action provider.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = true;
    boolean loading = false;
    /**
     * The blink runnable gets this activity, so the indicator can reach back into its views.
     */
    LoadingIndicator loadingIndicator = new LoadingIndicator(new BlinkRunnable8(this));
    /**
     * Created with the activity, so posted runnables run on the thread that created it. Task
     * results are delivered through it.
     */
    private final Handler handler = new Handler();
    /**
     * Stays -1 until onCreate reads the display rotation.
     */
    private int displayRotation = -1;
    /**
     * The list's data. It is replaced whenever the playlist manager reports a loaded or expanded
     * playlist.
     */
    Playlist playlist;
    /**
     * Every use here is guarded by a null check or by isPlayingPlaylist, since onDestroy sets this
     * field to null.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Read by updateAfterBind and onStop. onStop unbinds the cache connection only when this is
     * true.
     */
    boolean cacheBound;
    private Audio143870$AudioServiceReceiver audioServiceReceiver;
    private Audio143870$SetRingtoneReceiver ringtoneReceiver;
    private Audio143870$PlaylistManagerReceiver playlistReceiver;
    /**
     * Binding happens in onStart or startTrack; serviceBound is the flag that says whether onStop
     * must unbind.
     */
    private ServiceConnection playbackConnection = new PlaybackServiceConnection4(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection12(this);
    /**
     * Inflated in onCreateDialog and read again by onPrepareDialog and onSaveInstanceState. It
     * stays null until the track info dialog is first created.
     */
    private View trackInfoView;
    /**
     * Saved in the instance state. It decides whether onPrepareDialog fills the dialog, and
     * whether onCreate asks for a fresh playlist load.
     */
    boolean dialogVisible;
    /**
     * Scroll offset of the track info dialog, saved with the instance state and reset to 0 by
     * updateTrackViews.
     */
    int scrollPosition;
    /**
     * Volatile because it is read from the main thread and may be compared before a task result is
     * posted back.
     */
    volatile String errorItemKey;
    /**
     * Texts for the track info dialog, filled by setTrackInfo and kept across restarts. genre
     * holds the year row: it is saved under TRACK_INFO_YEAR and shown in the year section.
     * fileName holds the item's description.
     */
    String title;
    String album;
    String artist;
    String genre;
    String extra;
    String fileName;
    /**
     * The item whose info is being fetched. While it is non-null it is saved in the instance
     * state, so a recreated activity resumes the fetch.
     */
    AudioItem pendingItem;
    /**
     * Cancelled in onDestroy. The applyLoadedTrack and clearTrackInfo paths set it back to null.
     */
    TrackInfoTask trackInfoTask;
    RemoteTrackInfoTask metadataTask;
    /**
     * Only one runs at a time: updateAfterBind cancels the old task before starting a new one, and
     * onStop cancels it.
     */
    private CacheSyncTask6 refreshTask;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    /**
     * The last text passed to setTrackTitle, even when the title view is missing. It is saved in
     * the instance state and compared against the no-track string by the receivers.
     */
    String statusText;
    /**
     * Package-visible so the receivers can update it. onStop sets it to null, and updateSeekBar
     * looks it up again.
     */
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Filled by onSaveInstanceState and onRestoreInstanceState, applied once in onResume and then
     * cleared.
     */
    private Parcelable listState;
    /**
     * Set only while the options menu holds a refresh item, so showRefreshProgress and
     * hideRefreshProgress can change its action view.
     */
    private MenuItem refreshItem;
    /**
     * Records a request to show the refresh progress before the menu exists. onCreateOptionsMenu
     * replays it, and it is kept across restarts.
     */
    private boolean startProgressOnReady;
    /**
     * True only for an expandable playlist. It decides whether the options menu keeps its refresh
     * item.
     */
    private boolean needRefreshAction;
    /**
     * Set by onRetainNonConfigurationInstance and cleared by onPause.
     */
    private boolean configChanging;
    /**
     * Decides whether onStop saves the playlist and whether onRestart reloads or expands it.
     */
    private boolean playlistExpandable;
    /**
     * Added to every list position before it is used as a playlist index. Nothing shown changes it
     * from 0.
     */
    private int listOffset;
    /**
     * Posted on the seek bar one second ahead by updateSeekBar while the service plays.
     */
    Runnable progressUpdater = new ProgressUpdater3(this);
    /**
     * True only on a fresh launch. refreshList clears it after its one-time autoplay check, and
     * restorePosition clears it too.
     */
    boolean pendingResume;

    /**
     * Intent actions and extras shared with the audio, cache and playlist services. The receivers
     * compare incoming actions to these strings, so each one must match the sending side exactly.
     */
    static final String ACTION_AUDIO_START = "com.CyleRia.AghaniNansyAjram.audio.action.START";
    static final String EXTRA_PLAYER_TYPE = "com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE";
    static final String EXTRA_TRACK_INDEX = "com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX";
    static final String EXTRA_SEEK_POSITION = "com.CyleRia.AghaniNansyAjram.extra.SEEK_POSITION";
    static final String BROADCAST_STATE_CHANGED = "com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED";
    static final String EXTRA_STATE = "com.CyleRia.AghaniNansyAjram.extra.STATE";
    static final String EXTRA_NOW_PLAYING_TEXT = "com.CyleRia.AghaniNansyAjram.extra.NOW_PLAYING_TEXT";
    static final String BROADCAST_POSITION_CHANGED = "com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = "com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = "com.CyleRia.AghaniNansyAjram.broadcast.ERROR";
    static final String EXTRA_ERROR_MESSAGE = "com.CyleRia.AghaniNansyAjram.extra.ERROR_MESSAGE";
    static final String EXTRA_FROM_URI = "com.CyleRia.AghaniNansyAjram.extra.FROM_URI";
    static final String ACTION_CACHE_DOWNLOAD = "com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD";
    static final String EXTRA_AUTOPLAY = "com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY";
    static final String ACTION_CACHE_DELETE = "com.CyleRia.AghaniNansyAjram.AudioCache.action.DELETE";
    /**
     * The playlist manager actions and broadcasts below must match the strings that
     * Audio143870_PlaylistManager uses, or the receivers never fire.
     */
    static final String ACTION_PLAYLIST_SAVE = "com.CyleRia.AghaniNansyAjram.Audio143870.PlaylistManager.action.SAVE";
    static final String ACTION_PLAYLIST_EXPAND = "com.CyleRia.AghaniNansyAjram.Audio143870.PlaylistManager.action.EXPAND";
    static final String ACTION_PLAYLIST_LOAD = "com.CyleRia.AghaniNansyAjram.Audio143870.PlaylistManager.action.LOAD";
    static final String EXTRA_FILENAME = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String BROADCAST_PLAYLIST_LOADED = "com.CyleRia.AghaniNansyAjram.Audio143870.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CyleRia.AghaniNansyAjram.Audio143870.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.CyleRia.AghaniNansyAjram.Audio143870.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.CyleRia.AghaniNansyAjram.Audio143870.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String EXTRA_PLAYLIST_STATUS = "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.STATUS";
    static final String BROADCAST_PLAYLIST_ERROR = "com.CyleRia.AghaniNansyAjram.Audio143870.PlaylistManager.broadcast.ERROR";
    /**
     * Name of the file the manager loads, saves and expands into.
     */
    static final String PLAYLIST_FILENAME = "Audio143870_playlist.json";
    /**
     * The name given both to the playlist built in onCreate and to the one made by expandPlaylist.
     */
    static final String PLAYLIST_NAME = "Audio143870/playlist_606234_499528_143870";
    /**
     * These four arrays are read in parallel, so entry i in each one describes the same track.
     */
    static final int TRACK_FILES = R.array.Audio143870_track_files;
    static final int TRACK_TITLES = R.array.Audio143870_track_titles;
    static final int TRACK_DESCRIPTIONS = R.array.Audio143870_track_descriptions;
    static final int TRACK_TYPES = R.array.Audio143870_track_types;
    /**
     * The ringtone receiver compares against literal copies of these two strings, so a change here
     * must also be made there.
     */
    static final String BROADCAST_RINGTONE_SET = "com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET";
    static final String BROADCAST_RINGTONE_ERROR = "com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR";
    static final String EXTRA_AUDIO_ITEM = "com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_ITEM";
    static final String EXTRA_RINGTONE_TYPE = "com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_TYPE";

    /**
     * Bundle key for the item whose info is being fetched. onSaveInstanceState writes it only when
     * an item is pending.
     */
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    /**
     * Bundle keys for the state saved in onSaveInstanceState. Renaming one loses that value across
     * a restart.
     */
    private static final String LAST_HTML = "LastBad7Html";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATUS_TEXT = "StatusText";
    /**
     * Shuffle and repeat modes live in this named preferences file. The list scroll point and
     * player state use getPreferences, which is private to the activity.
     */
    private static final String PREFS_NAME = "com.CyleRia.AghaniNansyAjram.AudioActivity";
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";

    /**
     * Ids for showDialog. The context menu's track-info item calls showDialog(3), which is
     * DIALOG_GETTING_TRACK_INFO.
     */
    private static final int DIALOG_ABOUT = 0;
    /**
     * DIALOG_TRACK_INFO shows the collected texts, and DIALOG_GETTING_TRACK_INFO shows a spinner
     * while onPrepareDialog starts the fetch.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Builds the "listening to" text, for example "Title (Artist, Album, 2001)" followed by the
     * URI when the item asks for its URI to be shared. Fields that are empty are left out, and the
     * brackets are dropped when all three are empty. An untitled item uses its URI instead. A null
     * item gives the string with empty text.
     */
    private String nowPlayingText(AudioItem item) {
        String text = "";
        String artist;
        String album;
        String year;
        boolean hasArtist;
        boolean hasAlbum;
        boolean hasYear;
        if (item != null) {
            text = item.getTitle();
            // A title that is null or empty falls through to the URI branch.
            if (text != null && text.length() > 0) {
                artist = item.getArtist();
                album = item.getAlbum();
                year = item.getYear();
                hasArtist = artist != null && artist.length() > 0;
                hasAlbum = album != null && album.length() > 0;
                hasYear = year != null && year.length() > 0;
                // Example: artist empty, album "Live", year "1999" gives "Title (Live, 1999)".
                // With only the year it gives "Title (1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) {
                            text += ", " + album;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasAlbum) {
                        text += album;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else {
                        if (hasYear) {
                            text += year;
                        }
                    }
                    text += ")";
                }
                // The URI follows the brackets after one space, for example "Title (Live)
                // http-uri".
                if (item.shouldShareUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            } else {
                text = item.getUri();
                // A null or empty URI becomes the empty string, so the result is the listening_to
                // text with nothing inserted.
                text = text != null && text.length() > 0 ? item.getUri() : "";
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Hands the item to SetRingtoneService. It refuses when external storage is not mounted, when
     * the item is a live stream, or when a ringtone is requested on a device with no phone radio.
     * Each refusal shows a toast. type must be a RingtoneManager type, or getTypeLabel throws.
     */
    private void setAsSound(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                // An index outside the playlist gives a null item and the "could not get selected
                // item" toast.
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position)
                        : null;
                if (item != null) {
                    // Live streams are refused before the telephony check, so a live stream always
                    // gets the live-stream toast, whatever the type.
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        getTypeLabel(type)), Toast.LENGTH_LONG)
                                .show();
                    } else if (!isTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The service gets the item, the playlist folder and the RingtoneManager
                        // type. Nothing is written here; the service does the work.
                        Intent intent = new Intent(this,
                                SetRingtoneService.class);
                        intent.putExtra(EXTRA_AUDIO_ITEM, item);
                        intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra(EXTRA_RINGTONE_TYPE, type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(
                            R.string.unable_to_set_no_external_storage,
                            getTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file. The manager is given
     * maxAgeMillis, and a value of 0 is passed when a reload is wanted.
     */
    private void loadPlaylist(long maxAgeMillis) {
        // The explicit component sends the load to the playlist manager. Its answer comes back as
        // a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
        Intent intent = new Intent(ACTION_PLAYLIST_LOAD, null, this,
                Audio143870_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, PLAYLIST_FILENAME);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS,
                maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and swaps the playlist in on later calls, then
     * restores the position saved by savePosition.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter with this activity's row layout. Later calls keep
            // the adapter and only swap in the current playlist object.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio143870));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Reads the values savePosition wrote. With none saved yet, both default to 0, which
            // is the top of the list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Runs once per fresh launch. It starts track 0 if the service is idle, or
            // if it is active and holds a different playlist.
            if (pendingResume && playlist != null && audioService != null) {
                // && binds tighter than ||, so the test reads idle, or (active and holding a
                // different playlist).
                boolean b = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || audioService.isActive() && !b) {
                    startTrack(0);
                }
                pendingResume = false;
            }
        }
    }

    // Fills the track info fields from a stream's metadata, or from the item alone when there is none.
    void setTrackInfo(AudioItem item, LoadedTrack metadata) {
        // The check compares against the shared empty instance, so an empty result falls through
        // to the item-only branch.
        if (metadata != null && metadata != LoadedTrack.empty()) {
            String separator = System.getProperty("line.separator");
            // Example: item title "Radio" and stream title "Song" give "Radio", two line
            // separators, then "Song".
            if (metadata.getStreamTitle().length() > 0) {
                title = item.getTitle() + separator + separator + metadata.getStreamTitle();
            } else {
                title = item.getTitle();
            }
            // Any nonzero status counts as online. The lines are joined with the platform line
            // separator.
            extra = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(separator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            title = item.getTitle();
            extra = "";
        }
        // Stream metadata carries no artist, album or year, so those rows are hidden in the
        // dialog.
        artist = "";
        album = "";
        genre = "";
        // The item description fills the description section of the dialog.
        fileName = item.getDescription();
    }

    /**
     * Clears the in-flight task and item before posting, so no further work treats this request as
     * pending.
     */
    void applyLoadedTrack(AudioItem item, LoadedTrack track) {
        trackInfoTask = null;
        pendingItem = null;
        if (handler != null) {
            // The result is applied later on the handler's thread, after the task and pending item
            // have already been cleared.
            handler.post(new PlayTrackRunnable4(this, item, track));
        }
    }

    /**
     * Looks the indicator up on each call. Any mode other than SHUFFLE shows the off icon.
     */
    void updateShuffleIcon(PlaylistMode mode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (mode) {
            case SEQUENTIAL:
                imageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                imageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                imageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Sets the mode on both the local and the service playlists. On shuffle, the service copy is
     * reshuffled only when its order differs from the freshly shuffled local one. The choice is
     * then saved so that getPlaylistMode sees it.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        Playlist service;
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                // The local list is shuffled first, so the service's copy is compared with its new
                // order.
                playlist.shuffle();
            }
        }
        // The variable named service holds the service's playlist, not the service.
        service = audioService != null ? audioService.getPlaylist() : null;
        if (service != null) {
            service.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                if (playlist != null) {
                    // If both lists already share an order, for example because they are the same
                    // object, the service copy is not shuffled a second time.
                    if (!service.hasSameOrder(playlist)) {
                        service.shuffle();
                    }
                } else {
                    service.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences p = getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        if (p != null) {
            SharedPreferences.Editor editor = p.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_KEY, mode.name());
                // commit writes synchronously, so getPlaylistMode reads the new value right away.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Looks the indicator up on each call. An unknown mode shows the off icon.
     */
    void updateRepeatIcon(RepeatMode mode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (mode) {
            case OFF:
                imageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                imageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                imageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_all));
                break;
            default:
                imageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Unlike shuffle, the repeat mode is set on the service itself, then on the local playlist.
     * The choice is committed to preferences, so getRepeatMode returns it at once.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIcon(mode);
        SharedPreferences p = getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        if (p != null) {
            SharedPreferences.Editor editor = p.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The pause button is shown only when the service is playing this activity's own playlist. In
     * every other case the play button is shown.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean isPlaying = playing && isPlayingPlaylist();
        // Looked up lazily, so the method works before onCreate has cached the buttons.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The URI counts as cached only when the cache service is bound and its cache file exists on
     * disk.
     */
    boolean isCached(String uri) {
        // The cache path is worked out from the URI, and only an existing file counts. An empty
        // URI returns false without asking the service.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * A null html never counts as new. The live-stream branch passes a URI here and compares it
     * with errorItemKey.
     */
    boolean requestCache(String html) {
        return html != null && !html.equals(errorItemKey);
    }

    /**
     * Makes index the current track, gives the playlist to the service and starts playback with an
     * intent. It binds first if the service is not bound yet. The adapter is indexed directly, so
     * index must lie inside the list.
     */
    void startTrack(int index) {
        if (playlist != null) {
            // The local playlist's cursor moves first, so the service receives a list already
            // pointing at index.
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.notifyPlaylistChanged();
                // The play intent goes out with resume turned off, and EXTRA_TRACK_INDEX names the
                // track to start.
                audioService.setResumeEnabled(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                intent.putExtra(EXTRA_TRACK_INDEX, index);
                startService(intent);
                // Cleared so that updateSeekBar looks the title view up again and refreshes the
                // title.
                trackTitleView = null;
                if (!serviceBound) {
                    bindRequested = true;
                    // When not bound yet, the same play intent is also used to bind. updateSeekBar
                    // is skipped in that case.
                    bindService(intent, playbackConnection,
                            Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Reuses a single Toast, so a new message replaces the shown one instead of queuing behind it.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Any type other than ringtone, notification or alarm throws IllegalArgumentException.
     */
    private String getTypeLabel(int type) {
        // The RingtoneManager types map to the label that the refusal toasts in setAsSound insert.
        String label = null;
        switch (type) {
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
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    /**
     * Looked up lazily and cached. It stays null when the layout has no time_total view.
     */
    private void setTimeTotal(String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }
    /**
     * The current-time text view. Package-visible so the receivers and the loading indicator paths
     * can show and hide it.
     */
    TextView blinkView;

    final void setTimeText(String text) {
        if (blinkView == null) {
            blinkView = (TextView) findViewById(R.id.time_current);
        }
        if (blinkView != null) {
            blinkView.setText(text);
        }
    }

    /**
     * statusText is updated first, so the text survives in the saved state even when the title
     * view cannot be found.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Builds an empty named playlist and hands it to the manager, which fills it from the resource
     * arrays, expands it and saves it. If the build fails, a toast is shown and the current list
     * is redrawn.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(ACTION_PLAYLIST_EXPAND, null, getApplicationContext(),
                Audio143870_PlaylistManager.class);
        Playlist expanded = new PlaylistBuilder(this)
                .setName(PLAYLIST_NAME)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode()).setActivityName(getClass().getName()).build();
        if (expanded != null) {
            // The empty playlist is placed in the manager's static field before the service
            // starts, since the intent carries only the resource ids and the file name.
            Audio143870_PlaylistManager.setCurrentPlaylist(expanded);
            intent.putExtra(EXTRA_FILES_RES_ID, TRACK_FILES);
            intent.putExtra(EXTRA_TITLES_RES_ID, TRACK_TITLES);
            intent.putExtra(EXTRA_DESCRIPTIONS_RES_ID, TRACK_DESCRIPTIONS);
            intent.putExtra(EXTRA_TRACK_TYPES_RES_ID, TRACK_TYPES);
            intent.putExtra(EXTRA_FILENAME, PLAYLIST_FILENAME);
            // The manager saves after expanding, so the expanded branch of the receiver does not
            // call savePlaylist.
            intent.putExtra(EXTRA_SAVE_AFTER_EXPANDING, true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * The stored name is passed to valueOf, which throws on an unknown name, so mode only ends up
     * null when there are no preferences at all. The playlist, then the service, then OFF are the
     * fallbacks.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences p = getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        if (p != null) {
            mode = RepeatMode.valueOf(p
                    .getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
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
     * Same lookup as getRepeatMode: the preference first, defaulting to SEQUENTIAL, then the
     * playlist, then the service.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        SharedPreferences p = getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);
        if (p != null) {
            mode = PlaylistMode
                    .valueOf(p.getString(PLAYLIST_MODE_KEY,
                            PlaylistMode.SEQUENTIAL.name()));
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
     * Saves the first visible row and its pixel offset, so refreshList can return to the same
     * scroll point. It also saves the player state and current track.
     */
    private void savePosition() {
        // The first visible row and its pixel offset from the top, later restored with
        // setSelectionFromTop.
        int index = getListView().getFirstVisiblePosition();
        View v = (View) getListView().getChildAt(0);
        // An empty list has no child view, and its offset falls back to 0.
        int top = v == null ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    // Player state and current index are written only when a playlist exists. The
                    // scroll values are written either way.
                    editor.putString("playerState", playlist.getPlayerState()
                            .name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Compares the local playlist with the service's own, so a service playing another activity's
     * list gives false.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * A null TelephonyManager is treated as a phone, so ringtone options stay available.
     */
    private boolean isTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null
                || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * The share text comes from the service's now-playing text while a track is loaded, otherwise
     * from the playlist's current item. If both are empty, a generic title is used.
     */
    private Intent buildShareIntent() {
        String statusMessage = "";
        String nowPlaying = null;
        // While the service has a prepared track, the share text follows the service, not the row
        // selected here.
        boolean playing = audioService != null && audioService.isPrepared();
        if (playing) {
            nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track))) {
                statusMessage = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.shouldShareUri()) {
                if (statusMessage.length() > 0) {
                    statusMessage += " ";
                }
                statusMessage += audioItem.getUri();
            }
        } else {
            if (playlist != null
                    && playlist.getCurrentIndex() != -1) {
                // nowPlayingText always wraps its text in listening_to, so this branch never
                // leaves the message empty.
                statusMessage = nowPlayingText(playlist.getCurrentItem());
            }
        }
        if (statusMessage.length() == 0) {
            statusMessage = getString(R.string.listening_to,
                    MenuHelper.getAppTitle(this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, statusMessage);
        return intent;
    }

    /**
     * While the menu is not built yet, the request is remembered and replayed in
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressOnReady = false;
        } else {
            startProgressOnReady = true;
        }
    }

    /**
     * Also clears any pending request, so a later onCreateOptionsMenu does not show the progress
     * again.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startProgressOnReady = false;
    }

    /**
     * Looks the seek bar up again on each call, because onStop sets it to null. It also schedules
     * a progress tick one second later while playback runs.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    // The bar's maximum is the service duration, so positions from the service and
                    // from the position broadcast fit the same range.
                    seekBar.setMax(audioService.getDuration());
                    // The title is refreshed only after startTrack or onStop has cleared the
                    // cached view, so one lookup per start updates it.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    // The service reports -1 for an unknown position, which is shown as 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setTimeText("0:00");
                    }
                    // The duration is read again for the total label, with -1 shown as 0:00 as for
                    // the position.
                    position = audioService.getDuration();
                    if (position != -1) {
                        setTimeTotal(TimeFormatter.format(position));
                    } else {
                        setTimeTotal("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on every call. It gets this activity so seeks can
                // reach the service.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener7(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The playlist is handed over through a static field on the manager, not through the intent.
     */
    final void savePlaylist() {
        Intent intent = new Intent(ACTION_PLAYLIST_SAVE, null, this,
                Audio143870_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, PLAYLIST_FILENAME);
        Audio143870_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The helper runs before the superclass, which may finish the activity.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The service gets this activity's playlist before the play intent, so play
                    // resumes this list even if another one was loaded.
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    // Starts at the local current index, or 0 when there is no playlist.
                    intent.putExtra(EXTRA_TRACK_INDEX,
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    // The player type is passed as 0 here, not taken from the playerType field.
                    intent.putExtra(EXTRA_PLAYER_TYPE, 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service is playing another playlist, only the local cursor moves and
                // the list is redrawn. No playback starts.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between the two modes and shows a toast for the new one.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
                // step.
                switch (mode) {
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

    /**
     * The group id picks the action and the item id carries the list position. The constants 1, 2
     * and 4 are the RingtoneManager ringtone, notification and alarm types.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        boolean handled = true;
        // An item id of -1 carries no row position, so the item goes straight to the superclass.
        if (menuItem.getItemId() != -1) {
            // Item ids are list positions, so the offset turns them into playlist indices.
            int index = listOffset + menuItem.getItemId();
            switch (menuItem.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    setAsSound(index, 1);
                }
                break;
            case 2:
                if (notificationEnabled) {
                    setAsSound(index, 2);
                }
                break;
            case 3:
                if (alarmEnabled) {
                    setAsSound(index, 4);
                }
                break;
            case 4:
                if (shareEnabled) {
                    Intent intent = null;
                    // Shares the pressed row's text, not the playing track. The text is built the
                    // same way as in buildShareIntent's playlist branch.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String statusMessage = nowPlayingText(audioItem);
                            if (statusMessage.length() == 0) {
                                statusMessage = getString(
                                        R.string.listening_to,
                                        MenuHelper.getAppTitle(this, themeId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, statusMessage);
                        } else {
                            Toast.makeText(
                                    this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // The return value is discarded. Live streams are handled later, in
                        // onPrepareDialog.
                        audioItem.getType().isLiveStream();
                        pendingItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            case 11:
                // Download with autoplay. It uses the bound cache service if there is one,
                // otherwise it starts the service with an intent.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isCacheable()
                            && !audioItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false,
                                    true);
                        } else {
                            Intent intent = new Intent(ACTION_CACHE_DOWNLOAD,
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(EXTRA_FROM_URI,
                                    audioItem.getUri());
                            intent.putExtra(EXTRA_AUTOPLAY, true);
                            startService(intent);
                        }
                    }
                }
                break;
            case 12:
                // Download without autoplay, through the same bound-or-intent path as above.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isCacheable()
                            && !audioItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false,
                                    false);
                        } else {
                            Intent intent = new Intent(ACTION_CACHE_DOWNLOAD,
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(EXTRA_FROM_URI,
                                    audioItem.getUri());
                            intent.putExtra(EXTRA_AUTOPLAY,
                                    false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13:
                // Cancel works only through a bound cache service; without one nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            // Groups 14 and 15 both start the pressed row through startTrack.
            case 14:
                startTrack(index);
                break;
            case 15:
                startTrack(index);
                break;
            case 16:
                // Pauses only when the service plays this playlist and the pressed row is its
                // current track. Other rows do nothing.
                boolean isPlaying = false;
                if (audioService != null && playlist != null) {
                    isPlaying = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index);
                    if (isPlaying) {
                        audioService.notifyPlaylistChanged();
                        audioService.setResumeEnabled(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17:
                // Same guard as the pause case, but it sends the stop action.
                isPlaying = false;
                if (audioService != null && playlist != null) {
                    isPlaying = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index);
                    if (isPlaying) {
                        audioService.notifyPlaylistChanged();
                        audioService.setResumeEnabled(false);
                        Intent intent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 18:
                isPlaying = false;
                if (audioService != null && playlist != null) {
                    isPlaying = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index);
                    if (isPlaying) {
                        audioService.notifyPlaylistChanged();
                        audioService.setResumeEnabled(false);
                        // Only the playing track is sought back to 0. The saved cache progress for
                        // the row is reset when the cache service is bound.
                        audioService.seekTo(0);
                    }
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                        // Resetting the saved progress redraws the list even when this track is
                        // not the one playing.
                        isPlaying = true;
                    }
                    if (isPlaying) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached file through the bound cache service, or through a delete intent
            // when it is not bound.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(audioItem.getUri());
                        } else {
                            Intent intent = new Intent(ACTION_CACHE_DELETE,
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(EXTRA_FROM_URI,
                                    audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                // Group ids not listed here go to the superclass.
                handled = super.onContextItemSelected(menuItem);
                break;
            }
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final TextView titleText;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The controls come from a stub. If inflating returns null, the stub is hidden and the
        // button lookups below find nothing.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 keeps the inflated layout's own root id, so lookups by id still find the
            // controls.
            stub.setInflatedId(-1);
            View v = stub.inflate();
            if (v == null) {
                stub.setVisibility(View.GONE);
            } else {
                titleText = (TextView) v.findViewById(R.id.track_title);
                if (titleText != null) {
                    try {
                        // A bad color string is ignored and the default text color stays.
                        titleText.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                    }
                }
            }
        }
        // Each control is wired only if its view exists, so a layout without some controls still
        // works.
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
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        View box = findViewById(R.id.indicator_shuffle_box);
        if (box != null) {
            box.setOnClickListener(this);
        }
        box = findViewById(R.id.indicator_repeat_box);
        if (box != null) {
            box.setOnClickListener(this);
        }
        // The theme is read once per instance and then passed to the action bar and share helpers.
        if (themeId == -1) {
            themeId = MenuHelper.getThemeId(this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            MenuHelper.setupActionBar(ab, false,
                    homeUpHelper.shouldUseHomeAsUp(this, "list"));
            MenuHelper.applyTheme(this, ab, themeId);
        }
        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.setImage(backgroundImage, getResources(),
                    R.drawable.audio143870_background_image);
        }
        boolean restoringTrackInfo = false;
        // The track info state, the title text and the progress flags are restored before the
        // playlist is requested.
        if (savedInstanceState != null) {
            dialogVisible = savedInstanceState
                    .getBoolean(SHOWING_TRACK_INFO);
            errorItemKey = savedInstanceState.getString(LAST_HTML);
            String s = "got mLastBad7Html: " + errorItemKey;
            pendingItem = (AudioItem) savedInstanceState
                    .getParcelable(GETTING_TRACK_INFO);
            if (pendingItem != null) {
                restoringTrackInfo = true;
            }
            title = savedInstanceState
                    .getString(TRACK_INFO_TITLE);
            album = savedInstanceState
                    .getString(TRACK_INFO_ALBUM);
            artist = savedInstanceState
                    .getString(TRACK_INFO_ARTIST);
            // The year row's text is restored into genre, matching onSaveInstanceState.
            genre = savedInstanceState
                    .getString(TRACK_INFO_YEAR);
            extra = savedInstanceState
                    .getString(TRACK_INFO_SHOUTCAST);
            fileName = savedInstanceState
                    .getString(TRACK_INFO_DESCRIPTION);
            scrollPosition = savedInstanceState.getInt(
                    TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(
                    STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressOnReady = savedInstanceState
                    .getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState
                    .getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState
                    .getBoolean(PLAYLIST_IS_EXPANDABLE);
        }
        // Only a fresh launch may autoplay, so a rotation never restarts playback.
        pendingResume = savedInstanceState == null;
        // When the manager is already busy, its broadcast will supply the playlist, so none is
        // built here.
        if (!Audio143870_PlaylistManager.isLoadingOrExpanding(this)) {
            // Expandable playlists go through the manager and load asynchronously. Others are
            // built at once from the four arrays and shown.
            playlistExpandable = Playlist.isExpandable(this, TRACK_TYPES, TRACK_FILES);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A cached file up to one day old (86400000 ms) is accepted, unless track info is
                // on screen or being restored, in which case age 0 is passed.
                long maxAge = !dialogVisible && !restoringTrackInfo ? 86400000L
                        : 0L;
                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistBuilder(this).setName(PLAYLIST_NAME)
                        .setTracks(this, TRACK_FILES, TRACK_TITLES, TRACK_DESCRIPTIONS, TRACK_TYPES)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode()).setActivityName(getClass().getName())
                        .build();
                refreshList(listView);
            }
        } else {
            // While the manager is busy, the flags are worked out again only on a fresh launch; a
            // restart keeps the saved values.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, TRACK_TYPES, TRACK_FILES);
                needRefreshAction = playlistExpandable;
            }
            // A running expansion shows the spinner at once, or once the menu exists.
            if (Audio143870_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // The volume keys then change the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this,
                (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
            final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The context menu items are added with the plain row position as their id. The offset is
        // added back in onContextItemSelected.
        int index = info.position + listOffset;
        // An index outside the playlist adds no items, so the menu stays empty.
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Every entry uses the row position as its id and the group id as its action,
                // which onContextItemSelected decodes.
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone option is offered only on devices with a phone radio.
            if (ringtoneEnabled && isTelephony()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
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
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        LayoutInflater factory = null;
        switch (id) {
        case DIALOG_ABOUT:
            dialog = AboutDialogBuilder.createAboutDialog(this);
            break;
        case DIALOG_TRACK_INFO:
            factory = LayoutInflater.from(this);
            // The view is kept so that onPrepareDialog and onSaveInstanceState can fill and read
            // it.
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new ClickFlagListener2(this))
                    .setOnCancelListener(new CancelFlagListener2(this)).create();
            break;
        case DIALOG_GETTING_TRACK_INFO:
            // The spinner dialog's cancel listener gets this activity so the running fetch can be
            // stopped.
            dialog = new ProgressDialog(this);
            ProgressDialog dialog3 = (ProgressDialog) dialog;
            dialog3.setMessage(getString(R.string.getting_track_info));
            dialog3.setIndeterminate(true);
            dialog3.setOnCancelListener(new CancelTaskListener22(this));
            break;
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
        if (shareProviderEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item
                        .getActionProvider();
                if (provider != null) {
                    // The share provider is given a history file name and the share intent built
                    // at the time the menu is created.
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The default menu is inflated after the list menu, so its items follow the share item.
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item exists only for expandable playlists. Any pending progress request is
        // applied once the item exists.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressOnReady) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The service reference is dropped here, but the unbinding is done in onStop. Any
        // track-info task still running is cancelled.
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;
        // The background image's drawables are released along with the view reference.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view,
            final int position, final long id) {
        int pos = listOffset + position;
        // A negative position after the offset is skipped. The superclass still gets the click.
        if (pos >= 0) {
            startTrack(pos);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.share:
            Intent intent = buildShareIntent();
            startActivity(intent);
            handled = true;
            break;
        // The shuffle items leave handled false, so MenuHelper.handleOptionsItem still runs for
        // them, and the superclass runs if it declines.
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            // The repeat items are taken only when a playlist exists. Otherwise they fall through
            // to MenuHelper.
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
        case R.id.stop:
            if (audioService != null) {
                Intent intent2 = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(intent2);
            }
            handled = true;
            break;
        case R.id.goto_current_track:
            AudioService service = audioService;
            // Jumps to the service's current index, less the list offset, only when the service
            // plays this list and is active.
            if (isPlayingPlaylist() && service.isActive()) {
                getListView().setSelection(
                        service.getPlaylist().getCurrentIndex() - listOffset);
            } else {
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
            }
            handled = true;
            break;
        case R.id.refresh:
            // The scroll point is saved first, so refreshList can return to it when the expanded
            // playlist arrives.
            savePosition();
            expandPlaylist();
            handled = true;
            break;
        default:
            break;
        }
        // Items this method did not handle go to MenuHelper first, then to the superclass.
        if (!handled && !MenuHelper.handleOptionsItem(this, item)) {
            handled = super.onOptionsItemSelected(item);
        } else {
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // Saved on every pause, so refreshList and onStop both see the latest scroll point.
        savePosition();
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        TextView messageText;
        View separator;
        View labelView;
        TextView contentText;
        ScrollView scrollView;
        switch (id) {
        case DIALOG_TRACK_INFO:
            // Each section is shown only when its text is non-empty. Otherwise its heading, line
            // and text are all hidden.
            if (dialogVisible && trackInfoView != null) {
                messageText = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (messageText != null) {
                    if (title != null && title.length() > 0) {
                        messageText.setText(title);
                    } else {
                        messageText.setText(getString(R.string.track_has_no_title));
                    }
                }
                separator = trackInfoView.findViewById(R.id.artist_heading);
                labelView = trackInfoView.findViewById(R.id.artist_line);
                contentText = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                if (artist != null && artist.length() > 0) {
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (contentText != null) {
                        contentText.setText(artist);
                        contentText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (contentText != null) {
                        contentText.setVisibility(View.GONE);
                    }
                }
                separator = trackInfoView.findViewById(R.id.album_heading);
                labelView = trackInfoView.findViewById(R.id.album_line);
                contentText = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
                if (album != null && album.length() > 0) {
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (contentText != null) {
                        contentText.setText(album);
                        contentText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (contentText != null) {
                        contentText.setVisibility(View.GONE);
                    }
                }
                separator = trackInfoView.findViewById(R.id.year_heading);
                labelView = trackInfoView.findViewById(R.id.year_line);
                contentText = (TextView) trackInfoView
                        .findViewById(R.id.year_text);
                if (genre != null && genre.length() > 0) {
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (contentText != null) {
                        contentText.setText(genre);
                        contentText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (contentText != null) {
                        contentText.setVisibility(View.GONE);
                    }
                }
                separator = trackInfoView.findViewById(R.id.shoutcast_heading);
                labelView = trackInfoView.findViewById(R.id.shoutcast_line);
                contentText = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (extra != null && extra.length() > 0) {
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (contentText != null) {
                        contentText.setText(extra);
                        contentText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (contentText != null) {
                        contentText.setVisibility(View.GONE);
                    }
                }
                separator = trackInfoView.findViewById(R.id.description_heading);
                labelView = trackInfoView.findViewById(R.id.description_line);
                contentText = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (fileName != null
                        && fileName.length() > 0) {
                    if (separator != null) {
                        separator.setVisibility(View.VISIBLE);
                    }
                    if (labelView != null) {
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (contentText != null) {
                        contentText.setText(fileName);
                        contentText.setVisibility(View.VISIBLE);
                        scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after layout, once the content height is
                            // known.
                            scrollView.post(new ScrollToRunnable2(this, scrollView));
                        }
                    }
                } else {
                    if (separator != null) {
                        separator.setVisibility(View.GONE);
                    }
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (contentText != null) {
                        contentText.setVisibility(View.GONE);
                    }
                }
            }
            break;
        case DIALOG_GETTING_TRACK_INFO:
            // Chooses the fetch path: stream metadata for live streams, an asset file descriptor
            // for bundled assets, and a remote task for other URIs. Each result comes back through
            // a callback into this activity.
            AudioItem ai = pendingItem;
            if (ai != null) {
                // requestCache is false when the URI equals errorItemKey, so that stream skips the
                // fetch and gets an empty result at once.
                if (ai.getType().isLiveStream()) {
                    if (requestCache(ai.getUri())) {
                        pendingItem = ai;
                        TrackCallback2 callback = new TrackCallback2(this, ai);
                        StreamMetadataTask task3 = new StreamMetadataTask(callback);
                        trackInfoTask = task3;
                        task3.execute(new String[] {ai.getUri()});
                    } else {
                        applyLoadedTrack(ai, LoadedTrack.empty());
                    }
                } else {
                    pendingItem = ai;
                    MetadataCallback22 callback4 = new MetadataCallback22(
                            this, ai);
                    if (ai.isAsset()) {
                        RemoteTrackInfoTask task2 = new RemoteTrackInfoTask(callback4);
                        trackInfoTask = task2;
                        try {
                            String path = ai.getUri();
                            String dir = playlist != null ? playlist.getFolder() : null;
                            // Asset paths are relative to the playlist folder when one is set.
                            if (dir != null && !"".equals(dir)) {
                                // Example: folder "music" and URI "a.mp3" open the asset
                                // "music/a.mp3".
                                path = dir + '/' + path;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(path);
                            task2.execute(new AssetFileDescriptor[] {afd});
                        } catch (IOException ex) {
                            // If the asset cannot be opened, the task and pending item are cleared
                            // and TrackInfoUpdater2 is posted for the item.
                            ex.printStackTrace();
                            trackInfoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoUpdater2(
                                        this, ai));
                            }
                        }
                    } else {
                        RemoteTrackInfoTask task = new RemoteTrackInfoTask(
                                callback4);
                        trackInfoTask = task;
                        task.execute(new String[] {ai.getUri()});
                    }
                }
            } else if (handler != null) {
                handler.post(new TrackInfoErrorRunnable22(this));
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Checks the submenu items that match the current modes, which are read fresh from
        // preferences each time.
        MenuItem smi = menu.findItem(R.id.shuffle_mode);
        if (smi != null) {
            SubMenu submenu = smi.getSubMenu();
            if (submenu != null) {
                int id = getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
                MenuItem mti = submenu.findItem(id);
                if (mti != null) {
                    mti.setChecked(true);
                }
            }
        }
        smi = menu.findItem(R.id.repeat_mode);
        if (smi != null) {
            SubMenu submenu = smi.getSubMenu();
            if (submenu != null) {
                int id = R.id.repeat_mode_off;
                RepeatMode mode = getRepeatMode();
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
                MenuItem mti = submenu.findItem(id);
                if (mti != null) {
                    mti.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Coming back to an expandable playlist, expansion is repeated if the manager last expanded
     * it, or the saved file is reloaded with a one-day limit if it last saved it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Audio143870_PlaylistManager
                    .getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is kept until onResume, when the list is ready to take it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once, then cleared, so a later resume keeps the user's scrolling.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change. onPause resets the flag.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list's own saved state is stored next to the activity's values.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, pendingItem);
        }
        // Saved even when null. onCreate reads it back without a null check.
        outState.putString(LAST_HTML, errorItemKey);
        outState.putBoolean(SHOWING_TRACK_INFO, dialogVisible);
        if (dialogVisible && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                scrollPosition = sv.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y,
                        scrollPosition);
            }
        }
        outState.putString(TRACK_INFO_TITLE, title);
        outState.putString(TRACK_INFO_ALBUM, album);
        outState.putString(TRACK_INFO_ARTIST, artist);
        outState.putString(TRACK_INFO_YEAR, genre);
        outState.putString(TRACK_INFO_SHOUTCAST, extra);
        outState.putString(TRACK_INFO_DESCRIPTION,
                fileName);
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY,
                startProgressOnReady);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBar ab = getSupportActionBar();
        MenuHelper.updateActionBar(ab, themeId);
        // The player type is refreshed on every start.
        playerType = PodcastPreferences.getPlayerType(this);
        // bindRequested stops a second bind while the first connection is still pending.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent(ACTION_AUDIO_START, null,
                    this, AudioService.class);
            intent.putExtra(EXTRA_PLAYER_TYPE, 0);
            bindService(intent, playbackConnection,
                    Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when onStop has dropped the old one, so a
        // start never registers twice.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(BROADCAST_STATE_CHANGED);
            filter.addAction(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
            filter.addAction(BROADCAST_POSITION_CHANGED);
            filter.addAction(BROADCAST_TRACK_CHANGED);
            filter.addAction(BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio143870$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(BROADCAST_RINGTONE_SET);
            filter.addAction(BROADCAST_RINGTONE_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio143870$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(BROADCAST_PLAYLIST_LOADED);
            filter.addAction(BROADCAST_PLAYLIST_NOT_LOADED);
            filter.addAction(BROADCAST_PLAYLIST_SAVED);
            filter.addAction(BROADCAST_PLAYLIST_EXPANDED);
            filter.addAction(BROADCAST_PLAYLIST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio143870$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // Runs last, so the seek bar reflects the service once the receivers are in place.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            // An expandable playlist is written out on stop, unless the manager is busy saving or
            // expanding already.
            if (!Audio143870_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        // A running cache sync task is cancelled and dropped.
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
        // The service is unbound only when the bind completed. Both flags are reset so onStart
        // binds again.
        if (serviceBound) {
            unbindService(playbackConnection);
            serviceBound = false;
            bindRequested = false;
        }
        // updateAfterBind bound the cache service and registered its receiver.
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        // The cache receiver is unregistered whether or not the cache bind completed.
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
        // Views are cleared so that they are looked up again after a restart.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    // Used by the connections, listeners and tasks

    boolean blinkVisible;
    private Audio143870$AudioCacheServiceReceiver cacheReceiver;

    // Fixed settings: the connections hand getPlaybackMode to the service as its resume setting,
    // and read syncViews after refreshing the seek bar.
    final boolean getPlaybackMode() {
        return firstRun;
    }

    final boolean syncViews() {
        return firstRun;
    }

    /**
     * Formats a position with the same TimeFormatter as the time labels.
     */
    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    final void clearTrackInfo() {
        trackInfoTask = null;
    }

    final void updatePlaybackControls() {
        pendingItem = null;
    }

    // A new track info dialog starts at the top.
    final void updateTrackViews() {
        scrollPosition = 0;
    }

    // A service found paused on connecting makes the current time blink, as on a Paused broadcast.
    final void onPaused() {
        if (loadingIndicator != null) {
            loadingIndicator.start();
        }
    }

    /**
     * Redraws the list, which also runs the one-time autoplay check if pendingResume is still
     * true.
     */
    final void restoreQueue() {
        refreshList(getListView());
    }

    final void restorePosition() {
        pendingResume = false;
    }

    /**
     * Cache lookups then return false, and the context menu actions fall back to intents.
     */
    final void onCacheDisconnected() {
        audioCacheService = null;
    }

    /**
     * The last step of connecting to the audio service: binds the cache service, registers its
     * receiver, and starts the task that brings the items' cache states in line with the player.
     */
    final void updateAfterBind() {
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection,
                    Context.BIND_AUTO_CREATE);
        }
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter();
            // Nine broadcast actions share one prefix. The filter lists each one separately, since
            // IntentFilter has no wildcard actions.
            for (String action : new String[] { "CANCELLED", "ERROR", "SAVED", "LOADED",
                    "STATUS_CHANGE", "DELETED", "DOWNLOADED", "DOWNLOADING", "ALREADY_IN_CACHE" }) {
                filter.addAction("com.CyleRia.AghaniNansyAjram.AudioCache.broadcast." + action);
            }
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Audio143870$AudioCacheServiceReceiver();
            cacheReceiver.activity = this;
            registerReceiver(cacheReceiver, filter);
        }
        // Any earlier sync task is cancelled first, so only one runs at a time.
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }
        refreshTask = new CacheSyncTask6();
        // The task is given this activity through its field before execute.
        refreshTask.player = this;
        refreshTask.execute();
    }
}
