/*
 * Shows one fixed playlist in a list with transport controls, and drives a separately running
 * audio service and a cache service for it. onCreate either builds the playlist from resource
 * arrays or asks a playlist manager service to load or expand a saved copy, whose broadcasts then
 * install the result through refreshListAdapter. onStart binds the audio service and registers
 * receivers for it, the ringtone service and the manager, and onStop undoes all of that, so the
 * cached widgets and bindings are meant to be used between those two calls. Shuffle and repeat
 * modes live in shared preferences and are copied into both the activity's playlist and the
 * service's. Context menu groups and dialog ids are plain integers shared between the menu
 * builders and their handlers.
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

/** 
 * Audio player activity that shows the tracks of a playlist in a list.
 */
public class Audio143091 extends SherlockListActivity implements View.OnClickListener {
    /**
     * The theme ID used by this activity.
     */
    int themeId = -1;
    
    /**
     * True when the activity was created without saved state, until the playlist is first shown.
     */
    boolean firstResume;
   
    /**
     * The player type read from the preferences.
     */
    private PlayerType playerSource = PlayerType.STREAM;
    
    /**
     * The toast displaying messages to the user.
     */
    private Toast toast = null;
    
    /**
     * Handle to the AudioService to play tracks.
     */
    AudioService audioService;
    
    /**
     * Handle to the AudioCacheService.
     */
    AudioCacheService cacheService;

    /**
     * The BroadcastReceiver for the AudioCacheService; bindCacheService registers it.
     */
    private Audio143091$AudioCacheServiceReceiver cacheReceiver;
   
    /**
     * Flag telling whether the AudioCacheService is bound to this activity.
     */
    boolean cacheReady = false;
    
    /**
     * Flag telling whether the AudioService is running and bound to this activity.
     */
    boolean serviceBound = false;
    
    /**
     * Flag to know if a call to bindService has been made but not yet returned.
     */
    private boolean bindRequested = false;
    
    /**
     * A playlist that the list adapter will use to get the current items
     * and display them in the list.
     */
    Playlist playlist;
    
    /**
     * The runnable that tells the UI to update the playback progress.
     */
    Runnable progressRunnable;
    
    /**
     * Indicator on the current time display, driven by the playback state.
     */
    LoadingIndicator progressTicker;
    
    /**
     * The UI view for the seek control.
     */
    SeekBar seekBar;
    
    /**
     * The current playback position in the current track.
     */
    TextView currentTimeView;
    
    /**
     * The total length of the current track.
     */
    private TextView totalTimeView;
    
    /**
     * The view displaying the title of the current track.
     */
    private TextView trackTitleView;
    
    /**
     * The play button.
     */
    private ImageButton playButton;
    
    /**
     * The pause button.
     */
    private ImageButton pauseButton;
    
    /**
     * The text shown in the track title view.
     */
    String statusText;
    
    /**
     * The view that shows a panel of details about the selected track.
     */
    private View trackInfoView;
    
    /** A flag that tells whether the activity is  showing the dialog for track info. */
    boolean showingTrackInfo;
    
    /** Handle to the metadata task. */
    PendingTask metadataTask;
    
    /** Handle to the track info task. */
    TrackInfoTask trackInfoTask;
    
    /** The last page checked for stream metadata. */
    volatile String lastHtml;
    
    /** The item being queried to populate the track info view. */
    AudioItem pendingTrackItem;
    
    /** The album name shown in the track info dialog. */
    String trackInfoAlbum;
    
    /** The artist name(s) shown in the track info dialog. */
    String trackInfoArtist;
    
    /** The title of the track shown in the track info dialog. */
    String trackInfoTitle;
    
    /** The year of the track shown in the track info dialog. */
    String trackInfoYear;
    
    /** The stream status shown in the track info dialog. */
    String trackInfoShoutcast;
    
    /** The description of the track shown in the track info dialog. */
    String trackInfoDescription;
    
    /** The scroll position in the dialog showing the track info. */
    int trackInfoScrollY;
    
    /** The parcelable object needed to restore a ListView's scroll position. */
    private Parcelable listState;
    
    /** The offset added to list positions to get playlist indexes. */
    private int listOffset;
    
    /**
     * True if the playlist can be expanded.
     */
    private boolean playlistExpandable;
    
    /**
     * True if the audio activity (this class) is getting recreated because of a configuration change event.
     */
    private boolean retainingConfig;
    
    /**
     * A background task that is cancelled when the activity stops.
     */
    private LoadTask loadTask;
    
    /**
     * The BroadcastReceiver for the AudioService service.
     */
    private Audio143091$AudioServiceReceiver audioReceiver;
    
    /**
     * The BroadcastReceiver for the SetRingtoneService service.
     */
    private Audio143091$SetRingtoneReceiver ringtoneReceiver;
    
    /**
     * The BroadcastReceiver for the playlist manager service.
     */
    private Audio143091$PlaylistManagerReceiver playlistReceiver;
    
    /**
     * A handler to the menu item that launches the refresh action.
     */
    private MenuItem refreshItem;
    
    /**
     * Flag to indicate playlist refresh needs to be shown in menu bar.
     */
    private boolean needRefreshAction;
    
    /**
     * Flag to show the refresh progress as soon as the refresh menu item exists.
     */
    private boolean refreshPending;
    
    /**
     * Released in onDestroy by clearing both its drawable and its background.
     */
    private ImageView backgroundImage;
    
    private static boolean sShowIntro = true;
    
    /** Feature flag for the "set audio track as ringtone" context menu item. */
    private boolean ringtoneEnabled = true;
    
    /** Feature flag for the "set audio track as notification" context menu item. */
    private boolean notificationEnabled = true;
    
    /** Feature flag for the "set audio track as alarm" context menu item. */
    private boolean alarmEnabled = true;
    
    /** Feature flag for the "share audio track" context menu item. */
    private boolean shareEnabled = true;
    
    /** Feature flag for the "share audio track" menu item. */
    private boolean shareMenuEnabled = true;
    
    /**
     * The state of the blinking current-time view; TickerCallback shows the view when it is true
     * and flips it on every run.
     */
    boolean hasPendingSeek = false;
    
    /**
     * A Handler made with no arguments is bound to the looper of the thread that constructs the
     * activity, so runnables posted from task callbacks run on that thread.
     */
    private final Handler uiHandler = new Handler();
    
    /**
     * Display rotation captured at the end of onCreate; stays -1 if no default display was
     * returned.
     */
    private int rotation = -1;
    
    /**
     * Shared by every instance; onCreate asks it whether the action bar should show home-as-up for
     * the "list" screen.
     */
    private static HomeUpHelper sAdHelper = new HomeUpHelper();

