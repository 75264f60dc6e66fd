/*
 * Runs a playlist screen that lists audio tracks, controls a bound playback service and a bound
 * cache service, and mirrors playback through broadcast receivers that write directly into this
 * activity's package fields. onStart binds the playback service and registers the receivers; once
 * the service connects, bindCacheService binds the cache service and starts a metadata task, and
 * onStop undoes all of it. The playlist is either built at once from resource arrays or loaded and
 * expanded by the playlist manager service, which answers by broadcast. Shuffle and repeat modes
 * live in shared preferences and are pushed to both the activity's and the service's playlists.
 */
package com.CyleRia.AghaniNansyAjram;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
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
import android.os.IBinder;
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

public class Audio143139 extends SherlockListActivity implements View.OnClickListener {
    private Audio143139$PlaylistManagerReceiver playlistManagerReceiver;
    private static boolean sDebugEnabled = true;

    /**
     * Group ids for context menu entries. onCreateContextMenu adds each entry with one of these
     * groups and the row's list position as item id, and onContextItemSelected dispatches on the
     * group and adds indexOffset to the id.
     */
    private static final int CONTEXT_GROUP_RINGTONE = 1;
    private static final int CONTEXT_GROUP_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_GROUP_ALARM_SOUND = 3;
    private static final int CONTEXT_GROUP_SHARE = 4;
    private static final int CONTEXT_GROUP_SHOW_TRACK_INFO = 6;
    private static final int CONTEXT_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_GROUP_DOWNLOAD = 12;
    private static final int CONTEXT_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_GROUP_PLAY = 14;
    private static final int CONTEXT_GROUP_PLAY_EVEN_IF_ALREADY_PLAYING = 15;
    private static final int CONTEXT_GROUP_PAUSE_PLAYBACK = 16;
    private static final int CONTEXT_GROUP_STOP_PLAYBACK = 17;
    private static final int CONTEXT_GROUP_RESET_POSITION = 18;
    private static final int CONTEXT_GROUP_DELETE_CACHED_TRACK = 19;
    /**
     * -1 means the theme has not been resolved yet. onCreate asks MenuHelper for it only while it
     * is still -1, and the value is reused for the action bar in onStart and for the app title in
     * share text.
     */
    int themeId = -1;

    /**
     * Managed dialog ids: DIALOG_GET_TRACK_INFO is the progress dialog whose preparation starts a
     * fetch, and DIALOG_TRACK_INFO shows the fetched fields.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;

    private PlayerType playerType = PlayerType.STREAM;

    /**
     * One toast is created lazily and reused by showToast, so quick taps on the shuffle or repeat
     * box replace its text instead of queueing several toasts.
     */
    private Toast toast = null;

    boolean serviceConnected;

    /** class for interacting with the main interface of the service */
    AudioService audioService;

    // Flag indicating that the audio service was bound
    boolean isServiceBound = false;

    // Flag indicating that binding to the audio service is pending
    private boolean bindRequested = false;

    boolean refreshRequested = false;

    private Audio143139$AudioServiceReceiver audioServiceReceiver;
    private Audio143139$SetRingtoneReceiver ringtoneReceiver;
    private Audio143139$AudioCacheServiceReceiver cacheServiceReceiver;

    // Flag indicating that the cache service was bound
    private boolean isCacheServiceBound = false;

    /** Playlist shown in the list */
    Playlist playlist;

    /** Service bound to activity for audio downloading/caching */
    AudioCacheService audioCacheService;

    // A flag indicating whether we want to use the Ringtone Maker
    private boolean ringtoneEnabled = true;

    // A flag indicating whether we want to use the Notification Maker
    private boolean notificationEnabled = true;

    // A flag indicating whether we want to use the Alarm Maker
    private boolean alarmEnabled = true;

    // A flag indicating whether we want to show the Share submenu
    private boolean shareEnabled = true;

    // A flag indicating whether we want to show the Share actionbar button
    private boolean shareMenuEnabled = true;

    private static HomeUpHelper actionBarHelper = new HomeUpHelper();

    private ImageButton playButton;

    private ImageButton pauseButton;

    /**
     * True only after a fresh create with no saved state. refreshList clears it the first time
     * both a playlist and the service are present, so auto-play is considered once per fresh
     * start.
     */
    boolean initialPlaybackPending;
    /**
     * Whether the options menu keeps the refresh item. It is set when the playlist is expandable
     * and is saved across recreation.
     */
    private boolean refreshActionPending;
    /**
     * Records a request to show refresh progress made before the refresh menu item existed;
     * onCreateOptionsMenu honors it once the item is found.
     */
    private boolean progressPending;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and null again when the menu has no
     * refresh item.
     */
    private MenuItem refreshMenuItem;

    /** Background image that is behind everything */
    private ImageView backgroundImage;

    // Set while the activity is being recreated for a configuration change
    private boolean retainingInstance;

    // State of list view
    private Parcelable listState;

    // If true, will check for updated playlist on restart
    private boolean playlistExpandable;

    // Stream URL found to be bad - don't try to fetch it again
    volatile String lastBadUrl;

    /**
     * The last text passed to setTrackTitle, saved across recreation.
     * Audio143139$AudioServiceReceiver compares it with the no_track string to decide whether to
     * blank the title.
     */
    String statusText;

    /**
     * Looked up lazily by setCurrentTime. The loading indicator also reads it as its text view, so
     * the indicator sees null until the first lookup.
     */
    TextView currentTimeView;
    private TextView totalTimeView;

