/*
 * Shows a fixed set of audio tracks as a list with player controls, a seek bar, shuffle and repeat
 * indicators, a per-track context menu and an options menu, and drives an AudioService. The
 * playlist is either built straight from resource arrays or obtained from
 * Audio143104_PlaylistManager, whose LOAD, EXPAND and SAVE answers come back as broadcasts to the
 * playlist manager receiver. onStart binds the audio service and registers three receivers,
 * bindCacheService binds the cache service and adds a fourth, and onStop undoes them all. Shuffle
 * and repeat modes live in a shared preferences file, the list scroll position in the activity's
 * own preferences.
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
 * Registered in onCreate as the click listener of the play, pause, previous and next buttons and
 * of the shuffle and repeat boxes; onClick tells them apart by view id.
 */
public class Audio143104 extends SherlockListActivity
        implements View.OnClickListener {

    /**
     * Builds share text for one item: the title, then in parentheses whichever of artist, album
     * and year are non-empty, joined by commas, then the URI when the item asks for it to be
     * shared. For title T, artist A, no album and year Y the body is "T (A, Y)"; with only album B
     * it is "T (B)". An item without a title falls back to its URI, and every result, even for a
     * null item, is formatted into R.string.listening_to.
     */
    private String getNowPlayingText(AudioItem item) {
        String nowPlaying = "";
        if (item != null) {
            nowPlaying = item.getTitle();
            if (nowPlaying != null && nowPlaying.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlaying += " (";
                    if (hasArtist) {
                        nowPlaying += artist;
                        if (hasAlbum) {
                            nowPlaying += ", " + album;
                        }
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasAlbum) {
                        nowPlaying += album;
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                }
                if (item.shouldShareUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    nowPlaying = item.getUri();
                } else {
                    nowPlaying = "";
                }
            }
        }
        nowPlaying = getString(R.string.listening_to, nowPlaying);
        return nowPlaying;
    }

    /**
     * Starts SetRingtoneService with the item at ndx, the playlist folder and the ringtone type,
     * after checking in turn that external storage is mounted, a playlist exists, the index is
     * valid and the item exists. Live streams are refused, and so is TYPE_RINGTONE on a device
     * hasTelephony reports as without a phone; each refusal is a long toast. type must be one of
     * the three types getRingtoneTypeName accepts, which holds for every caller in
     * onContextItemSelected.
     */
    private void setTrackAsSound(int ndx, int type) {
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            if (playlist != null) {
                AudioItem item = null;
                // True when ndx is a valid index of the playlist; otherwise item stays null and
                // the could-not-get-item toast follows.
                boolean rightPlaylist = playlist.isValidIndex(ndx);
                if (rightPlaylist) {
                    item = playlist.getItem(ndx);
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra(
                                "com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra(
                                "com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Attaches the playlist to the list: the first call creates a PlaylistAdapter with the audio
     * row layout, later calls swap the playlist into the existing adapter, which must therefore be
     * a PlaylistAdapter. The scroll position saved by savePlaylistPosition is then reapplied. The
     * listView argument only decides whether anything happens; the list itself always comes from
     * getListView.
     */
    void bindListView(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                // Use our own list adapter
                setListAdapter(
                        new PlaylistAdapter(
                                Audio143104.this,
                                playlist,
                                R.layout.audio_list_row_audio143104));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Both values default to 0, so a launch with nothing saved starts at the top of
                // the list.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                ListView list = getListView();
                list.setSelectionFromTop(index, top);
            }

            // On a fresh launch, starts track 0 when the service is stopped, or when it is active
            // on a different playlist. The flag is cleared so this happens at most once per
            // creation.
            if (initialLoadPending && playlist != null && audioService != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                boolean rightPlaylist = playlist.isSamePlaylist(currentPlaylist);
                if (audioService.isIdle()
                        || audioService.isActive() && !rightPlaylist) {
                    playTrack(0);
                }
                initialLoadPending = false;
            }
        }
    }

    /**
     * Fills the track info fields from a stream metadata result. A real result, anything but null
     * or LoadedTrack.empty(), gives the title plus two line separators and the stream title, or
     * the title alone when the stream title is empty, and a five-line summary: online when status
     * is non-zero, current and unique listeners, peak, maximum and bitrate. Otherwise the title
     * stands alone and the summary is empty. Artist, album and year are always cleared, so
     * onPrepareDialog hides their rows; item must not be null.
     */
    void setTrackInfo(AudioItem item, LoadedTrack info) {
        if (info != null && info != LoadedTrack.empty()) {
            String newline = System.getProperty("line.separator");
            if (info.getStreamTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + info.getStreamTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()),
                            Integer.valueOf(info.getUniqueListeners()))).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.getPeakListeners()))).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.getMaxListeners()))).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.getBitrate()))).toString();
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
     * Called when a metadata load ends: the task and pending item are cleared first, so a later
     * onSaveInstanceState no longer records a fetch in progress, and the display work is posted to
     * the main-thread handler with the item and result.
     */
    void showMetadata(final AudioItem item, final LoadedTrack info) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new ShowTrackInfoRunnable2(this, item, info));
        }
    }

    /**
     * Any mode other than SHUFFLE shows the shuffle-off drawable; nothing happens when the layout
     * has no indicator view.
     */
    private void updateShuffleIndicator(PlaylistMode shuffleMode) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (shuffleMode) {
            case SEQUENTIAL:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies a shuffle mode to the activity playlist and to the service's playlist, redraws the
     * indicator, persists the mode and shows toast when it is non-empty. Switching to SHUFFLE
     * always shuffles the activity playlist, while the service's playlist is shuffled only when
     * the activity has no playlist or the two orders differ, so a service list whose order already
     * matches is left as it is.
     */
    private void setShuffleMode(PlaylistMode shuffleMode, String toast) {
        if (playlist != null) {
            playlist.setPlaylistMode(shuffleMode);
            if (shuffleMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist currentPlaylist = null;
        if (audioService != null) {
            currentPlaylist = audioService.getPlaylist();
        }
        if (currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(shuffleMode);
            if (shuffleMode == PlaylistMode.SHUFFLE) {
                if (playlist == null || !currentPlaylist.hasSameOrder(playlist)) {
                    currentPlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(shuffleMode);
        SharedPreferences prefs = this.getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // The enum name is stored, which getShuffleMode parses back with valueOf.
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Any mode outside the three known ones shows the repeat-off drawable; nothing happens when
     * the layout has no indicator view.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
            case OFF:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Redraws both indicators from the stored preferences, not from the playlist object.
     */
    void updateIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Sets a repeat mode on the service and the activity playlist, redraws the indicator and
     * persists the mode name under REPEAT_MODE, where getRepeatMode reads it; toast is shown only
     * when non-empty, and the options menu passes null.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toast) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);

        SharedPreferences prefs = this.getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Shows exactly one of the play and pause buttons. A true argument shows pause only when the
     * service holds this activity's playlist: if the service is playing another playlist, playing
     * is true but isPlayingCurrentPlaylist is false, so play stays visible. Both buttons are
     * looked up once and then cached.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean currentPlaylist = playing; 
        if (playing) {
            currentPlaylist = isPlayingCurrentPlaylist();
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (currentPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (currentPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * -1 until onCreate loads the theme id from MenuHelper; later onCreate calls on the same
     * instance keep the value.
     */
    int themeId = -1;
    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * Constant true, returned by isEnabled.
     */
    private static boolean enabledFlag = true;

    /**
     * Dialog ids passed to showDialog; id 0 is the about dialog built in onCreateDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Whether the options menu keeps its refresh item; set when the playlist is expandable and
     * carried across recreation in the saved state.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * Set when showRefreshProgress runs before the refresh menu item exists, so
     * onCreateOptionsMenu can show the progress once the item is inflated.
     */
    private boolean progressPending;
    /**
     * Last text passed to setTrackTitle, kept even when no title view was found; saved as
     * StatusText and compared with the no-track string by the service receiver.
     */
    String statusText;

    private boolean playlistExpandable; // dynamically load playlist or not

    /**
     * Set in onRetainNonConfigurationInstance and cleared in every onPause.
     */
    private boolean retainingConfig;
    /**
     * True only for a creation without saved state; bindListView clears it after the first bind
     * that has both a playlist and a service.
     */
    boolean initialLoadPending;
    /**
     * Saved and restored with the instance state; onPrepareDialog fills the info dialog only while
     * it is true.
     */
    boolean showingTrackInfo;
    /**
     * Texts of the track info dialog, filled by setTrackInfo or restored from saved state; a null
     * or empty value hides its row, except the title, which falls back to track_has_no_title.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the info dialog, captured in onSaveInstanceState while the dialog shows.
     */
    int trackInfoScrollY;
    /**
     * Item whose info is being fetched; set from the context menu until showMetadata or an asset
     * failure clears it, and saved as GettingTrackInfo so a recreated activity sees that a fetch
     * was under way.
     */
    AudioItem trackInfoItem;
    /**
     * Cache refresh task started by bindCacheService, cancelled before a new one starts and in
     * onStop.
     */
    private CacheRefreshTask3 pendingLoader;
    /**
     * Running metadata task, cancelled in onDestroy and cleared by showMetadata.
     */
    TrackInfoTask trackInfoTask;
    PendingTask pendingOperation;
    /**
     * URI last compared by isNewHtml, saved as LastBad7Html; volatile makes a write on any thread
     * visible to later reads.
     */
    volatile String lastHtml;

    private ImageView backgroundImage;

    /**
     * The activity's playlist; null until built in onCreate or installed by the playlist manager
     * receiver, which is why most methods check it.
     */
    Playlist playlist;
    /**
     * Bound audio service; null until the service connection supplies it and again after
     * onDestroy.
     */
    AudioService audioService;
    /**
     * ListView state carried from onSaveInstanceState through onRestoreInstanceState to onResume,
     * which applies it once and clears it.
     */
    private Parcelable listState;

    private View trackInfoView;

    /**
     * Cached title view; playTrack and onStop set it to null so updateSeekBar and setTrackTitle
     * look it up again.
     */
    TextView trackTitleView;
    private TextView totalTimeView;
    /**
     * Also gates stopLoadingIndicator, which does nothing until this view has been looked up.
     */
    TextView currentTimeView;

    /**
     * Looked up afresh by every updateSeekBar and nulled in onStop.
     */
    SeekBar seekBar;
    /**
     * Started for a paused player and stopped by stopLoadingIndicator.
     */
    LoadingIndicator loadingIndicator = new LoadingIndicator(new VisibilityBlinkRunnable(this));
    private ImageButton playButton;
    private ImageButton pauseButton;

    private Audio143104$AudioServiceReceiver audioServiceReceiver;
    private Audio143104$SetRingtoneReceiver ringtoneReceiver;
    private Audio143104$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * One toast reused by showToast, so a new caption replaces the one showing instead of queueing
     * another.
     */
    private Toast toast = null;
    /**
     * True while serviceConnection is bound; onStop unbinds only when it is set.
     */
    boolean serviceBound = false;
    /**
     * Keeps onStart from calling bindService again while an earlier bind is pending; cleared
     * together with serviceBound in onStop.
     */
    private boolean bindRequested = false;
    /**
     * Marks the cache service binding through playlistServiceConnection: bindCacheService binds
     * only while it is false and onStop unbinds only while it is true.
     */
    boolean playbackActive;
    boolean resumeOnStart = false;
    /**
     * Bound cache service, or null; the cache menu actions fall back to intents when it is null.
     */
    AudioCacheService audioCacheService;
    private Audio143104$AudioCacheServiceReceiver cacheReceiver;

    /**
     * All true; the context menu flags gate both adding the entries and acting on them, and
     * shareActionEnabled keeps or removes the share action.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;

    /**
     * Created during construction on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation recorded in onCreate.
     */
    private int lastRotationValue = -1;

    /**
     * Added to list positions to get playlist indices and subtracted for the reverse; nothing in
     * this class assigns it, so it is 0.
     */
    private int listOffset;

    private static HomeUpHelper homeUpHelper = new HomeUpHelper();

    /**
     * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable4(this);

    /**
     * Builds the screen: inflates the controls, wires the listeners, applies the theme, restores
     * the dialog and status fields from savedInstanceState, then gets a playlist by one of three
     * routes. An expandable playlist is requested from the manager; a fixed one is built from the
     * resource arrays and bound at once; if the manager is already busy nothing new is requested
     * and the receiver handles its answer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID leaves the inflated root with the id given in the layout itself.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // If ColorParser rejects the string, the title keeps its layout color.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the default text color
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


        if (themeId == -1) { // -1 indicates not loaded yet so should only
            // happen once
            themeId = MenuHelper.getThemeId((Context) this);
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            MenuHelper.setupActionBar(ab, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
            MenuHelper.applyTheme(this, ab, themeId);
        }

        ListView listView = getListView();
        // Long presses on rows open onCreateContextMenu, whose menuInfo is then an
        // AdapterContextMenuInfo.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.setImage(backgroundImage,
                    getResources(), R.drawable.audio143104_background_image);
        }

        // True when the info dialog was showing or a fetch was in progress; it only chooses the
        // max age passed to startPlaylistLoad.
        boolean showInitialTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showInitialTrackInfo = showingTrackInfo;
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String dbgstr = "got mLastBad7Html: " + lastHtml;
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                showInitialTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Restores the title shown before recreation; setTrackTitle stores it back into
            // statusText.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // A fresh launch lets bindListView start track 0; a recreation leaves the service doing
        // what it was doing.
        initialLoadPending = savedInstanceState == null;

        // Only an idle manager gets a new LOAD request; otherwise its pending answer is left to
        // the receiver.
        boolean isSavingOrExpanding = Audio143104_PlaylistManager.isLoadingOrExpanding(this);
        if (!isSavingOrExpanding) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio143104_track_types,
                    R.array.Audio143104_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours; 0 is passed when the info dialog was showing or being
                // fetched.
                startPlaylistLoad(!showingTrackInfo && !showInitialTrackInfo ? 86400000L : 0L);
            } else {
                // A non-expandable playlist is built directly from the four resource arrays with
                // the stored modes, so the list can be bound without waiting for a broadcast.
                playlist = new PlaylistBuilder(this)
                .setName("Audio143104/playlist_606234_499528_143104")
                .setTracks(this, R.array.Audio143104_track_files,
                        R.array.Audio143104_track_titles,
                        R.array.Audio143104_track_descriptions,
                        R.array.Audio143104_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setActivityName(getClass().getName())
                        .build();
                bindListView(listView);
            }
        } else {
            // the playlist manager is already loading or expanding the playlist
            if (savedInstanceState == null) {
                // Expandability is recomputed only on a fresh launch; a recreation keeps the
                // restored value.
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio143104_track_types,
                        R.array.Audio143104_track_files);
                if (playlistExpandable) {
                    needRefreshAction = true;
                }
            }
            // Progress is shown only while expanding, not while loading or saving.
            isSavingOrExpanding = Audio143104_PlaylistManager.isExpanding(this);
            if (isSavingOrExpanding) {
                // use a progress indicator
                showRefreshProgress();
            }
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this,
                (LinearLayout) findViewById(R.id.contentLayout));

        ThemeHelper.apply(this);

        // Remember the current display rotation
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotationValue = display.getRotation();
        }
    }

    /**
     * Asks the playlist manager to load the JSON playlist file, passing maxAge in milliseconds;
     * the receiver handles PLAYLIST_LOADED and turns PLAYLIST_NOT_LOADED into expandPlaylist.
     */
    private void startPlaylistLoad(long maxAge) {
        Intent intent = new Intent(
                "com.CyleRia.AghaniNansyAjram.Audio143104.PlaylistManager.action.LOAD",
                null, this, Audio143104_PlaylistManager.class);
        intent.putExtra(
                "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME",
                "Audio143104_playlist.json");
        intent.putExtra(
                "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Starts the track at trackNdx: the playlist cursor moves there, the service receives this
     * playlist with resume disabled, and a play intent carrying TRACK_INDEX is sent. The item
     * comes from the list adapter, so bindListView must already have set one; with no service
     * nothing is sent. When not yet bound, the play intent itself is used to bind; otherwise the
     * seek bar is refreshed at once.
     */
    void playTrack(int trackNdx) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackNdx);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(trackNdx);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setResumeEnabled(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", trackNdx);
            startService(intent);
            if (trackTitleView != null) {
                // Clearing the cached view makes the next updateSeekBar set the title from the
                // service.
                trackTitleView = null; // force null so updateSeekBar sets the title again
            }
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * The caption must be non-empty; the single toast is created on first use and reused after
     * that.
     */
    private void showToast(String caption) {
        if (caption != null && caption.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(caption);
                toast.show();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String name = "";
        switch (type) {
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

    /**
     * Looks the total-time label up once and ignores the text when the layout has none.
     */
    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Same cached lookup as setTotalTime; the service receiver also calls it for state and
     * position changes.
     */
    final void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the path the
     * cache service gives for that URI.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Hands newPlaylist to the audio service while keeping the service's place in it. With no
     * service playlist, the new one is simply handed over. Otherwise, if the service's playlist is
     * not equal to the activity playlist and is a different playlist altogether, nothing is handed
     * over and the service keeps its own. For the same playlist, the current index is carried
     * over, or recovered from the service's current item when stale, and the player state is
     * copied before the handover.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.prepareComparison();
                // Compares against the activity's playlist field; the playlist manager receiver
                // sets that field to newPlaylist before calling, so both then refer to the same
                // object.
                if (!currentPlaylist.isEqualTo(playlist)) {
                    if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int trackNbr = currentPlaylist.getCurrentIndex();
                    // check if the track number AND the current item are the same
                    if (trackNbr == -1
                            || !AudioItem.isSame(currentPlaylist.getItem(trackNbr), audioService.getCurrentItem())) {
                        // look the current item up in the new playlist
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            trackNbr = newPlaylist.indexOf(audioItem);
                            if (trackNbr == -1) {
                                trackNbr = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            trackNbr = -1;
                        }
                    }
                    // An index outside the new playlist, including -1, leaves its current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(trackNbr)) {
                        newPlaylist.setCurrentIndex(trackNbr);
                    }
                }
                // Copies the player state so the new playlist matches what the service is doing.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Asks the playlist manager to expand the playlist from the resource arrays and save it to the
     * JSON file afterwards. A new playlist, built without tracks but with the stored modes, is
     * first placed in the manager's current-playlist slot, which the EXPANDED handler reads back.
     * Refresh progress shows until that handler or an ERROR_EXPANDING broadcast hides it. If the
     * builder gives null, a toast appears and the current playlist is rebound instead.
     */
    final void expandPlaylist() {   
        Intent intent = new Intent(
                "com.CyleRia.AghaniNansyAjram.Audio143104.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio143104_PlaylistManager.class);

        Playlist newPlaylist = new PlaylistBuilder(this)
        .setName("Audio143104/playlist_606234_499528_143104")
        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
        .setPlaylistMode(getShuffleMode())
        .setRepeatMode(getRepeatMode())
        .setActivityName(getClass().getName())
        .build();
        if (newPlaylist != null) {
            Audio143104_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra(
                    "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio143104_track_files);
            intent.putExtra(
                    "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio143104_track_titles);
            intent.putExtra(
                    "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio143104_track_descriptions);
            intent.putExtra(
                    "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio143104_track_types);
            intent.putExtra(
                    "com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME",
                    "Audio143104_playlist.json");
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            bindListView(getListView());
        }
    }

    /**
     * Stores the text in statusText before touching the view, so it reaches the saved state even
     * when the title view is missing.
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
     * Reads the repeat mode from the REPEAT_MODE preference, defaulting to OFF when the key is
     * absent. valueOf returns a constant or throws, so the fallbacks to playlist, service and OFF
     * are reached only when getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;

        SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", MODE_PRIVATE);

        if (prefs != null) {
            String valueStr = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(valueStr);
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
     * Same lookup for PLAYLIST_MODE, defaulting to SEQUENTIAL, with the same fallbacks reached
     * only without preferences.
     */
    final PlaylistMode getShuffleMode() {
        PlaylistMode shuffleMode = null;

        SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", MODE_PRIVATE);

        if (prefs != null) {
            String valueStr = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
            shuffleMode = PlaylistMode.valueOf(valueStr);
        }
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getPlaylistMode();
            } else if (audioService != null) { 
                shuffleMode = audioService.getPlaylistMode();
            } else {
                shuffleMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    /**
     * Saves the first visible row and its top offset for bindListView, plus the playlist's player
     * state name and current index when a playlist exists. A row scrolled partly off the top gives
     * a negative offset: row 12 with its top 30 px above the list stores 12 and -30, and
     * setSelectionFromTop(12, -30) later restores that view.
     */
    private void savePlaylistPosition() {
        // Save current list position
        int listIndex = getListView().
                getFirstVisiblePosition();
        View firstLine = getListView().getChildAt(0);
        // Stays 0 when the list has no child views, as when it is empty.
        int listTop = 0;
        if (firstLine != null) {
            listTop = firstLine.getTop();
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * True only when both the service and the activity playlist exist and the service holds the
     * same playlist; whether it is actually playing is not checked.
     */
    final boolean isPlayingCurrentPlaylist() {
        boolean matchingPlaylist = false;
        if (audioService != null) { 
            if (playlist != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                matchingPlaylist = 
                        playlist.isSamePlaylist(currentPlaylist);
            }
        }
        return matchingPlaylist;
    }

    /**
     * Does nothing until currentTimeView has been looked up; otherwise it stops the indicator and
     * makes the current-time label visible.
     */
    void stopLoadingIndicator() {
        if (loadingIndicator != null && currentTimeView != null) {
            loadingIndicator.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void startLoadingIndicator() {
        if (loadingIndicator != null) {
            loadingIndicator.start();
        }
    }

    /**
     * Counts a device as having telephony unless a TelephonyManager reports PHONE_TYPE_NONE; a
     * missing TelephonyManager also counts as telephony.
     */
    private boolean hasTelephony() {
        boolean hasTel = false;
        TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager == null) {
            hasTel = true;
        } else {
            int phoneType = telManager.getPhoneType();
            if (phoneType != TelephonyManager.PHONE_TYPE_NONE) {
                hasTel = true;
            }
        }
        return hasTel;
    }

    /**
     * Builds a plain-text ACTION_SEND intent. A prepared service supplies its now-playing text,
     * unless it equals the no-track string, plus the current item's URI when the item asks for it
     * to be shared. Without a prepared service, the playlist's current item is described by
     * getNowPlayingText. If the text is still empty, the app title is shared instead.
     */
    private Intent buildShareIntent() {
        // Share a text message that includes details of what you're listening to

        String nowPlaying = "";

        // With a prepared service the playlist branch is not tried, even when the service gives no
        // usable text.
        if (audioService != null && audioService.isPrepared()) {
            String text = audioService.getNowPlayingText();
            if (text != null && text.length() > 0 && !text.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, text);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.shouldShareUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            nowPlaying = getNowPlayingText(item);
        }

        // if nowPlaying is empty, share the app name instead

        if (nowPlaying.length() == 0) {
            String appName = MenuHelper.getAppTitle(this, themeId);
            nowPlaying = getString(R.string.listening_to, appName);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return shareIntent;
    }

    /**
     * Before the options menu exists there is no refresh item, so the request is remembered in
     * progressPending for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) { // We have a busy icon, use that
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Zeroes the seek bar and the current-time label, looking the seek bar up only when it is not
     * cached.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Restores the refresh icon and clears any pending request, so a later menu creation does not
     * show progress again.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) { // We have a busy icon, use that
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Brings the seek bar in line with the service. It is enabled only when the service holds this
     * activity's playlist; a prepared player then sets the maximum to the duration, the title when
     * trackTitleView was cleared, and the position and total labels, with -1 shown as 0:00. While
     * playing, progressUpdater is posted one second ahead. The seek listener and the play and
     * pause buttons are refreshed in every enabled case.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            boolean rightTrack = false;
            if (audioService != null) {
                if (isPlayingCurrentPlaylist()) {
                    rightTrack = true;

                }
            }
            if (rightTrack) {
                seekBar.setEnabled(true);
                // An unprepared player shows position 0 but keeps the previous maximum and labels.
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int dur = audioService.getDuration();
                    if (dur != -1) {
                        setTotalTime(TimeFormatter.format(dur));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Places the activity playlist in the manager's current-playlist slot before sending SAVE with
     * the JSON file name; the receiver takes no action on PLAYLIST_SAVED.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.CyleRia.AghaniNansyAjram.Audio143104.PlaylistManager.action.SAVE",
                null, this, Audio143104_PlaylistManager.class);
        intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME",
                "Audio143104_playlist.json");
        Audio143104_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Both connections receive this activity; serviceConnection binds the audio service in onStart
     * and playTrack, playlistServiceConnection binds the cache service in bindCacheService.
     */
    private ServiceConnection serviceConnection = new PlaybackServiceConnection2(this);
    private ServiceConnection playlistServiceConnection = new CacheServiceConnection5(this);

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                // Play hands this playlist to the service and plays its current index, or index 0
                // without a playlist; nothing happens before the service is bound.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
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
                // When the service holds this playlist it moves to the previous track itself;
                // otherwise only the local playlist cursor moves and the list is redrawn to show
                // it. Next works the same way.
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
                if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with a
                // toast.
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
    }

    /**
     * Builds the per-track menu. The group id encodes the action and the item id carries the list
     * position, which onContextItemSelected turns back into a playlist index with listOffset.
     * Nothing is added without a playlist or for an invalid index; a missing item drops the track
     * info entry and the header falls back to the generic title.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
            final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast relies on the menu coming from the list view registered in onCreate.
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
                // The ringtone entry appears only on a device with telephony, matching the check
                // in setTrackAsSound.
                if (this.ringtoneMenuEnabled && hasTelephony()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (this.notificationMenuEnabled) {
                    menu.add(2, info.position, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (this.alarmMenuEnabled) {
                    menu.add(3, info.position, 0,
                            R.string.audio_context_menu_alarm_sound);
                }

                if (shareMenuEnabled) {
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
     * Creates each dialog once for showDialog: id 0 is the about dialog, the track info dialog
     * keeps its inflated content in trackInfoView for onPrepareDialog to fill, and the progress
     * dialog shown while info loads gets a cancel listener. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case 0:
            dialog = AboutDialogBuilder.createAboutDialog(this);
            break;
        case DIALOG_TRACK_INFO:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogOkListener2(this))
                    .setOnCancelListener(new DialogCancelListener4(this))
                    .create();
            break;
        case DIALOG_GETTING_TRACK_INFO: {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CacheTaskCancelListener(this));
            break;
        }
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    protected void onListItemClick(final ListView l, final View v, final int position,
            final long id) {
        // Converts the row position to a playlist index; a negative index is ignored.
        int clickedIndex = position + listOffset;
        if (clickedIndex >= 0) {
            playTrack(clickedIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Dispatches a context menu choice by group id, with the item id converted back to a playlist
     * index. Ringtone, notification and alarm go through setTrackAsSound; share builds a send
     * intent from getNowPlayingText; track info stores the item and shows the progress dialog,
     * whose onPrepareDialog starts the load. Cache choices call the bound cache service or fall
     * back to a cache service intent. Unknown groups and an item id of -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        if (itemId != -1) {
            int index = item.getItemId() + listOffset;
            switch (item.getGroupId()) {
            case 1:
                if (ringtoneMenuEnabled) {
                    setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationMenuEnabled) {
                    setTrackAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmMenuEnabled) {
                    setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4: // share Context item
                if (shareMenuEnabled) {
                    Intent shareIntent = null;
                    AudioItem audioItem = null;
                    // Errors are toasted and leave shareIntent null, so no activity is started.
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String nowPlaying = getNowPlayingText(audioItem);
                            if (nowPlaying.length() == 0) {
                                String appName = MenuHelper.getAppTitle(this, themeId);
                                nowPlaying = getString(R.string.listening_to, appName);
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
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
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioItem.getType().isLiveStream();
                        // onPrepareDialog reads trackInfoItem to choose the loader, so it is set
                        // before showDialog.
                        trackInfoItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            case 11: // download to cache and play when loaded
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                        // A bound cache service is called directly; without one the request goes
                        // out as a DOWNLOAD intent with the URI, with AUTOPLAY true here and false
                        // for download-only.
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, true);
                        } else {
                            Intent intent = new Intent(
                                    "com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra(
                                    "com.CyleRia.AghaniNansyAjram.extra.FROM_URI",
                                    audioItem.getUri());
                            intent.putExtra(
                                    "com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY",
                                    true);
                            startService(intent);
                        }
                    }
                }
                break;
            case 12: // download to cache only
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, false);
                        } else {
                            Intent intent = new Intent(
                                    "com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra(
                                    "com.CyleRia.AghaniNansyAjram.extra.FROM_URI",
                                    audioItem.getUri());
                            intent.putExtra(
                                    "com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY",
                                    false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13: // remove from cache
                // Cancelling needs a bound cache service; without one nothing is sent.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            case 14: // Play
                playTrack(index);
                break;
            case 15:
                playTrack(index);
                break;
            case 16: // Pause
                // Pause and stop apply only when index is the current track of the playlist the
                // service holds, so another track's entry cannot pause what is playing.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.notifyPlaylistChanged();
                    audioService.setResumeEnabled(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17: // Stop
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.notifyPlaylistChanged();
                    audioService.setResumeEnabled(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case 18: // Reset progress
                if (audioService != null && playlist != null) {
                    boolean reset = false;
                    Playlist currentPlaylist = audioService.getPlaylist();
                    // The current track is also rewound in the player; any other track only has
                    // its stored progress zeroed, which needs a bound cache service. The list is
                    // redrawn only when something was reset.
                    if (playlist.isSamePlaylist(currentPlaylist) && playlist.isCurrentIndex(index)) {
                        // this track of this playlist is the current one
                        audioService.notifyPlaylistChanged();
                        audioService.setResumeEnabled(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                        }
                        reset = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                        reset = true;
                    }
                    if (reset) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // Deletion likewise calls the bound service or sends a DELETE intent
                        // carrying the URI.
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(audioItem.getUri());
                        } else {
                            Intent intent = new Intent(
                                    "com.CyleRia.AghaniNansyAjram.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra(
                                    "com.CyleRia.AghaniNansyAjram.extra.FROM_URI",
                                    audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
            }
            break;
            default:
                handled = super.onContextItemSelected(item);
            break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Inflates the list menu, then the default menu. The share provider gets an intent built now
     * from the current track, so it reflects the moment the menu is created. The refresh item is
     * kept only when needRefreshAction is set, and a progress request made earlier is replayed
     * after refreshMenuItem is assigned, since showRefreshProgress would otherwise just set the
     * flag again.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) { // Support Actionbar
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider mShareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (mShareActionProvider != null) {
                    mShareActionProvider.setShareHistoryFileName("share_history.xml");
                    mShareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else { // remove item
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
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

    /**
     * Cancels a running metadata task, clears the pending info item and the service reference, and
     * removes the background image's drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService helper = audioService;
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

    /**
     * Handles the action bar items; anything left unhandled goes to MenuHelper and then to the
     * superclass. Refresh saves the list position first so bindListView can restore it once the
     * expanded playlist arrives. Repeat items act only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        Intent intent = null;
        switch (item.getItemId()) {

        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            result = true;
            break;
        case R.id.refresh:
            savePlaylistPosition();
            expandPlaylist(); // see if we have a new playlist
            result = true;
            break;
        case R.id.share:
            intent  = buildShareIntent();
            startActivity(intent);

            result = true;
            break;
        case R.id.shuffle_mode_on:
            setShuffleMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setShuffleMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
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
        case R.id.goto_current_track:
            AudioService helper = audioService;
            // isPlayingCurrentPlaylist is false without a service, so helper is non-null whenever
            // isActive runs; subtracting listOffset turns the service's playlist index into a list
            // position.
            if (isPlayingCurrentPlaylist() && helper.isActive()) {
                getListView().setSelection(helper.getPlaylist().getCurrentIndex() - listOffset);
            } else {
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

    /**
     * Saves the list position each time the screen is left, so bindListView can restore it.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        savePlaylistPosition();
        retainingConfig = false;
    }

    /**
     * Fills a dialog before each showing. Each of artist, album, year, stream summary and
     * description has a heading, a divider line and a text view, shown together when the value is
     * non-empty and hidden together otherwise. The getting-info dialog starts the loader that fits
     * the pending item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog d) {
        super.onPrepareDialog(id, d);
        switch (id) {
        case DIALOG_TRACK_INFO:
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleTextView.setText(trackInfoTitle);
                    } else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistTextHeader = trackInfoView.findViewById(R.id.artist_heading);
                View artistTextLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    // show it
                    if (artistTextHeader != null) {
                        artistTextHeader.setVisibility(View.VISIBLE);
                    }
                    if (artistTextLine != null) {
                        artistTextLine.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }

                } else {
                    // hide it

                    if (artistTextHeader != null) {
                        artistTextHeader.setVisibility(View.GONE);
                    }
                    if (artistTextLine != null) {
                        artistTextLine.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                View albumTextHeader = trackInfoView.findViewById(R.id.album_heading);
                View albumTextLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    // show it
                    if (albumTextHeader != null) {
                        albumTextHeader.setVisibility(View.VISIBLE);
                    }
                    if (albumTextLine != null) {
                        albumTextLine.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // hide it
                    if (albumTextHeader != null) {
                        albumTextHeader.setVisibility(View.GONE);
                    }
                    if (albumTextLine != null) {
                        albumTextLine.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                View yearTextHeader = trackInfoView.findViewById(R.id.year_heading);
                View yearTextLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    // show it
                    if (yearTextHeader != null) {
                        yearTextHeader.setVisibility(View.VISIBLE);
                    }
                    if (yearTextLine != null) {
                        yearTextLine.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // hide it
                    if (yearTextHeader != null) {
                        yearTextHeader.setVisibility(View.GONE);
                    }
                    if (yearTextLine != null) {
                        yearTextLine.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                View shoutcastTextHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastTextLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    // show it
                    if (shoutcastTextHeader != null) {
                        shoutcastTextHeader.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextLine != null) {
                        shoutcastTextLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // hide it
                    if (shoutcastTextHeader != null) {
                        shoutcastTextHeader.setVisibility(View.GONE);
                    }
                    if (shoutcastTextLine != null) {
                        shoutcastTextLine.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                View descriptionTextHeader = trackInfoView.findViewById(R.id.description_heading);
                View descriptionTextLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    // show it
                    if (descriptionTextHeader != null) {
                        descriptionTextHeader.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextLine != null) {
                        descriptionTextLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted to the scroll view's queue rather than run now, so it runs
                            // after the new text is set.
                            scrollView.post(new ScrollToPositionRunnable4(this,scrollView));
                        }
                    }
                } else {
                    // hide it
                    if (descriptionTextHeader != null) {
                        descriptionTextHeader.setVisibility(View.GONE);
                    }
                    if (descriptionTextLine != null) {
                        descriptionTextLine.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
            break;
        case DIALOG_GETTING_TRACK_INFO:
            final AudioItem item = trackInfoItem; // trackInfoItem is needed for cancelling the download

            if (item != null) {
                // A live stream starts a StreamMetadataTask only when its URI differs from
                // lastHtml; a repeated URI shows an empty result at once through showMetadata.
                if (item.getType().isLiveStream()) {
                    if (isNewHtml(item.getUri())) {
                        trackInfoItem = item;
                        TrackInfoCallback3 callback = new TrackInfoCallback3(this,item);
                        StreamMetadataTask loader = new StreamMetadataTask(callback);
                        trackInfoTask = loader;
                        loader.execute(new String[]{item.getUri()});
                    } else {
                        showMetadata(item, LoadedTrack.empty());
                    }
                } else {
                    trackInfoItem = item;

                    MetadataCallback3 callback = new MetadataCallback3(this,item);
                    // Asset tracks are opened from the app's assets, with the playlist folder
                    // prefixed when there is one: folder audio and URI a.mp3 open audio/a.mp3.
                    if (item.isAsset()) {
                        RemoteTrackInfoTask loader = new RemoteTrackInfoTask(callback);
                        trackInfoTask = loader;
                        try {
                            String uri = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder == null || "".equals(folder)) {
                                //uri is full path
                            } else {
                                uri = folder + "/" + uri;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(uri);
                            loader.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ShowMetadataRunnable(this, item));
                            }
                        }
                    } else {
                        RemoteTrackInfoTask loader = new RemoteTrackInfoTask(callback);
                        trackInfoTask = loader;
                        loader.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                // With no pending item, TrackInfoErrorRunnable3 is posted instead of a load.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable3(this));
                }
            }
            break;
        }

    }

    /**
     * True for a non-null value that differs from lastHtml; null never counts as new.
     */
    boolean isNewHtml(String html) {
        return html != null && !html.equals(lastHtml);
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes; any shuffle mode
     * other than SEQUENTIAL checks shuffle_mode_on.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
            if (shuffleSubMenu != null) {
                // check the current shuffle mode
                PlaylistMode shuffleMode = getShuffleMode();
                int modeId = shuffleMode == PlaylistMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on;
                MenuItem shuffleMenuItem =
                        shuffleSubMenu.findItem(modeId);
                if (shuffleMenuItem != null) {
                    shuffleMenuItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatSubMenu = repeatItem.getSubMenu();
            if (repeatSubMenu != null) {
                // check the current repeat mode
                RepeatMode repeatMode = getRepeatMode();
                int modeId;
                switch (repeatMode) {
                case ONE_TRACK:
                    modeId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    modeId = R.id.repeat_mode_all;
                    break;
                case OFF:
                    modeId = R.id.repeat_mode_off;
                    break;
                default:
                    modeId = R.id.repeat_mode_off;
                    break;
                }
                MenuItem repeatMenuItem = repeatSubMenu.findItem(modeId);
                if (repeatMenuItem != null) {
                    repeatMenuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only an expandable playlist is refreshed on restart: EXPANDED status runs the expansion
        // again, SAVED reloads with a max age of 24 * 60 * 60 * 1000 = 86,400,000 ms, and other
        // statuses change nothing.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus playlistStatus =
                    Audio143104_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                // reload the saved playlist if it is older than a day
                startPlaylistLoad(24L * 60L * 60L * 1000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept in the field for onResume to apply to the list.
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
        // Marks the configuration as retained; onPause clears the flag again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate reads back, plus listState for onRestoreInstanceState.
     * GettingTrackInfo is written only while a fetch is pending, and TrackInfoScrollY only while
     * the info dialog shows with its view; otherwise onCreate reads a scroll of 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service unless it is bound or already requested, registers the audio,
     * ringtone and playlist manager receivers when absent, and refreshes the seek bar. Each
     * receiver is created only while its field is null, and onStop unregisters and nulls it, so
     * every registration is matched by exactly one unregistration.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);

        MenuHelper.updateActionBar(getSupportActionBar(), themeId);

        streamType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound) {
            if (!bindRequested) {
                // start the service
                bindRequested = true;
                // The START action with PLAYER_TYPE 0 serves as the bind intent; BIND_AUTO_CREATE
                // creates the service if it is not running.
                Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.audio.action.START", null, this,
                        AudioService.class);
                intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio143104$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio143104$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                this.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.AghaniNansyAjram.Audio143104.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143104.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143104.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143104.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143104.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio143104$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                this.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is busy, cancels the cache refresh task,
     * unbinds both services, unregisters all four receivers and ends any refresh progress.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            boolean isSavingOrExpanding = Audio143104_PlaylistManager.isSavingOrExpanding(this);
            if (!isSavingOrExpanding) {
                savePlaylist();
            }
        }

        if (pendingLoader != null) {
            pendingLoader.cancel(true);
            pendingLoader = null;
        }

        if (serviceBound) {
            this.unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        // bindCacheService bound the cache service and registered its receiver.
        if (playbackActive) {
            this.unbindService(playlistServiceConnection);
            playbackActive = false;
        }
        if (cacheReceiver != null) {
            this.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            this.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            this.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            this.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cleared so the next updateSeekBar and setTrackTitle look the views up in the current
        // layout.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService helper = audioService;
    }

    // Used by the connections, listeners and tasks

    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    // A fixed setting; the connections hand it to the service as its resume setting.
    static boolean isEnabled() {
        return enabledFlag;
    }

    /**
     * The last step of connecting to the audio service: binds the cache service, registers its
     * receiver, and starts the task that brings the items' cache states in line with the player.
     */
    void bindCacheService() {
        // Binds the cache service only when it is not already bound.
        if (!playbackActive) {
            bindService(new Intent(this, AudioCacheService.class), playlistServiceConnection,
                    BIND_AUTO_CREATE);
        }
        // The receiver is created once for nine cache actions and receives this activity through
        // its field, since its default constructor takes no argument.
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter();
            for (String action : new String[] { "CANCELLED", "ERROR", "SAVED", "LOADED",
                    "STATUS_CHANGE", "DELETED", "DOWNLOADED", "DOWNLOADING", "ALREADY_IN_CACHE" }) {
                filter.addAction("com.CyleRia.AghaniNansyAjram.AudioCache.broadcast." + action);
            }
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Audio143104$AudioCacheServiceReceiver();
            cacheReceiver.activity = this;
            registerReceiver(cacheReceiver, filter);
        }
        // An earlier refresh task is cancelled so only the newest one runs; the new task gets this
        // activity before execute.
        if (pendingLoader != null) {
            pendingLoader.cancel(true);
        }
        pendingLoader = new CacheRefreshTask3();
        pendingLoader.player = this;
        pendingLoader.execute();
    }

}