    /**
     * One connection object is used for every bindService call to the audio service and for
     * unbindService in onStop, as unbinding needs the same connection that was bound.
     */
    private ServiceConnection audioConnection = new AudioConnection(this);

    /**
     * Same single connection for binding and unbinding the cache service in bindCacheService and
     * onStop.
     */
    private ServiceConnection cacheConnection = new CacheConnection(this);

    public Audio143091() {
        super();
        // The ticker and progress runnable are made in the constructor, before onCreate, so
        // receivers that start or stop the ticker never find it null.
        this.progressTicker = new LoadingIndicator(new TickerCallback(this));
        this.progressRunnable = new ProgressRunnable(this);
    }

    /**
     * Returns the "listening to" text describing the given track.
     * @param item  The item that has data about the track
     */
    private String formatTrackLabel(AudioItem item) {
        // Builds "Title (Album, Artist, Year)" from only the non-empty parts; e.g. title "Song",
        // no album, artist "A" and year "2001" give "Song (A, 2001)", which is then wrapped in the
        // listening_to string.
        String s = "";
        if (null != item) {
            s = item.getTitle();
            if ((null != s) && (s.length() > 0)) {
                String albumName = item.getAlbum();
                String artistNames = item.getArtist();
                String subTitle = item.getYear();
                boolean albumNameFound = (null != albumName) && (albumName.length() > 0);
                boolean artistNamesFound = (null != artistNames) && (artistNames.length() > 0);
                boolean subTitleFound = (null != subTitle) && (subTitle.length() > 0);
                // The parentheses are added only when at least one of album, artist or year is
                // non-empty, so a title alone stays bare.
                if (albumNameFound || artistNamesFound || subTitleFound) {
                    s += " (";
                    if (albumNameFound) {
                        s += albumName;
                        if (artistNamesFound) {
                            s += ", " + artistNames;
                        }
                        if (subTitleFound) {
                            s += ", " + subTitle;
                        }
                    }
                    else {
                        if (artistNamesFound) {
                            s += artistNames;
                            if (subTitleFound) {
                                s += ", " + subTitle;
                            }
                        }
                        else {
                            if (subTitleFound) {
                                s += subTitle;
                            }
                        }
                    }
                    s += ")";
                }
                // When the item asks for its URI to be shared, the URI follows the label after one
                // space.
                if (item.shouldShareUri()) {
                    if (s.length() > 0) {
                        s += " ";
                    }
                    s += item.getUri();
                }
            }
            else {
                // An item with no title falls back to its URI; a null or empty URI leaves an empty
                // label.
                s = item.getUri();
                if ((null != s) && (s.length() > 0)) {
                    s = item.getUri();
                }
                else {
                    s = "";
                }
            }
        }
        else {
            s = "";
        }
        // Every path, including a null item, ends here, so callers always get the formatted
        // listening_to text rather than the bare label.
        return getString(R.string.listening_to, s);
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream and, for ringtones, that the device has a phone; the first failed
     * check shows a long toast, and only when all pass is SetRingtoneService started with the
     * item, the playlist folder and the type.
     */
    private void setRingtoneFromItem(int position, int ringtoneType) {
        AudioItem item = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (null != playlist) {
                // An invalid position leaves item null, which is reported below as
                // could-not-get-selected-item.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (null != item) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(Audio143091.this,
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Only TYPE_RINGTONE needs telephony; notification and alarm sounds go
                        // ahead on devices without a phone.
                        if (!hasPhone() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                            // Stop if ring tone was selected but device cannot make calls over the phone network
                            Toast.makeText(Audio143091.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        else {
                            Intent intent = new Intent(Audio143091.this, SetRingtoneService.class);
                            intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                    }
                }
                else {
                    Toast.makeText(Audio143091.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(Audio143091.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            // ringtoneTypeName accepts only the three RingtoneManager types, so any other type
            // throws IllegalArgumentException before this toast is built.
            Toast.makeText(Audio143091.this,
            getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
                Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist.
     */
    private void startPlaylistLoad(long maxAgeMillis) {
        // The manager reads the JSON file named below; the max age is passed through as given,
        // with onCreate sending 0 or 86400000 ms (24 hours) and onRestart sending 86400000 ms.
        Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143091.PlaylistManager.action.LOAD", null,
                Audio143091.this, Audio143091_PlaylistManager.class);
        intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143091_playlist.json");
        intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Does nothing when the list view is null; otherwise installs or updates the adapter, restores
     * the saved scroll position and, on the first display after a fresh create, may start
     * playback.
     */
    void refreshListAdapter(ListView listView) {
        if (null != listView) {
            // The first call creates the adapter; later calls keep it and only swap its playlist,
            // so the same adapter object serves every reload.
            if (null == getListAdapter()) {
                // We have obtained a playlist to be displayed in the list view:
                setListAdapter(new PlaylistAdapter(
                    this,
                    playlist,
                    R.layout.audio_list_row_audio143091));
            }
            else {
                // See if the playlist object changed:
                PlaylistAdapter currentAdapter = (PlaylistAdapter)getListAdapter();
                if (null != currentAdapter) {
                    currentAdapter.setPlaylist(playlist);
                }
            }

            // Activity-private preferences hold the row and pixel offset written by
            // savePlaybackPosition; missing keys restore to row 0 at offset 0.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            
            // Starts the first track once, on the first display after a fresh start, but only when
            // the service is idle, or active on a different playlist.
            if (firstResume && (null != playlist) && (null != audioService)) {
                boolean audioServicePlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isActive() && !audioServicePlayingThisPlaylist)) {
                    // e.g. opening fresh while the service is idle plays track 0, while a service
                    // already on this same playlist is left alone.
                    playTrackAt(0);
                }
                // Cleared only when both playlist and service existed, so a call made before the
                // service connects leaves the auto-start for a later call.
                firstResume = false;
            }
        }
    }

    /**
     * Fills the track info fields from the given track and its stream metadata.
     */
    void setTrackInfo(AudioItem item, LoadedTrack trackMetadata) {
        // A null metadata object or the LoadedTrack.empty() instance takes the else branch, which
        // shows just the item title and no stream section.
        if ((null != trackMetadata) && (trackMetadata != LoadedTrack.empty())) {
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty stream title goes under the item title after a blank line; e.g. "Radio"
            // and "Now" give "Radio", two line separators, then "Now".
            if (trackMetadata.getStreamTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + trackMetadata.getStreamTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }
            // Status, listeners, peak, maximum and bitrate are joined by the platform line
            // separator; a status of 0 reads as offline and any other value as online.
            trackInfoShoutcast = new StringBuilder()
                    .append((trackMetadata.getStatus() != 0)
                        ? getString(R.string.metadata_status_online)
                        : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                        Integer.valueOf(trackMetadata.getCurrentListeners()),
                        Integer.valueOf(trackMetadata.getUniqueListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                        Integer.valueOf(trackMetadata.getPeakListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                        Integer.valueOf(trackMetadata.getMaxListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                        Integer.valueOf(trackMetadata.getBitrate()))).toString();
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always reset to empty, so onPrepareDialog hides those
        // sections; only the description comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    void postMetadataUpdate(AudioItem selectedItem, LoadedTrack loadedTrack) {
        // Clearing the task and pending item marks the lookup as finished, so onSaveInstanceState
        // no longer stores the item for restoring.
        trackInfoTask = null;
        pendingTrackItem = null;
        if (null != uiHandler) {
            // Posting to uiHandler makes MetadataUpdater run on the thread that created the
            // activity, whichever thread calls this method.
            uiHandler.post(new MetadataUpdater(this, selectedItem, loadedTrack));
        }
    }

    /**
     * Looks the indicator up on each call; any mode other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIcon(PlaylistMode playlistMode) {
        ImageView img = (ImageView)findViewById(R.id.indicator_shuffle);
        if (null != img) {
            switch (playlistMode) {
            case SEQUENTIAL:
                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's, updates the icon, stores
     * the mode under PLAYLIST_MODE, and shows the toast when one is given.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        if (null != playlist) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                // Each switch to SHUFFLE reshuffles the activity's playlist.
                playlist.shuffle();
            }
        }
        Playlist audioServicePlaylist = null;
        if (null != audioService) {
            audioServicePlaylist = audioService.getPlaylist();
        }
        if (null != audioServicePlaylist) {
            audioServicePlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                // The service's list is reshuffled only when hasSameOrder reports an order
                // different from the activity's playlist, or when the activity has no playlist.
                if ((null != playlist) ? !audioServicePlaylist.hasSameOrder(playlist) : true) {
                    audioServicePlaylist.shuffle();
                }
            }
        }
        
        updateShuffleIcon(mode);

        SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", Context.MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                // Stored by enum name and read back with valueOf in getPlaylistMode, so renaming a
                // constant makes a previously stored value throw when read.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        
        if ((null != toastMessage) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /**
     * Maps OFF, ONE_TRACK and ALL_TRACKS to their indicator drawables; any other value falls back
     * to the off icon.
     */
    private void updateRepeatIcon(RepeatMode repeatMode) {
        ImageView img = (ImageView)findViewById(R.id.indicator_repeat);
        if (null != img) {
            switch (repeatMode) {
            case OFF:
                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                img.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Shows the stored shuffle and repeat modes in their indicators.
     */
    void updateModeIcons() {
        // Both modes come from preferences through the getters, so the icons show the saved choice
        // even before a playlist exists.
        updateShuffleIcon(getPlaylistMode());
        updateRepeatIcon(getRepeatMode());
    }

    /**
     * Sets the mode on the service and on the activity's playlist when each exists, then updates
     * the icon, stores REPEAT_MODE and shows the toast when it is non-empty.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (null != audioService)
            audioService.setRepeatMode(repeatMode);
        if (null != playlist)
            playlist.setRepeatMode(repeatMode);
        
        updateRepeatIcon(repeatMode);

        SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", Context.MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        
        if ((null != toastMessage) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    void updatePlayPauseVisibility(boolean show) {
        // The pause button is shown only when asked and the service holds this playlist; e.g.
        // show=true while the service plays another list still shows play.
        show = show && isPlayingThisPlaylist();
        // Looked up lazily, so a view missing on one call is searched for again on the next.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (null != playButton) {
            if (show) {
                // When both buttons exist, exactly one of play and pause is visible after this
                // runs.
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (null != pauseButton) {
            if (show) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tells whether the given track has a cached file.
     */
    boolean isCached(String uri) {
        // False without a bound cache service or with a null or empty URI; otherwise true only if
        // a file exists at the path the cache service gives for that URI.
        return (null != cacheService) && (null != uri) && (uri.length() > 0)
            && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Checks if the given page differs from the last one checked.
     */
    boolean isDifferentFromLastHtml(String html) {
        // A null page never counts as different; e.g. with lastHtml still null, any non-null page
        // is different and starts a fresh lookup.
        return (null != html) && !html.equals(lastHtml);
    }

    /**
     * Starts playing the track with the given index in the currently selected playlist.
     * @param position  The index of the track
     */
    void playTrackAt(int position) {
        // The index is set first, so the playlist handed to the service below already points at
        // the chosen track.
        if (null != playlist) {
            playlist.setCurrentIndex(position);
        }
        // Needs the adapter set by refreshListAdapter; a null item from it means nothing is
        // started.
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.notifyPlaylistChanged();
                audioService.setResumeEnabled(false);
                // The play intent carries the track index, while the service supplies its own
                // action string and class.
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", position);
                startService(intent);
                
                // Dropping the cached title view makes the next updateSeekBar set the title again
                // from the service's now-playing text.
                trackTitleView = null;
                
                // If no connection is up yet, the same play intent is used to bind and
                // bindRequested marks the pending bind; otherwise the seek bar is refreshed now.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Reuses one Toast object, replacing its text for each message; null or empty text shows
     * nothing.
     */
    private void showToast(String text) {
        if (null != text) {
            if (text.length() > 0) {
                if (null == toast) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (null != toast) {
                    toast.setText(text);
                    toast.show();
                }
            }
        }
    }

    /**
     * Any type other than the three RingtoneManager constants throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        }
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }

    private void setTotalTime(String s) {
        // Cached after the first lookup; if the view is missing the call changes nothing.
        if (null == totalTimeView) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (null != totalTimeView) {
            totalTimeView.setText(s);
        }
    }

    final void setCurrentTime(String s) {
        // Cached after the first lookup and reused by stopProgressTicker; if the view is missing
        // the call changes nothing.
        if (null == currentTimeView) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (null != currentTimeView) {
            currentTimeView.setText(s);
        }
    }

    /**
     * Builds a playlist without tracks that carries the current modes, makes it the manager's
     * current playlist, and starts the manager's EXPAND action with the four track resource
     * arrays, asking it to save afterwards; the result comes back as PLAYLIST_EXPANDED or ERROR.
     */
    final void expandPlaylist() {
        boolean playlistExpanded = false;
        // Start the playlist expand service:
        Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143091.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio143091_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setName("Audio143091/playlist_606234_499528_143091")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setActivityName(getClass().getName()).build();
        // If the builder returns null the flag stays false, so the user gets a toast and the list
        // is redrawn with the existing playlist.
        if (null != newPlaylist) {
            Audio143091_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio143091_track_files);
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio143091_track_titles);
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio143091_track_descriptions);
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio143091_track_types);
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME",
                    "Audio143091_playlist.json");
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            playlistExpanded = true;
            // The spinner stays until the receiver gets PLAYLIST_EXPANDED or an ERROR_EXPANDING
            // status.
            showRefreshProgress();
        }
        
        if (!playlistExpanded) {
            Toast.makeText(Audio143091.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    final void setTrackTitle(String text) {
        // statusText is set before the view is touched, so onSaveInstanceState keeps the text even
        // when no title view exists.
        statusText = text;
        if (null == trackTitleView) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (null != trackTitleView) {
            trackTitleView.setText(text);
        }
    }

    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", Context.MODE_PRIVATE);
        if (null != prefs) {
            // The stored name defaults to OFF, and valueOf never returns null, so the fallbacks
            // below apply only if getSharedPreferences returns null; an unknown stored name throws
            // IllegalArgumentException.
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (null == repeatMode) {
            if (null != playlist) {
                repeatMode = playlist.getRepeatMode();
            }
            else if (null != audioService) {
                repeatMode = audioService.getRepeatMode();
            }
            else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", Context.MODE_PRIVATE);
        if (null != prefs) {
            // Same lookup as getRepeatMode, with SEQUENTIAL as the default name.
            playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        if (null == playlistMode) {
            if (null != playlist) {
                playlistMode = playlist.getPlaylistMode();
            }
            else if (null != audioService) {
                playlistMode = audioService.getPlaylistMode();
            }
            else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    private void savePlaybackPosition() {
        // Stores the first visible row and its top pixel offset so refreshListAdapter can restore
        // them with setSelectionFromTop; e.g. row 5 scrolled up by 12 px is saved as 5 and -12.
        int i = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // With no child views the offset is 0.
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    // Player state and current index are saved only when a playlist exists, the
                    // state by its enum name.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayingThisPlaylist() {
        // False whenever the service is not bound or there is no playlist; otherwise the
        // activity's playlist decides whether the service's playlist is the same one.
        boolean audioServicePlayingThisPlaylist = (audioService != null) && (playlist != null)
            && playlist.isSamePlaylist(audioService.getPlaylist());
        return audioServicePlayingThisPlaylist;
    }

    /**
     * Stops the progress ticker and shows the current time again.
     */
    void stopProgressTicker() {
        // Does nothing until the current time view has been looked up; making it visible undoes a
        // blink that stopped on the hidden phase.
        if ((null != progressTicker) && (null != currentTimeView)) {
            progressTicker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasPhone() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager the device is treated as having a phone; otherwise any phone
        // type except PHONE_TYPE_NONE counts.
        return ((telephonyManager == null) || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private Intent createShareIntent() {
        String description = "";
        // A prepared service supplies the text: its now-playing title unless empty or "no track",
        // then the current item's URI when that item should be shared.
        if ((null != audioService) && audioService.isPrepared()) {
            String trackTitle = audioService.getNowPlayingText();
            if ((trackTitle != null) && (trackTitle.length() > 0) && !trackTitle.equals(getString(R.string.no_track))) {
                description = getString(R.string.listening_to, trackTitle);
            }
            AudioItem trackItem = audioService.getCurrentItem();
            if (null != trackItem) {
                if (trackItem.shouldShareUri()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += trackItem.getUri();
                }
            }
        }
        else if ((null != playlist) && (playlist.getCurrentIndex() != -1)) {
            description = formatTrackLabel(playlist.getCurrentItem());
        }

        if (description.length() == 0) {
            // Add a sentence to the share intent even if no track was playing yet:
            description = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
        }

        // A plain-text ACTION_SEND intent, used both by the share action provider and by the share
        // menu item.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, description);

        return intent;
    }

    private void showRefreshProgress() {
        // If the menu item does not exist yet, refreshPending records the request and
        // onCreateOptionsMenu shows the spinner once the item is found.
        if (null != refreshItem) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        }
        else {
            refreshPending = true;
        }
    }

    /**
     * Moves the seek bar and the current time back to the start.
     */
    void resetSeekBar() {
        // Looked up again when onStop has cleared the field.
        if (null == seekBar) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (null != seekBar) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    final void hideRefreshProgress() {
        // Clears refreshPending as well, so a menu created later does not bring the spinner back.
        if (null != refreshItem) {
            refreshItem.setActionView(null);
        }
        refreshPending = false;
    }

    final void updateSeekBar() {
        // Always looked up again, since onStop nulls the field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (null != seekBar) {
            // Enabled only while the service holds this playlist; otherwise the bar is disabled
            // and its position left as it is.
            if ((audioService != null) && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.isPrepared()) {
                    // The bar's maximum is the service's duration, and progress and both time
                    // labels use the same values, formatted by TimeFormatter.
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int currentPosition = audioService.getPosition();
                    // -1 from getPosition means no position, shown as progress 0 and "0:00".
                    if (-1 != currentPosition) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
    
                    int duration = audioService.getDuration();
                    // A duration of -1 likewise shows "0:00" as the total time.
                    if (-1 != duration) {
                        setTotalTime(TimeFormatter.format(duration));
                    }
                    else {
                        setTotalTime("0:00");
                    }
    
                    // The progress runnable is posted after 1000 ms only while playing, so paused
                    // playback keeps a fixed position.
                    if (audioService.isPlaying()) {
                        // Re-start the progress update:
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                // A new SeekListener2 is attached on every refresh while the bar is enabled.
                seekBar.setOnSeekBarChangeListener(new SeekListener2(this));

                // The play and pause buttons follow the service's playing flag each time the bar
                // is refreshed.
                updatePlayPauseVisibility(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    final void savePlaylistFile() {
        // The activity's playlist is set as the manager's current playlist before the SAVE action
        // starts, the same handoff expandPlaylist uses.
        Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143091.PlaylistManager.action.SAVE", null,
                Audio143091.this, Audio143091_PlaylistManager.class);
        intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143091_playlist.json");
        Audio143091_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts the progress ticker.
     */
    void startProgressTicker() {
        if (null != progressTicker) {
            progressTicker.start();
        }
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's current track
     * selected when the playlist holds it.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing until the service is bound; when the service has no playlist, the new one
        // is simply handed over.
        if ((null != audioService) && (null != newPlaylist)) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (null != audioServicePlaylist) {
                Playlist.prepareComparison();
                // When the service's list equals the activity's current playlist, the index is
                // left alone and only the player state is copied.
                if (!audioServicePlaylist.isEqualTo(playlist)) {
                    if (!audioServicePlaylist.isSamePlaylist(newPlaylist)) {
                        // A service holding a different playlist keeps it: the early return skips
                        // both the state copy and the handover.
                        return;
                    }
                    // The service's own index is kept only if its item there is the one the
                    // service reports as current; otherwise the track is searched for in the new
                    // list, first by item and then by URI.
                    int trackIndex = audioServicePlaylist.getCurrentIndex();
                    if ((trackIndex == -1)
                            || !AudioItem.isSame(audioServicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (null != currentItem) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                // e.g. a reloaded list whose item object no longer matches but
                                // whose URI does is still found here.
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // Copying the state lets rows and controls drawn from the new playlist show what
                // the service is really doing.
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
        // cacheReady is true while the cache service is bound; onStop unbinds and clears it, so
        // each start binds again.
        if (!cacheReady) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (null == cacheReceiver) {
            IntentFilter filter = new IntentFilter();
            // Each short name becomes a full action, e.g. SAVED becomes
            // com.CyleRia.AghaniNansyAjram.AudioCache.broadcast.SAVED.
            for (String action : new String[] { "CANCELLED", "ERROR", "SAVED", "LOADED", "STATUS_CHANGE",
                    "DELETED", "DOWNLOADED", "DOWNLOADING", "ALREADY_IN_CACHE" }) {
                filter.addAction("com.CyleRia.AghaniNansyAjram.AudioCache.broadcast." + action);
            }
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Audio143091$AudioCacheServiceReceiver();
            // The receiver has no constructor argument, so its activity field is set directly
            // before registering.
            cacheReceiver.activity = this;
            registerReceiver(cacheReceiver, filter);
        }
        // A running LoadTask is cancelled before a new one starts, so loadTask only ever holds the
        // newest task.
        if (null != loadTask) {
            loadTask.cancel(true);
        }
        loadTask = new LoadTask();
        loadTask.activity = this;
        loadTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The helper runs before the default back handling finishes the activity.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (null != v) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play hands this playlist to the service first, so pressing play while the
                // service holds another list switches it to this one at this playlist's current
                // index.
                if (null != audioService) {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent intent = new Intent(audioService.getPlayAction(), null, Audio143091.this, audioService.getClass());
                    intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (null != audioService) {
                    startService(new Intent(audioService.getPauseAction(), null, Audio143091.this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (null != audioService) {
                    startService(new Intent(audioService.getStopAction(), null, Audio143091.this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // Previous and next go to the service only when it holds this playlist; otherwise
                // they move this playlist's current index and redraw the rows, or toast when there
                // is no playlist.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, Audio143091.this, audioService.getClass()));
                }
                else {
                    if (null != playlist) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(Audio143091.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, Audio143091.this, audioService.getClass()));
                }
                else {
                    if (null != playlist) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(Audio143091.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // The shuffle box toggles between SEQUENTIAL and SHUFFLE, based on the mode saved
                // in preferences.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast
                // for each step.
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean used = false;
        // Context items carry the list row as their id and the action as their group; each case
        // adds listOffset to turn the row into a playlist index.
        int position = item.getItemId();
        if (position != -1) {
            switch (item.getGroupId()) {
            // Group 16 pauses the service, but only when it holds this playlist and the chosen row
            // is its current track.
            case 16:{
                position += listOffset;
                if ((null != audioService) && (null != playlist)) {
                    boolean audioServicePlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioServicePlayingThisPlaylist && playlist.isCurrentIndex(position)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setResumeEnabled(false);
                        startService(new Intent(audioService.getPauseAction(), null, Audio143091.this, audioService.getClass()));
                    }
                }
                used = true;
                break;
            }

            // Group 17 works like group 16 with the stop action.
            case 17:{
                position += listOffset;
                if ((null != audioService) && (null != playlist)) {
                    boolean audioServicePlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioServicePlayingThisPlaylist && playlist.isCurrentIndex(position)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setResumeEnabled(false);
                        startService(new Intent(audioService.getStopAction(), null, Audio143091.this, audioService.getClass()));
                    }
                }
                used = true;
                break;
            }
            
            // Group 18 rewinds: the current track seeks to 0 and its cached progress is reset,
            // while another track only has its cached progress reset, which needs a bound cache
            // service.
            case 18:{
                position += listOffset;
                boolean currentTrackChanged = false;
                if ((null != audioService) && (null != playlist)) {
                    boolean audioServicePlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioServicePlayingThisPlaylist && playlist.isCurrentIndex(position)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setResumeEnabled(false);
                        // "Rewind to zero" what was playing:
                        audioService.seekTo(0);
                        if (null != cacheService) {
                            // The cached progress is reset by the track's URI at the offset index.
                            cacheService.setProgress(playlist.getUri(position), 0);
                        }
                        currentTrackChanged = true;
                        
                    }
                    else {
                        if (null != cacheService) {
                            cacheService.setProgress(playlist.getUri(position), 0);
                            currentTrackChanged = true;
                        }
                    }
                }
                // Refresh the list if anything was changed:
                if (currentTrackChanged) {
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                used = true;
                break;
            }

            // Group 13 cancels a download of the item's URI; it needs a bound cache service.
            case 13: {
                position += listOffset;
                if ((null != playlist) && (null != cacheService)) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (null != selectedItem) {
                        cacheService.cancelDownload(selectedItem.getUri());
                    }
                }
                used = true;
                break;
            }

            // Group 19 deletes the cached file through the bound service, or, when unbound, by
            // starting the cache service with a DELETE intent for the item's URI.
            case 19: {
                position += listOffset;
                if (null != playlist) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (null != selectedItem) {
                        if (null != cacheService) {
                            cacheService.deleteCachedFile(selectedItem.getUri());
                        }
                        else {
                                Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", selectedItem.getUri());
                                startService(intent);
                        }
                    }
                }
                used = true;
                break;
            }
            
            // Groups 11 and 12 download a cacheable, non-live item, either directly or through a
            // DOWNLOAD intent when the cache service is unbound; 11 passes true where 12 passes
            // false, matching the AUTOPLAY extra on the intent path.
            case 11:{
                position += listOffset;
                if (null != playlist) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if ((null != selectedItem) && selectedItem.isCacheable()) {
                        boolean liveStream = selectedItem.getType().isLiveStream();
                        if (!liveStream) {
                            if (null != cacheService) {
                                cacheService.download(selectedItem.getUri(), false, true);
                            }
                            else {
                                Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                }
                used = true;
                break;
            }
                
            case 12:{
                position += listOffset;
                if (null != playlist) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if ((null != selectedItem) && selectedItem.isCacheable()) {
                        boolean liveStream = selectedItem.getType().isLiveStream();
                        if (!liveStream) {
                            if (null != cacheService) {
                                cacheService.download(selectedItem.getUri(), false, false);
                            }
                            else {
                                Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                used = true;
                break;
            }
                
            // Groups 14 and 15 both play the chosen track through playTrackAt.
            case 14:
                position += listOffset;
                playTrackAt(position);
                used = true;
                break;

            case 15:{
                position += listOffset;
                playTrackAt(position);
                used = true;
                break;
            }
                
            // Ringtone, notification and alarm items check their flag again, so a disabled type
            // does nothing, though the item still counts as handled.
            case 1:
                if (ringtoneEnabled) {
                    position += listOffset;
                    setRingtoneFromItem(position, RingtoneManager.TYPE_RINGTONE);
                }
                used = true;
                break;
                
            case 2:
                if (notificationEnabled) {
                    position += listOffset;
                    setRingtoneFromItem(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                used = true;
                break;

            case 3:
                if (alarmEnabled) {
                    position += listOffset;
                    setRingtoneFromItem(position, RingtoneManager.TYPE_ALARM);
                }
                used = true;
                break;

            // Group 4 shares the chosen track's label as plain text, or shows a toast when the
            // playlist or item is missing.
            case 4:
                if (shareEnabled) {
                    position += listOffset;
                    Intent intent = null;
                    if (null != playlist) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (null != selectedItem) {
                            String trackLabel = formatTrackLabel(selectedItem);
                            String description = trackLabel;
                            if (description.length() == 0) {
                                // Add a sentence to the share intent even if no track was playing yet:
                                description = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
                            }

                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, description);
                        }
                        else {
                            Toast.makeText(Audio143091.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(Audio143091.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (null != intent) {
                        startActivity(intent);
                    }
                }
                used = true;
                break;

            // Group 6 keeps the item in pendingTrackItem and opens progress dialog 3, whose
            // onPrepareDialog starts the metadata lookup.
            case 6:
                position += listOffset;
                if (null != playlist) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (null != selectedItem) {
                        selectedItem.getType().isLiveStream();
                        pendingTrackItem = selectedItem;
                        showDialog(3);
                    }
                }
                used = true;
                break;
            }
        }
        // Unhandled groups and items with id -1 fall through to the superclass.
        if (!used) {
            used = super.onContextItemSelected(item);
        }
        return used;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The controls stub is inflated from music_controls; with -1 (View.NO_ID) as inflated id,
        // the inflated layout keeps its own root id.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (null != stub) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            
            View view = stub.inflate();
            if (null == view) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView textView = (TextView)view.findViewById(R.id.track_title);
                if (null != textView) {
                    // A color string that ColorParser rejects leaves the default text color.
                    try {
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        
        // Play, pause, previous, next and both mode boxes all route to onClick; a missing view
        // just gets no listener.
        playButton = (ImageButton)findViewById(R.id.play);
        if (null != playButton) {
            playButton.setOnClickListener(this);
        }
        
        pauseButton = (ImageButton)findViewById(R.id.pause);
        if (null != pauseButton) {
            pauseButton.setOnClickListener(this);
        }
        
        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (null != button) {
            button.setOnClickListener(this);
        }

        button = (ImageButton)findViewById(R.id.next);
        if (null != button) {
            button.setOnClickListener(this);
        }

        View box = findViewById(R.id.indicator_shuffle_box);
        if (null != box) {
            box.setOnClickListener(this);
        }

        box = findViewById(R.id.indicator_repeat_box);
        if (null != box) {
            box.setOnClickListener(this);
        }

        // The theme is read only while themeId is still -1.
        if (themeId == -1) {
            themeId = MenuHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            // sAdHelper decides the home-as-up flag before the theme is applied to the action bar.
            MenuHelper.setupActionBar(actionBar, false, sAdHelper.shouldUseHomeAsUp(this, "list"));
            MenuHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        // Display the background image:
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (null != backgroundImage) {
            ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio143091_background_image);
        }

        boolean trackInfoRestored;

        // Restores the track info dialog state, last metadata page, pending lookup item, title
        // text and refresh flags written by onSaveInstanceState.
        if (null != savedInstanceState) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            String lastHtmlMessage = "got mLastBad7Html: " + lastHtml;
            pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending lookup counts as restored track info even when the dialog flag was false.
            trackInfoRestored = (null != pendingTrackItem) ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (null != statusText) {
                setTrackTitle(statusText);
            }
            // refreshPending carries a spinner request across recreation until onCreateOptionsMenu
            // can show it.
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            trackInfoRestored = false;
        }

        // firstResume lets refreshListAdapter auto-start track 0 only after a fresh launch, never
        // after a recreation from saved state.
        firstResume = savedInstanceState == null;
        // When the manager is not already loading, an expandable playlist is loaded through the
        // manager and a fixed one is built directly from the resource arrays.
        if (!Audio143091_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio143091_track_types,
                R.array.Audio143091_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Maximum age of the saved playlist to load:
                long maxAgeMillis = 0L;
                // While track info is showing or being restored, the load is asked with a max age
                // of 0 instead of 86400000 ms (24 hours).
                boolean autoExpand = !showingTrackInfo && !trackInfoRestored;
                if (autoExpand) {
                    maxAgeMillis = 86400000L;
                }
                startPlaylistLoad(maxAgeMillis);

            }
            else {
                // A playlist that cannot be expanded is built at once from the four resource
                // arrays with the saved modes.
                playlist = new PlaylistBuilder(this).setName("Audio143091/playlist_606234_499528_143091")
                    .setTracks(this, R.array.Audio143091_track_files,
                            R.array.Audio143091_track_titles, 
                            R.array.Audio143091_track_descriptions, 
                            R.array.Audio143091_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setActivityName(getClass().getName()).build();
                // audioService is still null in a new instance here, so this call installs the
                // adapter and scroll position but leaves firstResume set.
                refreshListAdapter(listView);
            }
        }
        else {
            // A load is already running: a fresh start recomputes expandability, and an expansion
            // in progress shows the spinner while the manager's broadcast later fills the list.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio143091_track_types,
                        R.array.Audio143091_track_files);
            }
            if (Audio143091_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

        ThemeHelper.apply(this);
        
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Items use the list row as their id and onContextItemSelected adds listOffset again,
        // while the validity check here already uses the offset index.
        int position = info.position + listOffset;
        boolean canSet = false;
        if (null != playlist) {
            canSet = playlist.isValidIndex(position);
        }
        // An invalid index adds no items at all.
        if (canSet) {
            AudioItem item = playlist.getItem(position);
            if (null != item) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            if (ringtoneEnabled) {
                // hasPhone is checked here as well as when setting, so the ringtone item only
                // appears on devices with telephony.
                if (hasPhone()) {
                    // Add a menu item for the Ringtone option only on phones:
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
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
            if ((null != item) && item.isCacheable() && !item.getType().isLiveStream()) {
                menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                // Rewind and delete are likewise offered only for cacheable items that are not
                // live streams.
                menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Dialog 0 is the about box, 2 the track info view, and 3 an indeterminate progress shown
        // while track info loads; other ids go to the superclass.
        switch (id) {
        case 0:
            dialog = AboutDialogBuilder.createAboutDialog(this);
            break;

        case 2:
            // The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
            // onSaveInstanceState can read its scroll offset.
            trackInfoView = LayoutInflater.from(Audio143091.this)
                    .inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(Audio143091.this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new OkListener(this))
                    .setOnCancelListener(new CancelListener(this)).create();
            break;

        case 3:
            ProgressDialog progress = new ProgressDialog(Audio143091.this);
            dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new ProgressCancelListener3(this));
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
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (null != shareItem) {
                ShareActionProvider sa = (ShareActionProvider)shareItem.getActionProvider();
                if (null != sa) {
                    sa.setShareHistoryFileName("share_history.xml");
                    // The share provider gets an intent built now, so its text describes the track
                    // at menu creation time.
                    sa.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only for expandable playlists, and a spinner requested before
        // the menu existed is shown now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                showRefreshProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService currentAudioService = audioService;
        // A running track info task is cancelled and the pending item and service handle dropped,
        // so nothing from the lookup outlives the activity.
        if (null != trackInfoTask) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (null != backgroundImage) {
            // Both the image drawable and the background are cleared before the view reference is
            // dropped.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter position plus listOffset gives the playlist index; a negative result plays
        // nothing.
        int currentIndex = listOffset + position;
        if (currentIndex >= 0) {
            playTrackAt(currentIndex);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Menu choice handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean quitMenu = false;
        switch (item.getItemId()) {
        case R.id.stop:
            if (null != audioService) {
                startService(new Intent(audioService.getStopAction(), null, Audio143091.this, audioService.getClass()));
            }
            quitMenu = true;
            break;

        case R.id.refresh:
            // Save the current scroll position to avoid jumping back to the top when the list refeshes:
            savePlaybackPosition();
            expandPlaylist();
            quitMenu = true;
            break;
            
        case R.id.share: {
            Intent intent = createShareIntent();
            startActivity(intent);
            quitMenu = true;
            break;
        }

        case R.id.shuffle_mode_on:
            // Shuffle items apply the mode without a toast and leave quitMenu false, so the item
            // also goes on to MenuHelper and the superclass.
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;

        case R.id.repeat_mode_off:
            // Repeat items need a playlist; without one nothing changes and the item falls
            // through.
            if (null != playlist) {
                setRepeatMode(RepeatMode.OFF, null);
                quitMenu = true;
            }
            break;

        case R.id.repeat_mode_single:
            if (null != playlist) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                quitMenu = true;
            }
            break;

        case R.id.repeat_mode_all:
            if (null != playlist) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                quitMenu = true;
            }
            break;

        // Goes to the row of the track the service plays or holds paused from this playlist;
        // with none, shows the "no current track" toast.
        case R.id.goto_current_track:
            AudioService currentAudioService = audioService;
            // isPlayingThisPlaylist is true only with a service, so isActive is never called on
            // null; e.g. current index 7 with listOffset 0 selects row 7.
            if (isPlayingThisPlaylist() && currentAudioService.isActive()) {
                getListView().setSelection(currentAudioService.getPlaylist().getCurrentIndex() - listOffset);
            } else {
                Toast.makeText(Audio143091.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            quitMenu = true;
            break;

        }
        // Items not handled above go to MenuHelper first, then to the superclass.
        if (!quitMenu) {
            quitMenu = MenuHelper.handleOptionsItem(this, item);
        }
        if (!quitMenu) {
            quitMenu = super.onOptionsItemSelected(item);
        }
        return quitMenu;
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();

        // The scroll position and player state are saved on every pause, so a later
        // refreshListAdapter can restore the list where it was.
        savePlaybackPosition();
        // Reset on each pause; onRetainNonConfigurationInstance sets it again when a configuration
        // change follows.
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 shows each track info section only when its string is non-empty, hiding
        // heading, rule and text together otherwise.
        if (id == 2) {
            // Populate this dialog with the track's metadata
            if (showingTrackInfo && (null != trackInfoView)) {
                // Bind the view widgets:
                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (null != textView) {
                    if ((null != trackInfoTitle) && (trackInfoTitle.length() > 0)) {
                        textView.setText(trackInfoTitle);
                    }
                    else {
                        // An empty title shows a placeholder rather than hiding the section.
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                View headingView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if ((null != trackInfoArtist) && (trackInfoArtist.length() > 0)) {
                    if (null != headingView) headingView.setVisibility(View.VISIBLE);
                    if (null != lineView) lineView.setVisibility(View.VISIBLE);
                    if (null != textView) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (null != headingView) headingView.setVisibility(View.GONE);
                    if (null != lineView) lineView.setVisibility(View.GONE);
                    if (null != textView) textView.setVisibility(View.GONE);
                }
                
                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((null != trackInfoAlbum) && (trackInfoAlbum.length() > 0)) {
                    if (null != headingView) headingView.setVisibility(View.VISIBLE);
                    if (null != lineView) lineView.setVisibility(View.VISIBLE);
                    if (null != textView) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (null != headingView) headingView.setVisibility(View.GONE);
                    if (null != lineView) lineView.setVisibility(View.GONE);
                    if (null != textView) textView.setVisibility(View.GONE);
                }
                
                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if ((null != trackInfoYear) && (trackInfoYear.length() > 0)) {
                    if (null != headingView) headingView.setVisibility(View.VISIBLE);
                    if (null != lineView) lineView.setVisibility(View.VISIBLE);
                    if (null != textView) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (null != headingView) headingView.setVisibility(View.GONE);
                    if (null != lineView) lineView.setVisibility(View.GONE);
                    if (null != textView) textView.setVisibility(View.GONE);
                }
                
                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if ((null != trackInfoShoutcast) && (trackInfoShoutcast.length() > 0)) {
                    if (null != headingView) headingView.setVisibility(View.VISIBLE);
                    if (null != lineView) lineView.setVisibility(View.VISIBLE);
                    if (null != textView) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (null != headingView) headingView.setVisibility(View.GONE);
                    if (null != lineView) lineView.setVisibility(View.GONE);
                    if (null != textView) textView.setVisibility(View.GONE);
                }
                
                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if ((null != trackInfoDescription) && (trackInfoDescription.length() > 0)) {
                    if (null != headingView) headingView.setVisibility(View.VISIBLE);
                    if (null != lineView) lineView.setVisibility(View.VISIBLE);
                    if (null != textView) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (null != scrollView) {
                            // ScrollRunnable2 is posted to the scroll view, so it runs only after
                            // the view's pending layout.
                            scrollView.post(new ScrollRunnable2(this, scrollView));
                        }
                    }
                }
                else {
                    if (null != headingView) headingView.setVisibility(View.GONE);
                    if (null != lineView) lineView.setVisibility(View.GONE);
                    if (null != textView) textView.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3) {
            // Dialog 3 starts the lookup for pendingTrackItem: live streams fetch stream metadata,
            // and other items read file metadata from an asset or from the item's URI, with
            // results returned through the callbacks.
            if (null != pendingTrackItem) {
                AudioItem selectedItem = pendingTrackItem;
                if (selectedItem.getType().isLiveStream()) {
                    // A stream whose URI equals lastHtml skips the fetch and reports
                    // LoadedTrack.empty() instead.
                    boolean differentWebPage = isDifferentFromLastHtml(selectedItem.getUri());
                    if (differentWebPage) {
                        pendingTrackItem = selectedItem;
                        MetadataCallback2 callback = new MetadataCallback2(this,
                            selectedItem);
                        StreamMetadataTask task = new StreamMetadataTask(callback);
                        trackInfoTask = task;
                        task.execute(selectedItem.getUri());
                    }
                    else {
                        postMetadataUpdate(
                            selectedItem,
                            LoadedTrack.empty());
                    }
                }
                else {
                    pendingTrackItem = selectedItem;
                    FileCallback callback = new FileCallback(this,
                        selectedItem);
                    if (selectedItem.isAsset()) {
                        RemoteTrackInfoTask task = new RemoteTrackInfoTask(
                            callback);
                        trackInfoTask = task;
                        try {
                            String fileName = selectedItem.getUri();
                            // Asset names are prefixed with the playlist folder when one is set;
                            // e.g. folder "a" and file "t.mp3" open "a/t.mp3".
                            String urlBase = playlist != null ? playlist.getFolder() : null;
                            if (null != urlBase && !"".equals(urlBase)) {
                                fileName = urlBase + "/" + fileName;
                            }
                            task.execute(getAssets().openFd(fileName));
                        }
                        catch (IOException e) {
                            // We might get this exception if the file name was invalid:
                            e.printStackTrace();
                            // When the asset cannot be opened, the lookup state is cleared and
                            // ErrorRunnable is posted to the UI thread.
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            // Update the UI on the UI thread:
                            if (null != uiHandler) {
                                uiHandler.post(new ErrorRunnable(this, selectedItem));
                            }
                        }
                    }
                    else {
                        RemoteTrackInfoTask task = new RemoteTrackInfoTask(
                            callback);
                        trackInfoTask = task;
                        task.execute(selectedItem.getUri());
                    }
                }
            }
            else {
                // Update the UI on the UI thread:
                if (null != uiHandler) {
                    // With no pending item, NoTrackRunnable is posted instead.
                    uiHandler.post(new NoTrackRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entries that match the saved shuffle and repeat modes each time the
        // menu is prepared.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (null != item) {
            SubMenu submenu = item.getSubMenu();
            if (null != submenu) {
                PlaylistMode playlistMode = getPlaylistMode();
                item = submenu.findItem((playlistMode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off
                    : R.id.shuffle_mode_on);
                if (null != item) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (null != item) {
            SubMenu submenu = item.getSubMenu();
            if (null != submenu) {
                RepeatMode repeatMode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (repeatMode) {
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
                item = submenu.findItem(id);
                if (null != item) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        
        // For expandable playlists the manager's saved status decides: EXPANDED expands again,
        // SAVED reloads with a 86400000 ms (24 hours) max age, and any other status does nothing.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Audio143091_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, which applies it to the list and then clears the field.
        listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            // The saved state is applied once and dropped, so later resumes keep the user's
            // current scroll.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityLifecycleHelper.onResume(this);
    }

    /**
     * Marks that the activity is being recreated because of a configuration change.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also kept in listState, so a later onResume of this same instance restores it.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // The pending item is saved only while a lookup runs; onCreate uses its presence to turn
        // the 24-hour load into a max age of 0.
        if (null != pendingTrackItem) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (null != trackInfoView) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (null != scrollView) {
                    // The dialog's scroll offset is written only while it is showing and its view
                    // exists.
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
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service and registers the broadcast receivers.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);
        
        MenuHelper.updateActionBar(getSupportActionBar(), themeId);
        playerSource = PodcastPreferences.getPlayerType(this);
        // bindRequested blocks a second bind while the first is still pending; onStop clears it
        // together with serviceBound when it unbinds.
        if (!serviceBound && !bindRequested) {
            // Start the audio service right away to see what is playing at this time:
            bindRequested = true;
            // Binding with BIND_AUTO_CREATE creates the service if needed, so the activity can ask
            // it what is playing without starting playback.
            Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.audio.action.START", null, Audio143091.this,
                AudioService.class);
            intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (null == audioReceiver) {
            // Each receiver is registered only when its field is null, and onStop unregisters and
            // nulls it, so every start registers each receiver once.
            IntentFilter filter = new IntentFilter("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio143091$AudioServiceReceiver(this);
            if (null != audioReceiver) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (null == ringtoneReceiver) {
            IntentFilter filter = new IntentFilter("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio143091$SetRingtoneReceiver(this);
            if (null != ringtoneReceiver) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (null == playlistReceiver) {
            IntentFilter filter = new IntentFilter(
                    "com.CyleRia.AghaniNansyAjram.Audio143091.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143091.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143091.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143091.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143091.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio143091$PlaylistManagerReceiver(this);
            if (null != playlistReceiver) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        
        // If the service has not connected yet, audioService may still be null and the bar is
        // simply disabled.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Expandable playlists are saved on every stop unless the manager is already saving.
        if (playlistExpandable &&
                !Audio143091_PlaylistManager.isSaving(this)) {
            savePlaylistFile();
        }

        if (null != loadTask) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Clearing both flags lets the next onStart bind again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        // bindCacheService bound the cache service and registered its receiver.
        if (cacheReady) {
            // cacheReady is cleared with the unbind, so bindCacheService binds again on the next
            // connection.
            unbindService(cacheConnection);
            cacheReady = false;
        }
        if (null != cacheReceiver) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Stop receiving audio playback status updates:
        if (null != audioReceiver) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        
        // Stop receiving ringtone-set update broadcasts:
        if (null != ringtoneReceiver) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        
        // Stop receiving playlist update broadcasts:
        if (null != playlistReceiver) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        
        // The cached title and seek bar views are dropped, so later calls look them up again.
        trackTitleView = null;
        seekBar = null;
        // Hides the spinner and clears refreshPending, so no stale refresh request survives the
        // stop.
        hideRefreshProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService currentAudioService = audioService;
    }
}