    /**
     * Reassigned by every updatePlaybackUi call and set to null in onStop; the service receiver
     * looks it up itself when it is still null.
     */
    SeekBar seekBar;

    private TextView trackTitleView;

    // Runnable that periodically updates the position and duration
    Runnable progressUpdater = new Runnable() {

        // Copies the service's position and duration into the time labels and seek bar, then
        // reposts itself after 1000 ms only while the service reports that it is playing. The loop
        // ends at the first tick after playback stops, and updatePlaybackUi starts it again.
        public void run() {
            if (audioService != null && seekBar != null) {
                int seekPosition = audioService.getPosition();
                int duration = audioService.getDuration();
                // A value of -1 means the service does not know it yet. The bar and labels then
                // keep their old values, but the loop still continues.
                if (seekPosition > -1 && duration > -1) {
                    setCurrentTime(TimeFormatter.format(seekPosition));
                    setTotalTime(TimeFormatter.format(duration));
                    seekBar.setMax(duration);
                    seekBar.setProgress(seekPosition);
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * The indicator reaches its views through these callbacks on every call, so it sees the
     * current layout and whatever currentTimeView holds at that moment.
     */
    LoadingIndicator loadingIndicator = new LoadingIndicator(new ILoadingInterface() {
        @Override
        public View getLoadingIndicator() {
            return findViewById(R.id.loading);
        }
        @Override
        public View getStaticIndicator() {
            return findViewById(R.id.static_indicator);
        }
        @Override
        public TextView getTextView() {
            return currentTimeView;
        }
    });

    /**
     * The track whose information is being fetched; non-null means a fetch is pending or running.
     * It is saved in the instance state and cleared by showTrackInfo, by cancelling the progress
     * dialog, and in onDestroy.
     */
    AudioItem trackInfoItem;
    PendingTask pendingTask;
    /**
     * Started by bindCacheService, cancelled before a new one starts, and cancelled and cleared in
     * onStop.
     */
    private MetadataLoadTask metadataTask;
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog. It is saved when the activity is recreated and reset
     * to 0 for every new result.
     */
    int trackInfoScrollY;
    /**
     * Text shown by the track info dialog. fillTrackInfo fills these fields, and the instance
     * state keeps them so an open dialog can be rebuilt.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True while the result dialog is meant to be visible; its OK button and its cancel listener
     * clear it.
     */
    boolean showingTrackInfo;
    TrackInfoTask trackInfoTask;

    /**
     * Added to a list position to get a playlist index in the click and context menu handlers, and
     * subtracted for goto_current_track.
     */
    private int indexOffset;

    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    private final Handler handler = new Handler();

    private int lastRotation = -1;

    /**
     * On disconnect, the bound flags are cleared along with the service, so the next onStart binds
     * again.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName className) {
            audioService = null;
            isServiceBound = false;
            bindRequested = false;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is the service's local binder, so the service object is used directly
            // within this process.
            audioService = ((AudioService.AudioServiceBinder) service).getService();

            isServiceBound = audioService != null;
            bindRequested = false;

            // Only a real connection refreshes the UI and binds the cache service.
            if (audioService != null) {
                updatePlaybackUi();
                // The cache service is bound once the player is set up, so the cache task sees both.
                bindCacheService();
            }
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName className) {
            audioCacheService = null;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = ((AudioCacheService.AudioCacheServiceBinder) service).getService();
        }
    };

    /**
     * Builds the share and title text for an item. It starts with the title, adds the non-empty
     * ones of artist, album and year in parentheses (album and year are held in bandName and
     * composerName), then the URI when the item asks for it. With no title, the URI alone is used.
     * For example, title Song, no artist, album A and year 1999 give "Song (A, 1999)".
     */
    private String getNowPlayingText(AudioItem item) {
        String songName = "";
        if (item != null) {
            songName = item.getTitle();
            if (songName != null && songName.length() > 0) {
                String artistName = item.getArtist();
                String bandName = item.getAlbum();
                String composerName = item.getYear();
                boolean artistValid = (artistName != null && artistName.length() > 0);
                boolean bandValid = (bandName != null && bandName.length() > 0);
                boolean composerValid = (composerName != null && composerName.length() > 0);
                // The opening parenthesis is added only when at least one part is present, so a
                // bare title gets no empty "()".
                if (artistValid || bandValid || composerValid) {
                    songName = songName + " (";
                    if (artistValid) {
                        songName = songName + artistName;
                        if (bandValid) {
                            songName = songName + ", " + bandName;
                        }
                        if (composerValid) {
                            songName = songName + ", " + composerName;
                        }
                    } else if (bandValid) {
                        songName = songName + bandName;
                        if (composerValid) {
                            songName = songName + ", " + composerName;
                        }
                    } else if (composerValid) {
                        songName = songName + composerName;
                    }

                    songName = songName + ")";
                }

                // A space separates the URI from the text before it only when that text is not
                // empty.
                if (item.shouldShareUri()) {
                    if (songName.length() > 0) {
                        songName = songName + " ";
                    }
                    songName = songName + item.getUri();
                }
            } else {
                String songUri = item.getUri();
                if (songUri != null && songUri.length() > 0) {
                    songName = item.getUri();
                } else {
                    songName = "";
                }
            }
        }

        // The result always goes through the listening_to format, so a null item still yields that
        // string with an empty song name.
        return getString(R.string.listening_to, songName);
    }

    /**
     * The item id carries the row's list position from onCreateContextMenu, and -1 skips dispatch.
     * Every listed group marks the selection handled, even when its action is skipped because a
     * flag is off or a service or playlist is missing. Only unknown groups reach the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        if (item.getItemId() != -1) {
            int absoluteIndex = indexOffset + item.getItemId();
            switch (item.getGroupId()) {
                case CONTEXT_GROUP_RINGTONE:
                    // A disabled flag swallows the selection silently; the same flag keeps the
                    // entry out of the menu.
                    if (ringtoneEnabled) {
                        setTrackAsSound(absoluteIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    
                    handled = true;
                    break;
                case CONTEXT_GROUP_NOTIFICATION_SOUND:
                    if (notificationEnabled) {
                        setTrackAsSound(absoluteIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    
                    handled = true;
                    break;
                case CONTEXT_GROUP_ALARM_SOUND:
                    if (alarmEnabled) {
                        setTrackAsSound(absoluteIndex, RingtoneManager.TYPE_ALARM);
                    }
                    
                    handled = true;
                    break;
                case CONTEXT_GROUP_SHARE:
                    if (shareEnabled) {
                        // intent stays null when the playlist or item is missing, and a toast
                        // explains why; only a built intent is started.
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(absoluteIndex);
                            if (selectedItem != null) {
                                String title = getNowPlayingText(selectedItem);
                                if (title.length() == 0) {
                                    title = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, title);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }

                    handled = true;
                    break;
                case CONTEXT_GROUP_RESET_POSITION:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        // If the row is the track the service is playing from this same playlist,
                        // the service seeks to 0 with resume disabled, and the cache's stored
                        // progress for that URI is also reset. Otherwise only the stored progress
                        // is reset, which needs a bound cache service. With neither, nothing
                        // changes and the rows are not redrawn.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(absoluteIndex)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setResumeEnabled(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(absoluteIndex), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(absoluteIndex), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            // Redrawing the rows lets them show the reset progress.
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    handled = true;
                    break;
                case CONTEXT_GROUP_DELETE_CACHED_TRACK:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(absoluteIndex);
                        if (selectedItem != null) {
                            // With the cache service bound it is called directly. Otherwise a
                            // DELETE intent carrying the URI starts the service, so deletion still
                            // works before binding finishes.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(selectedItem.getUri());
                            } else {
                                Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", selectedItem.getUri());
                                startService(intent);
                            }
                        }
                    }

                    handled = true;
                    break;
                // Both play groups call playTrack in the same way.
                case CONTEXT_GROUP_PLAY:
                    playTrack(absoluteIndex);
                    handled = true;
                    break;
                case CONTEXT_GROUP_PLAY_EVEN_IF_ALREADY_PLAYING:
                    playTrack(absoluteIndex);
                    handled = true;
                    break;
                case CONTEXT_GROUP_PAUSE_PLAYBACK:
                    // Pause and stop act only when the row is the current track of the playlist
                    // the service holds. The command is sent through startService as the service's
                    // own action, not as a direct call.
                    if (audioService != null && playlist != null) {
                        boolean notify = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean pause = notify && playlist.isCurrentIndex(absoluteIndex);
                        if (pause) {
                            audioService.notifyPlaylistChanged();
                            audioService.setResumeEnabled(false);

                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }

                    handled = true;
                    break;
                case CONTEXT_GROUP_STOP_PLAYBACK:
                    if (audioService != null && playlist != null) {
                        boolean notify = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean stop = notify && playlist.isCurrentIndex(absoluteIndex);
                        if (stop) {
                            audioService.notifyPlaylistChanged();
                            audioService.setResumeEnabled(false);

                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }

                    handled = true;
                    break;
                case CONTEXT_GROUP_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(absoluteIndex);
                        // Live streams and items that cannot be cached are skipped;
                        // onCreateContextMenu uses the same test to decide whether to offer these
                        // entries.
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                // The last argument differs from the plain download case in the
                                // same way as the AUTOPLAY extra of the fallback intent below.
                                audioCacheService.download(selectedItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }

                    handled = true;
                    break;
                case CONTEXT_GROUP_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(absoluteIndex);
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }

                    handled = true;
                    break;
                case CONTEXT_GROUP_CANCEL_DOWNLOAD:
                    // Cancelling has no intent fallback and needs a bound cache service.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selectedItem = playlist.getItem(absoluteIndex);
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.getUri());
                        }
                    }

                    handled = true;
                    break;
                case CONTEXT_GROUP_SHOW_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(absoluteIndex);
                        if (selectedItem != null) {
                            selectedItem.getType().isLiveStream();
                            // Showing the progress dialog runs onPrepareDialog, which starts the
                            // fetch for trackInfoItem.
                            trackInfoItem = selectedItem;
                            showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }

                    handled = true;
                    break;
            }
        }

        if (!handled) {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The controls are inflated into the stub. Passing View.NO_ID as the inflated id keeps the
        // id set in the controls layout. When inflation yields nothing, the stub is hidden.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            View musicControlsView = musicControlsStub.inflate();
            if (musicControlsView == null) {
                musicControlsStub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) musicControlsView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    // An IllegalArgumentException from the parser is ignored and leaves the
                    // layout's own color.
                    try
                    {
                        trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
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

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleView = findViewById(R.id.indicator_shuffle_box);
        if (shuffleView != null) {
            shuffleView.setOnClickListener(this);
        }

        View repeatView = findViewById(R.id.indicator_repeat_box);
        if (repeatView != null) {
            repeatView.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = MenuHelper.getThemeId((Context) this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            MenuHelper.setupActionBar(bar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
            MenuHelper.applyTheme(this, bar, themeId);
        }

        ListView list = getListView();

        // Enables the long-press menu built in onCreateContextMenu for every row.
        registerForContextMenu(list);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio143139_background_image);
        }

        boolean restoringTrackInfo;
        // Restores what onSaveInstanceState wrote, under the same keys.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadUrl = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info is being restored when a fetch was in progress or the result dialog was
            // open. That makes the playlist load below use a maximum age of 0.
            restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored title is shown at once, before any service broadcast arrives.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshActionPending = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        initialPlaybackPending = savedInstanceState == null;

        // While the manager is already loading or expanding, no new request is sent; its result
        // arrives later as a broadcast. Expandability is recomputed only on a fresh create,
        // because otherwise the saved value was restored above. The refresh spinner is shown only
        // for an expansion.
        if (Audio143139_PlaylistManager.isLoadingOrExpanding(Audio143139.this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio143139_track_types, R.array.Audio143139_track_files);
                refreshActionPending = playlistExpandable;
            }
            if (Audio143139_PlaylistManager.isExpanding(Audio143139.this)) {
                showRefreshProgress();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio143139_track_types, R.array.Audio143139_track_files);
            if (playlistExpandable) {
                refreshActionPending = true;
                // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, computed as an int and widened to
                // long. 0 is passed when track info is shown or being restored.
                long maxAge = showingTrackInfo || restoringTrackInfo ? 0 : 24 * 60 * 60 * 1000;
                loadPlaylist(maxAge);
            } else {
                // A playlist that cannot be expanded is built here from the resource arrays and
                // shown at once, without the manager service.
                playlist = new PlaylistBuilder(this)
                        .setName("Audio143139/playlist_606234_499528_143139")
                        .setTracks(this, R.array.Audio143139_track_files, R.array.Audio143139_track_titles,
                                R.array.Audio143139_track_descriptions, R.array.Audio143139_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setActivityName(getClass().getName())
                        .build();
                refreshList(list);
            }
        }

        // Volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ThemeHelper.apply(this);

        Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Shows the current playlist in the list. The first call creates the adapter, and later calls
     * hand the playlist to the existing one. It then restores the scroll position saved by
     * saveListPosition and, on a fresh start, may start playback. A null list makes it do nothing.
     */
    void refreshList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio143139));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences settings = getPreferences(0);
            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                // Preferences with no saved position scroll to row 0 with no offset.
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // If the service is not bound yet, the flag stays set, and a later call, such as one
            // from a playlist broadcast, can still start playback.
            if (initialPlaybackPending && playlist != null && audioService != null) {
                boolean isPlaylistSame = playlist.isSamePlaylist(audioService.getPlaylist());
                // Auto-play starts from track 0 if the service is idle, or if it
                // is active and this one differs from the one it holds.
                if (audioService.isIdle() || (audioService.isActive() && !isPlaylistSame)) {
                    playTrack(0);
                }
                initialPlaybackPending = false;
            }
        }
    }

    /**
     * The framework creates each managed dialog once per id and reuses it, so per-show content is
     * filled in onPrepareDialog. showTrackInfo removes the progress dialog so it is rebuilt the
     * next time.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogBuilder.createAboutDialog(this);
                break;

            case DIALOG_TRACK_INFO:
                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
                // its fields and scroll view.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;

            case DIALOG_GET_TRACK_INFO:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                // Cancelling stops the running fetch and clears trackInfoItem, so the fetch is
                // neither restarted nor saved.
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                        }
                        trackInfoItem = null;
                    }
                });
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Maps the row to a playlist index with indexOffset. Entries keep the plain row position
        // as their id, because onContextItemSelected adds the offset again.
        int absoluteIndex = info.position + indexOffset;
        if (playlist != null && playlist.isValidIndex(absoluteIndex)) {
            AudioItem item = playlist.getItem(absoluteIndex);
            // A null item still gets the other entries, under a generic header.
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(CONTEXT_GROUP_SHOW_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs a phone radio, matching the check in setTrackAsSound.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(CONTEXT_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(CONTEXT_GROUP_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(CONTEXT_GROUP_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(CONTEXT_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }

            // The cache entries that onContextItemSelected handles, for the items it may cache.
            if (item != null && item.isCacheable() && !item.getType().isLiveStream()) {
                menu.add(CONTEXT_GROUP_DOWNLOAD_AND_PLAY, info.position, 0, R.string.audio_context_menu_download_and_play);
                menu.add(CONTEXT_GROUP_DOWNLOAD, info.position, 0, R.string.audio_context_menu_download);
                menu.add(CONTEXT_GROUP_CANCEL_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);
                menu.add(CONTEXT_GROUP_RESET_POSITION, info.position, 0, R.string.audio_context_menu_rewind);
                menu.add(CONTEXT_GROUP_DELETE_CACHED_TRACK, info.position, 0, R.string.audio_context_menu_delete);
            }
        }
    }

    private boolean hasTelephony() {
        // Assumes telephony when the manager is unavailable; only PHONE_TYPE_NONE counts as no
        // phone.
        boolean hasTelephony = true;
        TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephony != null && telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            hasTelephony = false;
        }

        return hasTelephony;
    }

    private void setTrackAsSound(int trackIndex, int ringToneType) {
        // make sure sd card is available
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String ringtoneType = getSoundTypeName(ringToneType);
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            ringtoneType), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(trackIndex)) {
                item = playlist.getItem(trackIndex);
            }
            
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    String ringtoneType = getSoundTypeName(ringToneType);
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneType), Toast.LENGTH_LONG).show();
                } else {
                    // Notification and alarm sounds are allowed without a phone; only the ringtone
                    // type needs one.
                    if (hasTelephony() || ringToneType != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_TYPE", ringToneType);
                    
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                }

                // A found item returns here, whether it was handed to the service or refused.
                return;
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        // Reached when the playlist exists but the index is out of range or holds no item.
        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    }

    private String getSoundTypeName(int ringToneType) {
        String ringtoneType;
        // Names a sound type for toasts. It throws for anything other than the three
        // RingtoneManager types, which are the only values its callers pass.
        switch (ringToneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneType = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneType = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneType = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringToneType);
        }
        return ringtoneType;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        // The share provider gets an intent built now, so its text reflects playback at the time
        // the menu is created.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareAction = (ShareActionProvider) shareItem.getActionProvider();
                if (shareAction != null) {
                    shareAction.setShareHistoryFileName("share_history.xml");
                    shareAction.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }        
        
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item stays only for expandable playlists, and a spinner requested before the
        // item existed is shown now.
        if (refreshActionPending) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    private void showRefreshProgress() {
        // Without the menu item, the request is kept in progressPending and replayed when the menu
        // is created.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Clears the pending request as well, so a later menu creation does not show a stale
        // spinner.
        progressPending = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Each optional section (artist, album, year, stream status and description) hides its
            // heading, line and text when the value is empty and shows them otherwise. An empty
            // title shows track_has_no_title instead.
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            // Posted so the scroll runs after the new text is laid out.
                            // trackInfoScrollY is 0 for a new result and the saved offset after
                            // recreation.
                            sv.post(new Runnable() {
                                public void run() {
                                    sv.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GET_TRACK_INFO) {
            // Starts the fetch for trackInfoItem when the progress dialog is prepared. Live
            // streams query the station's status page unless the URL already failed. Other tracks
            // read their own metadata, either by URI or through an asset descriptor.
            final AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {

                    // isNewUrl is also false for a null URI, which goes straight to an empty
                    // result.
                    if (isNewUrl(item.getUri())) {
                        trackInfoItem = item;
                        StationHtmlCallback stationHtmlCallback = new StationHtmlCallback(item);
                        StreamMetadataTask stationTask = new StreamMetadataTask(stationHtmlCallback);
                        trackInfoTask = stationTask;
                        stationTask.execute(new String[]{item.getUri()});
                    } else {
                        showTrackInfo(item, LoadedTrack.empty());
                    }

                } else {
                    trackInfoItem = item;
                    MetadataTaskCallback metadataTaskCallback = new MetadataTaskCallback(item);
                    if (!item.isAsset()) {
                        RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(metadataTaskCallback);
                        trackInfoTask = remoteTask;
                        remoteTask.execute(new String[]{item.getUri()});
                    } else {
                        RemoteTrackInfoTask assetTask = new RemoteTrackInfoTask(metadataTaskCallback);
                        trackInfoTask = assetTask;
                        try {
                            String assetFileName = item.getUri();
                            String assetPath = playlist != null ? playlist.getFolder() : null;
                            // A non-empty playlist folder is prefixed, so folder audio and file
                            // a.mp3 open as audio/a.mp3.
                            if (assetPath != null && !"".equals(assetPath)) {
                                assetFileName = assetPath + "/" + assetFileName;
                            }
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetFileName)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On failure the fetch state is cleared, and an empty result is posted
                            // to the handler so it runs after this prepare call.
                            trackInfoTask = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new Runnable() {
                                    public void run() {
                                        showTrackInfo(item, LoadedTrack.empty());
                                    }
                                });
                            }
                        }
                    }

                }
            } else if (handler != null) {
                // With no item to fetch, the result dialog is shown from the stored fields, posted
                // so it runs after this prepare call returns.
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            showDialog(DIALOG_TRACK_INFO);
                        } catch (WindowManager.BadTokenException e) {
                            // Ignore - bad token exception happens if you
                            // try to show a dialog while the activity is
                            // shutting down
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Shuffle choices leave handled false, so MenuHelper and the superclass also see them.
        // Repeat choices count as handled only when a playlist exists.
        switch (item.getItemId()) {
            case R.id.refresh:
                // The list position is saved first so refreshList can restore it when the expanded
                // playlist arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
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
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.goto_current_track:
                // isPlayingPlaylist guarantees audioService is not null before isActive is called.
                // Subtracting indexOffset turns the playlist index back into a row position.
                if (isPlayingPlaylist() && audioService.isActive()) {
                    getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - indexOffset);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            case R.id.share:
                handled = true;
                Intent intent = createShareIntent();
                startActivity(intent);
                break;
        }

        return handled || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    private Intent createShareIntent() {
        // Prefers the service's now-playing text while it is prepared, skipping the no_track text,
        // plus the item's URI when it should be shared. Otherwise it uses the activity playlist's
        // current item; with neither, a listening_to line with the app title. The local statusText
        // shadows the field, which is left unchanged.
        String statusText = "";
        if (audioService != null && audioService.isPrepared()) {
            String nowPlayingText = audioService.getNowPlayingText();
            if (nowPlayingText != null && nowPlayingText.length() > 0
                    && !nowPlayingText.equals(getString(R.string.no_track))) {
                statusText = getString(R.string.listening_to, nowPlayingText);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (statusText.length() > 0) {
                    statusText = statusText + " ";
                }
                statusText = statusText + item.getUri();
            }
        } else if (playlist != null && 
                playlist.getCurrentIndex() != -1) {
            statusText = getNowPlayingText(playlist.getCurrentItem());
        }
        if (statusText.length() == 0) {
            statusText = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, statusText);
        return intent;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is only stored here; onResume applies it once the list has its adapter.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys written here are the ones onCreate reads back.
        super.onSaveInstanceState(outState);

        ListView list = getListView();
        listState = list.onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadUrl);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is captured only while the result dialog is showing.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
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
        outState.putBoolean("NeedRefreshAction", refreshActionPending);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);

        MenuHelper.updateActionBar(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);

        // bindRequested blocks a second bind while the first is still pending. Both flags are
        // cleared on disconnect and in onStop.
        if (!isServiceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when its field is null. onStop unregisters
        // it and sets the field back to null, so registrations pair up across start and stop.
        if (audioServiceReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio143139$AudioServiceReceiver(Audio143139.this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter setRingtoneFilter = new IntentFilter("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Audio143139$SetRingtoneReceiver(Audio143139.this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, setRingtoneFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.CyleRia.AghaniNansyAjram.Audio143139.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.CyleRia.AghaniNansyAjram.Audio143139.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.CyleRia.AghaniNansyAjram.Audio143139.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.CyleRia.AghaniNansyAjram.Audio143139.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.CyleRia.AghaniNansyAjram.Audio143139.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio143139$PlaylistManagerReceiver(Audio143139.this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistFilter);
            }
        }

        // Syncs the controls with whatever service is already bound; before the connection
        // arrives, the seek bar is simply disabled.
        updatePlaybackUi();
    }

    final void updatePlaybackUi() {
        // Finds the seek bar again and enables it only while the service holds this playlist. When
        // the service is prepared, it sets the bar's maximum and position, the time labels (0:00
        // for a -1 value) and, if the title view has been dropped, the title. While playing, it
        // starts progressUpdater. Each call installs a new seek listener and updates the play and
        // pause buttons.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // trackTitleView is null after onStop or playTrack, which is when the title
                    // must be taken from the service again.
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
                    // An unprepared service leaves the bar at 0 but still enabled.
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBarListenerB(Audio143139.this));

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are checked. An EXPANDED status asks for a fresh expansion,
        // and a SAVED one reloads the saved file with a one-day maximum age; other statuses leave
        // the playlist as it is.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Audio143139_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED){
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Applied once, then cleared, so a later resume does not jump back to the old scroll
        // state.
        if (listState != null) {
            ListView list = getListView();
            list.onRestoreInstanceState(listState);
            listState = null;
        }
        
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);

        super.onPause();

        // Saves the scroll position, player state and current index every time the activity leaves
        // the foreground.
        saveListPosition();

        retainingInstance = false;
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);

        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saving is skipped while the manager is already saving or expanding.
        if (playlistExpandable && !Audio143139_PlaylistManager.isSavingOrExpanding(Audio143139.this)) {
            savePlaylist();
        }

        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        if (isServiceBound) {
            unbindService(playbackConnection);

            isServiceBound = false;
            bindRequested = false;
        }

        // bindCacheService bound the cache service and registered its receiver.
        if (isCacheServiceBound) {
            unbindService(cacheConnection);
            isCacheServiceBound = false;
        }
        if (cacheServiceReceiver != null) {
            unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
        }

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

        // Cached views are dropped so the next lookup after a restart finds the current layout;
        // updatePlaybackUi also relies on the null title view to read the title again.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);

        super.onDestroy();

        // Cancels a running track info fetch; the services were already unbound in onStop.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;

        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entries that match the stored modes; any repeat mode other than
        // ONE_TRACK and ALL_TRACKS checks the off entry.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
            if (shuffleSubMenu != null) {
                int shuffleId = getShuffleMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem shuffleMenuItem = shuffleSubMenu.findItem(shuffleId);
                if (shuffleMenuItem != null) {
                    shuffleMenuItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatSubMenu = repeatItem.getSubMenu();
            if (repeatSubMenu != null) {
                int repeatId = R.id.repeat_mode_off;
                switch (getRepeatMode()) {
                    case ONE_TRACK:
                        repeatId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatId = R.id.repeat_mode_all;
                        break;
                }

                MenuItem repeatMenuItem = repeatSubMenu.findItem(repeatId);
                if (repeatMenuItem != null) {
                    repeatMenuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    private boolean isNewUrl(String newUrl) {
        // True for any non-null URL other than the last one whose status page failed.
        return newUrl != null && !newUrl.equals(lastBadUrl);
    }

    // Whether the track at the given URI is in the download cache
    boolean isCached(String uri) {
        // False when the cache service is not bound or the URI is null or empty; otherwise it
        // checks for a file at the service's path for that URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int indexOffset = this.indexOffset;
        int absolutePosition = indexOffset + position;
        // Negative playlist indexes are ignored.
        if (absolutePosition >= 0) {
            playTrack(absolutePosition);
        }

        super.onListItemClick(l, v, position, id);
    }

    private void playTrack(int position) {
        // Makes position the current index, hands this playlist to the service, and sends a play
        // intent with TRACK_INDEX. The play intent is sent only when the service is bound and the
        // adapter has an item at position; the current index is set either way.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem selectedItem = (AudioItem) getListAdapter().getItem(position);
        if (selectedItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setResumeEnabled(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, Audio143139.this, audioService.getClass());
            intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", position);
            startService(intent);

            // Dropping the title view makes the next updatePlaybackUi take the title from the
            // service.
            trackTitleView = null;

            // When not bound, the same intent is used to bind, and the connection callback
            // refreshes the UI.
            if (!isServiceBound) {
                bindRequested = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /** Called when a button is pressed */
    @Override
    public void onClick(View v) {
        // Play hands this playlist to the service and starts it at the playlist's current index.
        // Prev and next go to the service while it holds this playlist; otherwise they only move
        // the playlist's cursor and redraw the rows, without playing. The shuffle box toggles the
        // mode, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with a
        // toast.
        if (v != null) {
            final int id = v.getId();
            Intent intent = null;
            if (id == R.id.play) {
                if (audioService != null) {
                    int initialPosition = 0;

                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();

                    intent = new Intent(audioService.getPlayAction(), null, Audio143139.this, audioService.getClass());
                    // With no playlist, index 0 is sent.
                    initialPosition = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", initialPosition);
                    intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(), null, Audio143139.this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, Audio143139.this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    // isPlayingPlaylist ensures audioService is not null here.
                    intent = new Intent(audioService.getPreviousAction(), null, Audio143139.this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audio143139.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    intent = new Intent(audioService.getNextAction(), null, Audio143139.this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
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
                }
            }
        }
    }

    private void loadPlaylist(long maxAge) {
        // Asks the manager to load the saved playlist file, passing maxAge in milliseconds. The
        // answer comes back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which the receiver
        // turns into an expansion.
        Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143139.PlaylistManager.action.LOAD", null,
                this, Audio143139_PlaylistManager.class);
        intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143139_playlist.json");
        intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    final boolean isPlayingPlaylist() {
        // True whenever the service holds the same playlist as this screen, whether or not it is
        // playing; false without a service or playlist.
        boolean inSync = audioService != null &&
            playlist != null &&
            playlist.isSamePlaylist(audioService.getPlaylist());
        return inSync;
    }

    private void saveListPosition() {
        // Saves the first visible row and its top offset in pixels. For example, row 5 scrolled 12
        // px above the top is saved as 5 and -12, and setSelectionFromTop(5, -12) in refreshList
        // restores it. An empty list saves offset 0.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences settings = getPreferences(0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                // The player state and current index are stored as well when a playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    void updatePlayPauseButtons(boolean playing) {
        // The pause button is visible only when playing and the service holds this playlist. In
        // every other case the play button shows instead, so exactly one of the two is visible
        // when both exist.
        boolean gonePlay = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (gonePlay) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (gonePlay) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void setTotalTime(String totalTime) {
        // Looked up lazily, so the label is found whenever it is first needed.
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    final void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    final RepeatMode getRepeatMode() {
        // Reads REPEAT_MODE from the file that setRepeatMode writes, with OFF when the key is
        // absent; RepeatMode.valueOf throws for a stored name that is not a constant.
        RepeatMode rm = null;
        SharedPreferences settings = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", 0);
        if (settings != null) {
            rm = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (rm == null) {
            if (playlist != null) {
                rm = playlist.getRepeatMode();
            } else if (audioService != null) {
                rm = audioService.getRepeatMode();
            } else {
                rm = RepeatMode.OFF;
            }
        }
        return rm;
    }

    final PlaylistMode getShuffleMode() {
        PlaylistMode pm = null;
        // Reads PLAYLIST_MODE from the file that setPlaylistMode writes, with SEQUENTIAL when the
        // key is absent.
        SharedPreferences settings = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", 0);
        if (settings != null) {
            pm = PlaylistMode.valueOf(settings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        if (pm == null) {
            if (playlist != null) {
                pm = playlist.getPlaylistMode();
            } else if (audioService != null) {
                pm = audioService.getPlaylistMode();
            } else {
                pm = PlaylistMode.SEQUENTIAL;
            }
        }
        return pm;
    }

    private void setPlaylistMode(PlaylistMode mode, String displayText) {
        // Applies a shuffle mode to the activity's playlist and to the service's, stores it, and
        // shows displayText. The activity's playlist is reshuffled on SHUFFLE. The service's
        // playlist is reshuffled only when its order does not already match, so a service playlist
        // in the activity's order is not shuffled again.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                // Without an activity playlist there is nothing to compare with, so the service's
                // playlist is shuffled.
                if (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences settings = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", 0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // A null or empty text, as sent from the options menu, changes the mode without a toast.
        if (displayText != null && displayText.length() > 0) {
            showToast(displayText);
        }
    }

    void updateShuffleIndicator(PlaylistMode mode) {
        // Any mode other than SHUFFLE shows the off icon.
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    private void setRepeatMode(RepeatMode mode, String displayText) {
        // Unlike setPlaylistMode, this gives the mode to the service through its own setter rather
        // than through its playlist, and also sets it on the activity's playlist.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences settings = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", 0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (displayText != null && displayText.length() > 0) {
            showToast(displayText);
        }
    }

    void updateRepeatIndicator(RepeatMode mode) {
        // Any mode outside the three shown falls back to the off icon.
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    private void showToast(String displayText) {
        if (displayText != null && displayText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(displayText);
                toast.show();
            }
        }
    }

    // Copies the loaded track information into the fields shown by the track info dialog
    private void fillTrackInfo(AudioItem item, LoadedTrack loadedTrack) {
        // LoadedTrack.empty() marks a fetch with no metadata; only the item's own title and
        // description are used then.
        if (loadedTrack != null && loadedTrack != LoadedTrack.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // A stream title goes under the item's title after a blank line, so item Station with
            // stream title Song becomes Station, an empty line, then Song.
            if (loadedTrack.getStreamTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + loadedTrack.getStreamTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // The status block lists one entry per line: online when getStatus is non-zero and
            // offline otherwise, then current and unique listeners, peak listeners, maximum
            // listeners and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(loadedTrack.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(loadedTrack.getCurrentListeners()),
                            Integer.valueOf(loadedTrack.getUniqueListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(loadedTrack.getPeakListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(loadedTrack.getMaxListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(loadedTrack.getBitrate()))).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so onPrepareDialog hides those three
        // sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    private void showTrackInfo(final AudioItem item, final LoadedTrack loadedTrack) {
        // A result means the fetch is over, so the task and item are cleared at once; otherwise a
        // recreation would start the fetch again from the saved item.
        trackInfoTask = null;
        trackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    fillTrackInfo(item, loadedTrack);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // Removing the progress dialog before showing the result discards it, so the
                    // next track info request builds a fresh one.
                    removeDialog(DIALOG_GET_TRACK_INFO);
                    try {
                        showDialog(DIALOG_TRACK_INFO);
                    } catch (WindowManager.BadTokenException e) {
                        // Ignore - bad token exception happens if you
                        // try to show a dialog while the activity is
                        // shutting down
                    }
                }
            });
        }
    }

    final void savePlaylist() {
        // Puts the current playlist into the manager's static current-playlist slot, then sends
        // SAVE with the file name; onStop and the loaded-playlist broadcast call this.
        Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143139.PlaylistManager.action.SAVE", null,
                this, Audio143139_PlaylistManager.class);
        intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143139_playlist.json");
        Audio143139_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    final void expandPlaylist() {
        // Builds a named playlist with no tracks set and sends it to the manager, together with
        // the resource-array ids for files, titles, descriptions and types and
        // SAVE_AFTER_EXPANDING. The result comes back as PLAYLIST_EXPANDED, and the spinner stays
        // until that broadcast or an ERROR_EXPANDING status.
        Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143139.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio143139_PlaylistManager.class);
        Playlist theList = new PlaylistBuilder(this)
                .setName("Audio143139/playlist_606234_499528_143139")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setActivityName(getClass().getName())
                .build();

        if (theList != null) {
            Audio143139_PlaylistManager.setCurrentPlaylist(theList);

            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID", R.array.Audio143139_track_files);
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio143139_track_titles);
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio143139_track_descriptions);
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio143139_track_types);
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143139_playlist.json");
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showRefreshProgress();
        } else {
            // Without a playlist to send, the current one is redrawn as it is.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            refreshList(getListView());
        }
    }

    final void setTrackTitle(String line) {
        // statusText is updated even when the title view is missing, so the text still survives
        // recreation.
        statusText = line;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(line);
        }
    }

    static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    /**
     * Binds the cache service, registers its receiver, and starts the task that brings the items'
     * cache states in line with the cache and the player.
     */
    private void bindCacheService() {
        // The flag takes bindService's return value, so a failed bind leaves it false and onStop
        // does not unbind.
        if (!isCacheServiceBound) {
            isCacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (cacheServiceReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter();
            // The nine cache actions share one prefix.
            for (String action : new String[] {"CANCELLED", "ERROR", "SAVED", "LOADED", "STATUS_CHANGE", "DELETED", "DOWNLOADED", "DOWNLOADING", "ALREADY_IN_CACHE"}) {
                cacheFilter.addAction("com.CyleRia.AghaniNansyAjram.AudioCache.broadcast." + action);
            }
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // This receiver has no constructor argument, so its activity field is set right after
            // creation.
            cacheServiceReceiver = new Audio143139$AudioCacheServiceReceiver();
            cacheServiceReceiver.activity = this;
            registerReceiver(cacheServiceReceiver, cacheFilter);
        }
        // A new connection replaces any running metadata task, so only one runs at a time.
        if (metadataTask != null) {
            metadataTask.cancel(true);
        }
        metadataTask = new MetadataLoadTask();
        metadataTask.activity = this;
        metadataTask.execute();
    }

    /**
     * Carries the item being fetched, so the result dialog uses that item even though
     * showTrackInfo clears trackInfoItem.
     */
    class MetadataTaskCallback implements TrackInfoCallback6 {

        private final AudioItem item;

        MetadataTaskCallback(AudioItem item) {
            this.item = item;
        }

        /**
         * This screen shows no file tags, only the item's own title and description.
         */
        @Override
        public void onTrackInfoLoaded(TrackInfo trackInfo) {
            showTrackInfo(item, LoadedTrack.empty());
        }
    }

    /**
     * Receives a live stream's status-page result for one item and shows it. An error records the
     * URL but shows no dialog.
     */
    class StationHtmlCallback implements TrackLoadCallback {

        private final AudioItem item;

        StationHtmlCallback(AudioItem item) {
            this.item = item;
        }

        @Override
        public void onTrackLoaded(LoadedTrack loadedTrack) {
            showTrackInfo(item, loadedTrack);
        }

        /**
         * A URL whose status page is missing or unreadable is kept in lastBadUrl, so isNewUrl
         * does not fetch it again.
         */
        @Override
        public void onError(String url, int errorType) {
            // Other error types leave lastBadUrl unchanged, so that URL can be fetched again.
            if (errorType == StreamMetadataTask.ERROR_NO_STATUS_PAGE || errorType == StreamMetadataTask.ERROR_NOT_A_STATUS_LINE) {
                lastBadUrl = url;
            }
        }
    }
}
