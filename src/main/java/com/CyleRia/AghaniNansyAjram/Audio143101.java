/*
 * Shows one fixed audio playlist as a list with play, pause, previous, next, shuffle and repeat
 * controls, and drives playback through a bound AudioService. The playlist is either built
 * directly from the Audio143101 resource arrays or, when those arrays are expandable, loaded or
 * expanded by Audio143101_PlaylistManager; Audio143101$PlaylistManagerReceiver turns that
 * manager's broadcasts back into calls here. onStart binds the audio service and registers the
 * service, ringtone and playlist receivers. onStop unbinds and unregisters them and clears the
 * cached seekBar and trackTitle views so they are looked up again. Playback commands reach the
 * service as started intents carrying the track index, and the service's replies arrive as
 * broadcasts handled by Audio143101$AudioServiceReceiver. Shuffle and repeat choices are stored in
 * the shared preferences file com.CyleRia.AghaniNansyAjram.AudioActivity and are read back ahead
 * of the playlist's or the service's own modes.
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

public class Audio143101 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Package-level so the receivers can use it. onStop sets it to null, and refreshSeekBar or the
     * Stopped branch of the service receiver looks it up again.
     */
    SeekBar seekBar;
    TextView currentTime;
    private TextView totalTime;
    private TextView trackTitle;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The last text given to setTrackTitle, kept even when there is no view. It is saved as
     * StatusText and compared against the no_track string by the service receiver.
     */
    String statusText;
    /**
     * -1 means not yet resolved; onCreate fills it from MenuHelper.getThemeId.
     */
    int themeColor = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created once by showToast and then reused, so each new message replaces the text of the same
     * toast.
     */
    private Toast toast = null;
    boolean connectedFlag;
    AudioService audioService;
    private Audio143101$AudioServiceReceiver audioReceiver;
    private Audio143101$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Set when a bind is issued so that onStart does not bind again before the connection answers;
     * onStop clears it after unbinding.
     */
    private boolean bindRequested = false;
    /**
     * onStop unbinds playerConnection only while this is true.
     */
    boolean bound = false;

    /**
     * Each flag gates both adding a context menu entry and acting on it; all start true.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean optionsShareEnabled = true;
    /**
     * Whether the playlist comes from Audio143101_PlaylistManager rather than straight from the
     * resource arrays. It decides saving on stop, reloading on restart and whether the refresh
     * action exists. It is kept across re-creation as PlaylistIsExpandable.
     */
    private boolean expandable;
    /**
     * The screen's own playlist. isSamePlaylist against the service's playlist decides whether the
     * controls drive playback or only move within this list.
     */
    Playlist playlist;
    PendingTask pendingTask;

    /**
     * Creates the PlaylistAdapter on the first call and later only swaps in the current playlist,
     * then restores the scroll position saved by savePlayerState. A null list view makes the whole
     * call a no-op.
     */
    void updateListAdapter(ListView l) {
        if (l != null) {
            if (getListAdapter() == null) {
                int playlistLayout;
                playlistLayout = R.layout.audio_list_row_audio143101;

                setListAdapter(new PlaylistAdapter(this, playlist, playlistLayout));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            // The defaults 0 and 0 put the first row at the top when nothing has been saved yet.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Needs both a playlist and a service. The call from onCreate runs before onStart
            // requests the bind, so firstLaunch stays set until restoreSavedState calls this again
            // after connecting.
            if (firstLaunch && playlist != null && audioService != null) {
                boolean differentPlaylist = !playlist.isSamePlaylist(
                        audioService.getPlaylist());
                // Example: an idle service, or one active on another playlist, starts track 0 of
                // this one; a service already on this playlist is left alone. Either way
                // firstLaunch is then cleared so the check happens once.
                if (audioService.isIdle() ||
                        (audioService.isActive() && differentPlaylist)) {
                    playIndex(0);
                }
                firstLaunch = false;
            }
        }
    }

    /**
     * Returned by refreshServiceState and getPlaybackMode; nothing in this class changes it.
     */
    private static boolean enabled = true;
    /**
     * Hands a playlist to the service while keeping the service's place in it. When the service's
     * playlist is the same playlist as the given one but not equal to the activity's, the given
     * playlist's current index is moved to the track the service is on. When it is a different
     * playlist, the method returns and the service keeps its own. Without a service or a playlist
     * it does nothing.
     */
    static void applyPlaylist(Audio143101 o, Playlist playlist) {
        if (o.audioService != null && playlist != null) {
            Playlist servicePlaylist = o.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                if (!servicePlaylist.isEqualTo(o.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(playlist))
                        return;
                    // The service playlist's own index is trusted only while it still points at
                    // the service's current item. Otherwise that item is looked up in the new
                    // playlist, first as an item and then by URI, giving -1 when the service has
                    // no current item.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(
                            servicePlaylist.getItem(index), o.audioService.getCurrentItem())) {
                        AudioItem item = o.audioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1)
                                index = playlist.indexOfUri(item.getUri());
                        }
                        else
                            index = -1;
                    }
                    // An index of -1, or one outside the new playlist, leaves the playlist's
                    // current index as it was.
                    if (playlist.isValidIndex(index))
                        playlist.setCurrentIndex(index);
                }
                // Copies the service's player state so the list rows show it.
                playlist.setPlayerState(o.audioService.getState());
            }
            // When the service held no playlist, it simply adopts this one.
            o.audioService.setPlaylist(playlist);
            o.audioService.notifyPlaylistChanged();
        }
    }

    private static HomeUpHelper homeUpHelper = new HomeUpHelper();

    /**
     * Started on a Paused broadcast or by resumePlayback; stopped on Preparing, Playing and
     * Stopped broadcasts.
     */
    LoadingIndicator loadingIndicator = new LoadingIndicator(new BlinkRunnable2(this));
    boolean blinkShowNext;

    /**
     * Scroll offset of the track info dialog's scroll view, saved as TrackInfoScrollY and reset to
     * 0 by refreshInfoViews.
     */
    int infoScrollY;
    /**
     * The running info lookup. It is cleared when its result is posted and cancelled in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * The item whose info is being fetched. It is saved as GettingTrackInfo so a pending lookup
     * survives re-creation, and onPrepareDialog reads it for dialog 3.
     */
    AudioItem trackInfoItem;

    private View trackInfoView;
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * isDifferentHtml compares live stream URIs with this value: an equal URI gets empty metadata
     * instead of a new lookup. It is saved as LastBad7Html.
     */
    volatile String lastBadHtml;

    /**
     * Dialog 2 is filled in onPrepareDialog only while this is true.
     */
    boolean showingTrackInfo;
    /**
     * The refresh menu item. It is null before the options menu exists or when the refresh action
     * has been removed.
     */
    private MenuItem refreshItem;
    /**
     * A spinner requested before refreshItem existed; onCreateOptionsMenu applies it.
     */
    private boolean showRefreshProgress;
    /**
     * Keeps the refresh item in the options menu; it is set for expandable playlists.
     */
    private boolean needRefreshAction;

    private ServiceConnection playerConnection = new PlayerServiceConnection3(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection4(this);
    /**
     * onStop unbinds cacheConnection only while this is true.
     */
    boolean cacheServiceBound;
    private Audio143101$AudioCacheServiceReceiver cacheReceiver;
    /**
     * Added to list positions to get playlist indices in the click and context menu handlers, and
     * subtracted in goto_current_track.
     */
    private int offset;
    AudioCacheService audioCacheService;
    boolean loadingTrackInfo = false;
    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int rotation = -1;
    /**
     * True only for a start without saved state. It stays true until the first auto-play check in
     * updateListAdapter, or restoreSavedPosition, clears it.
     */
    boolean firstLaunch;

    /**
     * At most one task exists: updateControls cancels the old one before starting another, and
     * onStop cancels it.
     */
    private CacheSyncTask2 cacheSyncTask;

    // Fills the track info fields from the item and, for streams, from the server metadata
    void setTrackInfo(AudioItem item, LoadedTrack metadata) {
        // Metadata counts only when it is non-null and not the same object as LoadedTrack.empty().
        // A non-empty stream title is appended after a blank line; for example, title T with
        // stream title S gives T, newline, newline, S. infoShoutcast gets five lines: online when
        // the status is nonzero and offline otherwise, then current and unique listeners, peak,
        // maximum and bitrate.
        if (metadata != null && metadata != LoadedTrack.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getStreamTitle().length() > 0)
                infoTitle = item.getTitle() + newline + newline + metadata.getStreamTitle();
            else
                infoTitle = item.getTitle();
            infoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate()))).toString();
        }
        else {
            infoTitle = item.getTitle();
            infoShoutcast = "";
        }
        // Artist, album and year are blanked on every path here, so dialog 2 hides their sections
        // after this call.
        infoArtist = "";
        infoAlbum = "";
        infoYear = "";
        infoDescription = item.getDescription();
    }

    // True when the cache service holds a downloaded file for the uri
    boolean isCached(String uri) {
        // The order of the checks keeps getFilePath from being called without a service or with a
        // null or empty URI.
        return audioCacheService != null && uri != null && uri.length() > 0 &&
                new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Clears the task and the item first, which marks the lookup done so onSaveInstanceState stops
     * saving it. It then posts the result to the main thread through handler.
     */
    void postTrackInfo(final AudioItem item, final LoadedTrack track) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null)
            handler.post(new TrackInfoLoadedRunnable(this, item, track));
    }

    /**
     * True for a non-null URI that differs from lastBadHtml. While lastBadHtml is null, every
     * non-null URI counts as different.
     */
    boolean isDifferentHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Starts the track at index through the service. It marks the index current in the playlist,
     * gives the service this playlist with resume turned off, and sends a play intent with
     * TRACK_INDEX. A list adapter must be set, since getItem is called on it unchecked. With a
     * null item or no service, nothing is sent.
     */
    private void playIndex(int index) {
        if (playlist != null)
            playlist.setCurrentIndex(index);
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setResumeEnabled(false);
            Intent i = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            i.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", index);
            startService(i);
            // Dropping the cached title view makes refreshSeekBar write the service's now-playing
            // text; setTrackTitle then looks the view up again.
            trackTitle = null;
            if (!bound) {
                bindRequested = true;
                // Flag 1 is the value of Context.BIND_AUTO_CREATE. The seek bar is refreshed here
                // only when the service is already bound.
                bindService(i, playerConnection, 1);
            }
            else
                refreshSeekBar();
        }
    }

    /**
     * A null or empty message shows nothing.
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
     * Returns the label for a RingtoneManager type, used in error toasts; any other type throws
     * IllegalArgumentException.
     */
    private String getTypeName(int type) {
        String result;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(
                        R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return result;
    }

    /**
     * Checks in turn that external storage is mounted, a playlist exists, the index is valid and
     * the item is not a live stream. For the ringtone type it also checks that the device has a
     * phone. Each failure shows a long toast. On success, SetRingtoneService receives the item,
     * the playlist folder and the type.
     */
    private void setRingtone(int i, int type) {
        String s = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(s)) {
            AudioItem item = null;
            if (playlist != null) {
                // An invalid index leaves item null and leads to the could-not-get-item toast.
                if (playlist.isValidIndex(i))
                    item = playlist.getItem(i);
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        String name = getTypeName(type);
                        String error = getString(
                                R.string.unable_to_set_live_stream,
                                name);
                        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                    }
                    else if (!hasPhone() &&
                            type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else {
            String name = getTypeName(type);
            String error = getString(
                    R.string.unable_to_set_no_external_storage,
                    name);
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    private Audio143101$PlaylistManagerReceiver playlistReceiver;

    /**
     * Asks the playlist manager to load Audio143101_playlist.json, passing maxAgeMillis through as
     * MAX_AGE_MILLISECS. Callers pass 0 or 86400000, which is 24 × 60 × 60 × 1000 ms, one day. The
     * answer reaches the playlist receiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void startPlaylistLoad(long maxAgeMillis) {
        Intent i = new Intent("com.CyleRia.AghaniNansyAjram.Audio143101.PlaylistManager.action.LOAD",
                null, this, Audio143101_PlaylistManager.class);
        i.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143101_playlist.json");
        i.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(i);
    }

    /**
     * Finds the view on first use; a layout without it makes this a no-op.
     */
    private void setTotalTime(String time) {
        if (totalTime == null)
            totalTime = (TextView)findViewById(R.id.time_total);
        if (totalTime != null)
            totalTime.setText(time);
    }

    /**
     * Package-level for the service receiver; it looks the view up lazily, as setTotalTime does.
     */
    final void setCurrentTime(String time) {
        if (currentTime == null)
            currentTime = (TextView)findViewById(R.id.time_current);
        if (currentTime != null)
            currentTime.setText(time);
    }

    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.CyleRia.AghaniNansyAjram.Audio143101.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio143101_PlaylistManager.class);
        // The name equals the one onCreate builds, because "Audio143101/playlist" + '_' + 606234 +
        // '_' + 499528 + '_' + 143101 concatenates as strings into
        // "Audio143101/playlist_606234_499528_143101". This playlist is built without setTracks
        // and published through setCurrentPlaylist. The intent gives the manager the four resource
        // arrays to fill it from and asks it to save the result.
        Playlist playlist = new PlaylistBuilder(this)
                .setName("Audio143101/playlist_606234_499528_143101")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setActivityName(getClass().getName())
                .build();

        if (playlist != null) {
            Audio143101_PlaylistManager.setCurrentPlaylist(playlist);

            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio143101_track_files);
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio143101_track_titles);
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio143101_track_descriptions);
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio143101_track_types);
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME",
                    "Audio143101_playlist.json");
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            // The playlist receiver hides this spinner on PLAYLIST_EXPANDED or on an
            // ERROR_EXPANDING error.
            showRefreshProgress();
        }
        else {
            // If build() returns null, the list is refreshed with the existing playlist instead.
            Toast.makeText(this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    final void setTrackTitle(String text) {
        // Stored before the view lookup so statusText is kept even when the view is missing.
        statusText = text;
        if (trackTitle == null)
            trackTitle = (TextView)findViewById(R.id.track_title);
        if (trackTitle != null)
            trackTitle.setText(text);
    }

    // Indicators
    final RepeatMode getRepeatMode() {
        // The stored REPEAT_MODE wins, defaulting to OFF, and valueOf throws on an unknown stored
        // name. Because valueOf either returns a constant or throws, the fallback below runs only
        // when prefs is null.
        RepeatMode repeatMode = null;

        SharedPreferences prefs = getSharedPreferences(
                "com.CyleRia.AghaniNansyAjram.AudioActivity", Context.MODE_PRIVATE);

        if (prefs != null)
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                    RepeatMode.OFF.name()));

        if (repeatMode == null) {
            if (playlist != null)
                repeatMode = playlist.getRepeatMode();
            else if (audioService != null)
                repeatMode = audioService.getRepeatMode();
            else
                repeatMode = RepeatMode.OFF;
        }
        return repeatMode;
    }

    final PlaylistMode getPlaylistMode() {
        // Same lookup as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default.
        PlaylistMode playlistMode = null;

        SharedPreferences prefs = getSharedPreferences(
                "com.CyleRia.AghaniNansyAjram.AudioActivity", Context.MODE_PRIVATE);

        if (prefs != null)
            playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE",
                    PlaylistMode.SEQUENTIAL.name()));

        if (playlistMode == null) {
            if (playlist != null)
                playlistMode = playlist.getPlaylistMode();
            else if (audioService != null)
                playlistMode = audioService.getPlaylistMode();
            else
                playlistMode = PlaylistMode.SEQUENTIAL;
        }
        return playlistMode;
    }

    void updatePlayPause(boolean playing) {
        // The pause button shows only when playing and this screen's playlist is the service's;
        // otherwise the play button shows. Exactly one of the two is visible when both exist.
        boolean playingPlaylist = playing && isPlayingPlaylist();

        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            if (playingPlaylist)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            if (playingPlaylist)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    void updateShuffleIndicator(PlaylistMode playlistMode) {
        // SHUFFLE shows the on icon; every other mode shows the off icon.
        ImageView shuffleIndicator = (ImageView)findViewById(
                R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (playlistMode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to both the activity's and the service's playlist, stores it as
     * PLAYLIST_MODE and shows message if it is non-empty. Passing null as message, as the options
     * menu does, changes the mode silently.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE)
                playlist.shuffle();
        }

        Playlist servicePlaylist = (audioService != null ?
                audioService.getPlaylist() : null);

        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
            // The service playlist is reshuffled only when there is no activity playlist or its
            // order differs from the activity's freshly shuffled one, so two playlists already in
            // the same order stay in step.
            if (playlistMode == PlaylistMode.SHUFFLE && (playlist == null ||
                    !servicePlaylist.hasSameOrder(playlist)))
                servicePlaylist.shuffle();
        }

        updateShuffleIndicator(playlistMode);

        SharedPreferences prefs = getSharedPreferences(
                "com.CyleRia.AghaniNansyAjram.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                // commit writes synchronously, so getPlaylistMode sees the new value at once.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    void updateRepeatIndicator(RepeatMode repeatMode) {
        // OFF, ONE_TRACK and ALL_TRACKS each have an icon; anything else shows the off icon.
        ImageView repeatIndicator = (ImageView)findViewById(
                R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the mode on the service and on the activity's playlist, updates the icon, stores
     * REPEAT_MODE and shows message if it is non-empty.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.setRepeatMode(repeatMode);
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getSharedPreferences(
                "com.CyleRia.AghaniNansyAjram.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Saves the list scroll to the activity's private preferences for updateListAdapter to
     * restore, plus the playlist's state and current index. Example: with the third row at the top
     * scrolled 20 px up, it stores listIndex 2 and listTop -20.
     */
    private void savePlayerState() {

        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // An empty list has no child view, which gives top 0.
        int top = (view == null ? 0 : view.getTop());

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (prefs != null) {

            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {

                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    final boolean isPlayingPlaylist() {
        // Most controls and the service receiver are gated on this check; it also ensures
        // audioService is non-null.
        return (audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    private boolean hasPhone() {
        boolean hasPhone;
        TelephonyManager telephonyManager =
                (TelephonyManager)getSystemService(
                        Context.TELEPHONY_SERVICE);
        // Without a telephony manager, the device is treated as having a phone.
        if (telephonyManager != null)
            hasPhone = (telephonyManager.getPhoneType() !=
                    TelephonyManager.PHONE_TYPE_NONE);
        else
            hasPhone = true;
        return hasPhone;
    }

    private Intent createShareIntent() {
        // Builds the share text in order of preference. With a prepared track it uses listening_to
        // with the now-playing title, unless that is the no_track string, then the item's URI when
        // it may be shared. Otherwise it describes the playlist's current item. When the text is
        // still empty, it uses listening_to with the app title.
        String text = "";

        if (audioService != null && audioService.isPrepared()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 &&
                    !title.equals(getString(R.string.no_track)))
                text = getString(R.string.listening_to, title);

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (text.length() > 0)
                    text += " ";
                text += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
            text = describeItem(playlist.getCurrentItem());

        if (text.length() == 0)
            text = getString(R.string.listening_to,
                    MenuHelper.getAppTitle(this, themeColor));

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);

        return share;
    }

    /**
     * Formats an item as its title, then album, artist and year in parentheses with each present
     * part after a comma, then the URI when it may be shared, all wrapped in listening_to.
     * Example: title T, no album, artist A and year Y give "T (A, Y)". Without a title, only the
     * URI is used.
     */
    private String describeItem(AudioItem item) {
        String result;

        String trackTitle;
        boolean haveTrackTitle = false;

        if (item != null) {
            trackTitle = item.getTitle();
            haveTrackTitle = (trackTitle != null && trackTitle.length() > 0);
        }
        else
            trackTitle = "";

        if (haveTrackTitle) {
            result = trackTitle;

            String album = item.getAlbum();
            boolean haveAlbum = (album != null && album.length() > 0);

            String artist = item.getArtist();
            boolean haveArtist = (artist != null && artist.length() > 0);

            String year = item.getYear();
            boolean haveYear = (year != null && year.length() > 0);

            if (haveAlbum || haveArtist || haveYear) {
                result += " (";
                if (haveAlbum) {
                    result += album;
                    if (haveArtist)
                        result += ", " + artist;
                    if (haveYear)
                        result += ", " + year;
                }
                else if (haveArtist) {
                    result += artist;
                    if (haveYear)
                        result += ", " + year;
                }
                else if (haveYear)
                    result += year;
                result += ")";
            }

            if (item.shouldShareUri())
                result += " " + item.getUri();
        }
        else if (item != null) {
            String url = item.getUri();
            if (url != null && url.length() > 0)
                result = item.getUri();
            else
                result = "";
        }
        else
            result = "";

        return getString(R.string.listening_to, result);
    }

    /**
     * With the refresh item present, its action view becomes an indeterminate progress bar;
     * otherwise the request is remembered for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(
                    R.layout.actionbar_indeterminate_progress);
            showRefreshProgress = false;
        }
        else
            showRefreshProgress = true;
    }

    /**
     * Also drops any remembered spinner request.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null)
            refreshItem.setActionView(null);
        showRefreshProgress = false;
    }

    /**
     * Looks the seek bar up every time because onStop clears it. The bar is enabled only while the
     * service plays this screen's playlist.
     */
    final void refreshSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                // With a prepared track, the bar's maximum is the duration and its progress the
                // position, and -1 from the service shows 0:00. While the track plays,
                // progressUpdater is posted once after 1000 ms.
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());

                    // A null trackTitle, as after playIndex or onStop, makes the title follow the
                    // service's now-playing text.
                    if (trackTitle == null)
                        setTrackTitle(audioService.getNowPlayingText());

                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1)
                        setTotalTime(TimeFormatter.format(duration));
                    else
                        setTotalTime("0:00");

                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000);
                }
                else
                    seekBar.setProgress(0);
                // A new listener is attached on each call.
                seekBar.setOnSeekBarChangeListener(
                        new ProgressSeekBarListener(this));
                updatePlayPause(audioService.isPlaying());
            }
            else
                seekBar.setEnabled(false);
        }
    }

    /**
     * The intent carries only the filename, so the playlist to save is handed over through
     * setCurrentPlaylist before the service starts.
     */
    final void savePlaylistFile() {
        Intent i = new Intent("com.CyleRia.AghaniNansyAjram.Audio143101.PlaylistManager.action.SAVE",
                null, this, Audio143101_PlaylistManager.class);
        i.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143101_playlist.json");
        Audio143101_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    /**
     * Created with the activity, so runnables posted to it run on the main thread.
     */
    private final Handler handler = new Handler();

    /**
     * Posted by refreshSeekBar while a track plays.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable3(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();

            // Play hands this playlist to the service and starts the current index, or 0 without a
            // playlist, with player type 0.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();

                    Intent startIntent = new Intent(
                            audioService.getPlayAction(), null,
                            this, audioService.getClass());

                    startIntent.putExtra(
                            "com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);

                    startIntent.putExtra(
                            "com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE",
                            0);

                    startService(startIntent);
                }
            }
            else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent startIntent = new Intent(
                            audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(startIntent);
                }
            }
            else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent startIntent = new Intent(
                            audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(startIntent);
                }
            }
            else if (viewId == R.id.prev) {
                // Previous and next go to the service only when it plays this playlist. Otherwise
                // they only move the local current index and redraw the list, without starting
                // playback.
                if (isPlayingPlaylist()) {
                    Intent startIntent = new Intent(
                            audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(startIntent);
                }
                else if (playlist != null) {
                    playlist.previous();

                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent startIntent = new Intent(
                            audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(startIntent);
                }
                else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);

                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (viewId == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, based on the stored mode.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
            }
            else if (viewId == R.id.indicator_repeat_box) {
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
                RepeatMode repeatMode = getRepeatMode();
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

    /**
     * Handles the entries onCreateContextMenu adds. Their item id is the row's list position, so
     * adding offset gives the playlist index, and the group id picks the action. An id of -1 and
     * unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;

        int index = item.getItemId();

        if (index != -1) {
            index += offset;

            switch (item.getGroupId()) {
                case 1:
                    // Groups 1 to 3 set the item as the ringtone, notification sound or alarm
                    // sound.
                    if (ringtoneEnabled)
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    if (notificationEnabled)
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    if (alarmEnabled)
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;
                case 4:
                    // Group 4 shares a description of the clicked item, falling back to the app
                    // title.
                    if (shareEnabled) {
                        Intent send = null;

                        if (playlist != null) {
                            AudioItem clickedItem = playlist.getItem(index);

                            if (clickedItem != null) {
                                String text = describeItem(clickedItem);

                                if (text.length() == 0)
                                    text = getString(R.string.listening_to,
                                    MenuHelper.getAppTitle(this, themeColor));

                                send = new Intent(Intent.ACTION_SEND);
                                send.setType("text/plain");
                                send.putExtra(Intent.EXTRA_TEXT, text);
                            }
                            else
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                        }
                        else
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

                        if (send != null)
                            startActivity(send);
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem clickedItem = playlist.getItem(index);
                        if (clickedItem != null) {
                            clickedItem.getType().isLiveStream();
                            // Dialog 3 reads trackInfoItem in onPrepareDialog and starts the
                            // lookup.
                            trackInfoItem = clickedItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem clickedItem = playlist.getItem(index);
                        // Groups 11 and 12 download a cacheable, non-live item, with autoplay on
                        // and off respectively. Without a bound cache service, the same request
                        // goes out as a DOWNLOAD intent.
                        if (clickedItem != null && clickedItem.isCacheable() &&
                                !clickedItem.getType().isLiveStream()) {
                            if (audioCacheService != null)
                                audioCacheService.download(clickedItem.getUri(),
                                        false, true);
                            else {
                                Intent i = new Intent(
                                    "com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                i.putExtra(
                                    "com.CyleRia.AghaniNansyAjram.extra.FROM_URI",
                                    clickedItem.getUri());
                                i.putExtra(
                                    "com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", true);
                                startService(i);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem clickedItem = playlist.getItem(index);
                        if (clickedItem != null  && clickedItem.isCacheable() &&
                                !clickedItem.getType().isLiveStream()) {
                            if (audioCacheService != null)
                                audioCacheService.download(clickedItem.getUri(),
                                        false, false);
                            else {
                                Intent i = new Intent(
                                    "com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                i.putExtra(
                                    "com.CyleRia.AghaniNansyAjram.extra.FROM_URI",
                                    clickedItem.getUri());
                                i.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", false);
                                startService(i);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancel needs the bound cache service; without it nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem clickedItem = playlist.getItem(index);
                        if (clickedItem != null)
                            audioCacheService.cancelDownload(clickedItem.getUri());
                    }
                    break;
                case 14:
                    // Groups 14 and 15 both play the clicked row.
                    playIndex(index);
                    break;
                case 15:
                    playIndex(index);
                    break;
                case 16:
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only when the clicked row is the current track of the
                        // playlist the service plays.
                        boolean playPause =
                                playlist.isSamePlaylist(
                                    audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index);
                        if (playPause) {
                            audioService.notifyPlaylistChanged();
                            audioService.setResumeEnabled(false);
                            Intent startIntent = new Intent(
                                    audioService.getPauseAction(),
                                null, this, audioService.getClass());
                            startService(startIntent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean playPause =
                                playlist.isSamePlaylist(
                                    audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index);
                        if (playPause) {
                            audioService.notifyPlaylistChanged();
                            audioService.setResumeEnabled(false);
                            Intent startIntent = new Intent(
                                    audioService.getStopAction(),
                                null, this, audioService.getClass());
                            startService(startIntent);
                        }
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed = false;

                        // Rewind: for the current track, the service seeks to 0 and the cached
                        // progress is reset. For other rows only the cached progress is reset,
                        // which needs the cache service. The list is redrawn when anything
                        // changed.
                        boolean playPause =
                                playlist.isSamePlaylist(
                                    audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index);
                        if (playPause) {
                            audioService.notifyPlaylistChanged();
                            audioService.setResumeEnabled(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null)
                                audioCacheService.setProgress(
                                        playlist.getUri(index), 0);
                            changed = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                    playlist.getUri(index), 0);
                            changed = true;
                        }

                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem clickedItem = playlist.getItem(index);
                        if (clickedItem != null) {
                            // Group 19 deletes the cached file, either directly or through a
                            // DELETE intent when the cache service is not bound.
                            if (audioCacheService != null)
                                audioCacheService.deleteCachedFile(
                                        clickedItem.getUri());
                            else {
                                Intent i = new Intent(
                                    "com.CyleRia.AghaniNansyAjram.AudioCache.action.DELETE",
                                    null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                i.putExtra(
                                    "com.CyleRia.AghaniNansyAjram.extra.FROM_URI",
                                    clickedItem.getUri());
                                startService(i);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        else
            handled = super.onContextItemSelected(item);

        return handled;
    }

    /**
     * Inflates the controls, wires listeners and the theme, and restores saved dialog and title
     * state, then obtains the playlist. A non-expandable playlist is built straight from the
     * resource arrays. An expandable one is requested from the playlist manager, unless the
     * manager is already loading or expanding, in which case its broadcast delivers the playlist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated view keeps the id from its own layout.
            musicControls.setInflatedId(-1);
            View view = musicControls.inflate();
            if (view != null) {
                TextView trackTitle = (TextView)view.findViewById(
                        R.id.track_title);
                if (trackTitle != null) {
                    // A failed parse keeps the layout's title colour.
                    try {
                        trackTitle.setTextColor(
                                ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ignored) {
                    }
                }
            }
            else
                musicControls.setVisibility(View.GONE);
        }

        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null)
            button.setOnClickListener(this);
        button = (ImageButton)findViewById(R.id.next);
        if (button != null)
            button.setOnClickListener(this);

        View indicatorBox = findViewById(R.id.indicator_shuffle_box);
        if (indicatorBox != null)
            indicatorBox.setOnClickListener(this);
        indicatorBox = findViewById(R.id.indicator_repeat_box);
        if (indicatorBox != null)
            indicatorBox.setOnClickListener(this);

        if (themeColor == -1)
            themeColor = MenuHelper.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar, false,
                    homeUpHelper.shouldUseHomeAsUp(this, "list"));
            MenuHelper.applyTheme(this, actionBar, themeColor);
        }

        ListView listView = getListView();

        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
            ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio143101_background_image);

        boolean hasTrackInfo = false;
        boolean showTrackInfo = false;

        // Restores the track info dialog fields, the title and the refresh flags that
        // onSaveInstanceState saved under the same keys.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastBadHtml;

            trackInfoItem = savedInstanceState.getParcelable(
                    "GettingTrackInfo");
            hasTrackInfo = (trackInfoItem != null);

            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString(
                    "TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString(
                    "TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null)
                setTrackTitle(statusText);

            showRefreshProgress = savedInstanceState.getBoolean(
                    "StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean(
                    "NeedRefreshAction");
            expandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // True only when the activity starts without saved state.
        firstLaunch = (savedInstanceState == null);
        if (!Audio143101_PlaylistManager.isLoadingOrExpanding(this)) {
            expandable = Playlist.isExpandable(this,
                    R.array.Audio143101_track_types,
                    R.array.Audio143101_track_files);
            if (expandable) {
                needRefreshAction = true;
                // When no info dialog or lookup is being restored, a stored playlist up to
                // 86400000 ms (one day) old is accepted; otherwise the maximum age is 0.
                if (!showingTrackInfo && !hasTrackInfo)
                    showTrackInfo = true;
                startPlaylistLoad(showTrackInfo ? 86400000 : 0);
            }
            else {
                // load audio playlist

                playlist =
                    new PlaylistBuilder(this)
                        .setName(
                            "Audio143101/playlist" + '_' +
                            606234 + '_' + 499528 + '_' + 143101)
                        .setTracks(this,
                            R.array.Audio143101_track_files,
                            R.array.Audio143101_track_titles,
                            R.array.Audio143101_track_descriptions,
                            R.array.Audio143101_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setActivityName(getClass().getName())
                        .build();

                // With a playlist built synchronously, the list fills at once; starting the first
                // track waits for the service, as updateListAdapter requires.
                updateListAdapter(listView);
            }
        }
        else {
            // A load is already running. A fresh start works out expandable again, while a
            // re-created activity keeps the saved value, and the spinner is shown only while the
            // manager is expanding.
            if (savedInstanceState == null) {
                expandable = Playlist.isExpandable(this,
                        R.array.Audio143101_track_types,
                        R.array.Audio143101_track_files);
                needRefreshAction = expandable;
            }
            if (Audio143101_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }

        // Hardware volume keys adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this,
                (LinearLayout)findViewById(R.id.contentLayout));

        ThemeHelper.apply(this);

        Display display = ((WindowManager)getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            rotation = display.getRotation();
    }

    /**
     * Builds the menu for a long-pressed row. Each entry's id is the row position and its group id
     * names the action for onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int item = info.position + offset;

        // An invalid index leaves the menu without any entries from this class.
        if (playlist != null && playlist.isValidIndex(item)) {
            AudioItem audioItem = playlist.getItem(item);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());

                menu.add(6, info.position, 0,
                    R.string.audio_context_menu_track_info);
            }
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            // The ringtone entry is offered only on devices with a phone.
            if (ringtoneEnabled && hasPhone())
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
            if (audioItem != null && audioItem.isCacheable() &&
                    !audioItem.getType().isLiveStream()) {
                menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
            }
        }
    }

    /**
     * Dialog 0 is About. Dialog 2 is the track info view, kept in trackInfoView for
     * onPrepareDialog and onSaveInstanceState. Dialog 3 is the indeterminate progress shown while
     * info loads.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialogBuilder.createAboutDialog(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info,
                        null);
                dialog = new AlertDialog.Builder(this).setTitle(
                    R.string.track_info_dialog_title).setView(
                            trackInfoView).setPositiveButton((
                        android.R.string.ok),
                        new DialogOkClickListenerAlt(this)).setOnCancelListener(
                        new DialogCancelDismissListenerAlt(this)).create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(
                        R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                        new DialogCancelTaskListenerAlt(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider gets an intent built now, so its text reflects the track at menu
     * creation. The refresh item stays only when needRefreshAction is set, and a spinner requested
     * earlier is applied to it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (optionsShareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider)shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else
            menu.removeItem(R.id.share);

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (showRefreshProgress)
                showRefreshProgress();
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info lookup and drops the service reference and the background image's
     * drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService tempPlayerService = audioService;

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
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A negative index after adding offset is ignored.
        int newPosition = position + offset;
        if (newPosition >= 0)
            playIndex(newPosition);
        super.onListItemClick(l, v, position, id);
    }

    /**
     * handled false passes the item on to MenuHelper and then to the superclass. The shuffle
     * entries set it false after changing the mode, and the repeat entries set it false when there
     * is no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent startIntent = new Intent(
                            audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(startIntent);
                }
                break;
            case R.id.refresh:
                // The scroll position is saved before the expansion rebuilds the list.
                savePlayerState();
                expandPlaylist();
                break;
            case R.id.share:
                startActivity(createShareIntent());
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null)
                    setRepeatMode(RepeatMode.OFF, null);
                else
                    handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                else
                    handled = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                else
                    handled = false;
                break;
            case R.id.goto_current_track:
                AudioService currentService = audioService;
                // isPlayingPlaylist ensures the service is non-null. The row shown is the
                // service's current index minus offset.
                if (isPlayingPlaylist() && currentService.isActive()) {
                    getListView().setSelection(currentService.getPlaylist().getCurrentIndex() - offset);
                } else {
                    Toast.makeText(this, R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled || MenuHelper.handleOptionsItem(this, item) ||
                super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Saves the list scroll and player state each time the activity leaves the foreground.
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        savePlayerState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For dialog 2, fills the view from the info fields, hiding each section's heading, line
        // and text when its field is empty. For dialog 3, starts the lookup for trackInfoItem.
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView infoTextView = (TextView)trackInfoView.findViewById(
                            R.id.title_text);

                    if (infoTextView != null) {
                        // An empty title shows track_has_no_title instead.
                        if (infoTitle != null && infoTitle.length() > 0)
                            infoTextView.setText(infoTitle);
                        else
                            infoTextView.setText(
                                    getString(R.string.track_has_no_title));
                    }

                    View headingDivider = trackInfoView.findViewById(
                            R.id.artist_heading);
                    View lineDivider = trackInfoView.findViewById(
                            R.id.artist_line);
                    infoTextView = (TextView)trackInfoView.findViewById(
                            R.id.artist_text);
                    if (infoArtist != null && infoArtist.length() > 0) {
                        if (headingDivider != null)
                            headingDivider.setVisibility(View.VISIBLE);
                        if (lineDivider != null)
                            lineDivider.setVisibility(View.VISIBLE);
                        if (infoTextView != null) {
                            infoTextView.setText(infoArtist);
                            infoTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (headingDivider != null)
                            headingDivider.setVisibility(View.GONE);
                        if (lineDivider != null)
                            lineDivider.setVisibility(View.GONE);
                        if (infoTextView != null)
                            infoTextView.setVisibility(View.GONE);
                    }

                    headingDivider = trackInfoView.findViewById(
                            R.id.album_heading);
                    lineDivider = trackInfoView.findViewById(R.id.album_line);
                    infoTextView = (TextView)trackInfoView.findViewById(
                            R.id.album_text);
                    if (infoAlbum != null && infoAlbum.length() > 0) {
                        if (headingDivider != null)
                            headingDivider.setVisibility(View.VISIBLE);
                        if (lineDivider != null)
                            lineDivider.setVisibility(View.VISIBLE);
                        if (infoTextView != null) {
                            infoTextView.setText(infoAlbum);
                            infoTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (headingDivider != null)
                            headingDivider.setVisibility(View.GONE);
                        if (lineDivider != null)
                            lineDivider.setVisibility(View.GONE);
                        if (infoTextView != null)
                            infoTextView.setVisibility(View.GONE);
                    }

                    headingDivider = trackInfoView.findViewById(
                            R.id.year_heading);
                    lineDivider = trackInfoView.findViewById(R.id.year_line);
                    infoTextView = (TextView)trackInfoView.findViewById(
                            R.id.year_text);
                    if (infoYear != null && infoYear.length() > 0) {
                        if (headingDivider != null)
                            headingDivider.setVisibility(View.VISIBLE);
                        if (lineDivider != null)
                            lineDivider.setVisibility(View.VISIBLE);
                        if (infoTextView != null) {
                            infoTextView.setText(infoYear);
                            infoTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (headingDivider != null)
                            headingDivider.setVisibility(View.GONE);
                        if (lineDivider != null)
                            lineDivider.setVisibility(View.GONE);
                        if (infoTextView != null)
                            infoTextView.setVisibility(View.GONE);
                    }

                    headingDivider = trackInfoView.findViewById(
                            R.id.shoutcast_heading);
                    lineDivider = trackInfoView.findViewById(
                            R.id.shoutcast_line);
                    infoTextView = (TextView)trackInfoView.findViewById(
                            R.id.shoutcast_text);
                    if (infoShoutcast != null &&
                            infoShoutcast.length() > 0) {
                        if (headingDivider != null)
                            headingDivider.setVisibility(View.VISIBLE);
                        if (lineDivider != null)
                            lineDivider.setVisibility(View.VISIBLE);
                        if (infoTextView != null) {
                            infoTextView.setText(infoShoutcast);
                            infoTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (headingDivider != null)
                            headingDivider.setVisibility(View.GONE);
                        if (lineDivider != null)
                            lineDivider.setVisibility(View.GONE);
                        if (infoTextView != null)
                            infoTextView.setVisibility(View.GONE);
                    }

                    headingDivider = trackInfoView.findViewById(
                            R.id.description_heading);
                    lineDivider = trackInfoView.findViewById(
                            R.id.description_line);
                    infoTextView = (TextView)trackInfoView.findViewById(
                            R.id.description_text);
                    if (infoDescription != null &&
                            infoDescription.length() > 0) {
                        if (headingDivider != null)
                            headingDivider.setVisibility(View.VISIBLE);
                        if (lineDivider != null)
                            lineDivider.setVisibility(View.VISIBLE);
                        if (infoTextView != null) {
                            infoTextView.setText(infoDescription);
                            infoTextView.setVisibility(View.VISIBLE);

                            // The saved scroll offset is applied by a runnable posted to the
                            // scroll view.
                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(
                                    R.id.scrollview);
                            if (scrollView != null)
                                scrollView.post(new ScrollToPositionRunnableAlt(this,
                                        scrollView));
                        }
                    }
                    else {
                        if (headingDivider != null)
                            headingDivider.setVisibility(View.GONE);
                        if (lineDivider != null)
                            lineDivider.setVisibility(View.GONE);
                        if (infoTextView != null)
                            infoTextView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            // Live streams fetch stream metadata unless their URI equals lastBadHtml, in which
            // case empty metadata is posted at once. Other items get a RemoteTrackInfoTask.
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    if (isDifferentHtml(item.getUri())) {
                        trackInfoItem = item;
                        TrackLoadListenerAlt listener =
                                new TrackLoadListenerAlt(this, item);
                        StreamMetadataTask task = new StreamMetadataTask(listener);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                    else
                        postTrackInfo(item, LoadedTrack.empty());
                }
                else {
                    trackInfoItem = item;

                    TrackInfoCallbackAlt callback =
                            new TrackInfoCallbackAlt(this, item);

                    if (item.isAsset()) {
                        RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
                        trackInfoTask = task;
                        try {
                            String uri = item.getUri();

                            // Assets are opened relative to the playlist folder; for example,
                            // folder music and URI a.mp3 open music/a.mp3. With no folder, the URI
                            // is used as is.
                            String assetsFolder = (playlist != null ? playlist.getFolder() : null);
                            if (assetsFolder != null && !"".equals(assetsFolder))
                                uri = assetsFolder + "/" + uri;

                            AssetFileDescriptor afd = getAssets().openFd(uri);
                            task.execute(afd);
                        }
                        catch (IOException e) {
                            // If the asset cannot be opened, the lookup is cleared and
                            // ServiceTrackRefreshTaskAlt is posted instead.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null)
                                handler.post(new ServiceTrackRefreshTaskAlt(this, item));
                        }
                    }
                    else {
                        RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            }
            else if (handler != null)
                handler.post(new TrackInfoErrorToastAlt(this));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entries that match the stored shuffle and repeat modes.
        MenuItem modeItem = null;

        modeItem = menu.findItem(R.id.shuffle_mode);
        if (modeItem != null) {
            SubMenu submenu = modeItem.getSubMenu();
            if (submenu != null) {
                PlaylistMode playlistMode = getPlaylistMode();

                int itemId = (playlistMode ==
                        PlaylistMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off :
                        R.id.shuffle_mode_on);

                MenuItem item = submenu.findItem(itemId);
                if (item != null)
                    item.setChecked(true);
            }
        }

        modeItem = menu.findItem(R.id.repeat_mode);
        if (modeItem != null) {
            SubMenu submenu = modeItem.getSubMenu();
            if (submenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int itemId = R.id.repeat_mode_off;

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

                MenuItem item = submenu.findItem(itemId);
                if (item != null)
                    item.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        // For expandable playlists, repeats the manager's last stored step. EXPANDED expands
        // again, and SAVED reloads the file if it is under a day old.
        super.onRestart();
        if (expandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status =
                    Audio143101_PlaylistManager.readStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                startPlaylistLoad(86400000);
        }
    }

    /**
     * Set by onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * The list view's own saved state, restored once in onResume and then dropped.
     */
    private Parcelable listState;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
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
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys here must match those that onCreate and onRestoreInstanceState read. The dialog
        // scroll offset is refreshed only while the info dialog is shown.
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState",
                listState);

        if (trackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", trackInfoItem);

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                infoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY",
                        infoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", infoDescription);

        outState.putBoolean("StartProgressWhenActionReady",
                showRefreshProgress);
        outState.putBoolean("NeedRefreshAction",
                needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable",
                expandable);
        outState.putString("StatusText",
                statusText);
    }

    @Override
    protected void onStart() {
        // Binds the audio service once and registers the service, ringtone and playlist receivers
        // once each, then refreshes the seek bar; onStop unbinds and unregisters them.
        super.onStart();

        ActivityLifecycleHelper.onStart(this);

        MenuHelper.updateActionBar(getSupportActionBar(), themeColor);

        playerType = PodcastPreferences.getPlayerType(this);

        // The bind intent carries player type 0, as the play button does.
        if (!bound && !bindRequested) {
            bindRequested = true;
            Intent startIntent = new Intent(
                    "com.CyleRia.AghaniNansyAjram.audio.action.START",
                    null, this, AudioService.class);
            startIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE",
                    0);
           bindService(startIntent, playerConnection,
                   BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED");
            filter.addAction(
                    "com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction(
                    "com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED");
            filter.addAction(
                    "com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED");
            filter.addAction(
                    "com.CyleRia.AghaniNansyAjram.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio143101$AudioServiceReceiver(this);
            if (audioReceiver != null)
                registerReceiver(audioReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET");
            filter.addAction(
                    "com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio143101$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                "com.CyleRia.AghaniNansyAjram.Audio143101.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                "com.CyleRia.AghaniNansyAjram.Audio143101.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                "com.CyleRia.AghaniNansyAjram.Audio143101.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                "com.CyleRia.AghaniNansyAjram.Audio143101.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143101.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio143101$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
                registerReceiver(playlistReceiver, filter);
        }

        refreshSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves the playlist for expandable lists unless the manager is already saving or
        // expanding.
        if (expandable &&
                !Audio143101_PlaylistManager.isSavingOrExpanding(this))
            savePlaylistFile();

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // bindRequested is cleared together with bound so the next onStart binds again.
        if (bound) {
            unbindService(playerConnection);
            bound = false;
            bindRequested = false;
        }

        // updateControls bound the cache service and registered its receiver.
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cleared so the next refreshSeekBar or setter call looks the views up afresh.
        trackTitle = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

    // Helpers used by the connections, listeners and tasks

    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    // Fixed settings; the connections hand getPlaybackMode to the service.
    static boolean refreshServiceState() {
        return enabled;
    }

    static boolean getPlaybackMode() {
        return enabled;
    }

    static void onCacheDisconnected(Audio143101 o) {
        // Without the cache service, the context menu falls back to start intents for download and
        // delete, and cancel does nothing.
        o.audioCacheService = null;
    }

    /**
     * Called when the service is found paused on connecting: the current time blinks, as on a
     * Paused broadcast.
     */
    static void resumePlayback(Audio143101 o) {
        if (o.loadingIndicator != null)
            o.loadingIndicator.start();
    }

    /**
     * On the first launch, runs updateListAdapter again now that the service is bound: it restores
     * the saved list position and may start the first track.
     */
    static void restoreSavedState(Audio143101 o) {
        o.updateListAdapter(o.getListView());
    }

    // The first launch is over once the service has been bound with the playlist.
    static void restoreSavedPosition(Audio143101 o) {
        o.firstLaunch = false;
    }

    /**
     * The last step of connecting to the audio service: binds the cache service, registers its
     * receiver, and starts the task that brings the items' cache states in line with the player.
     */
    static void updateControls(Audio143101 o) {
        // The bind and the receiver are each skipped when already in place; onStop undoes both.
        if (!o.cacheServiceBound)
            o.bindService(new Intent(o, AudioCacheService.class), o.cacheConnection,
                    BIND_AUTO_CREATE);

        if (o.cacheReceiver == null) {
            IntentFilter filter = new IntentFilter();
            // Nine cache broadcasts, each under the AudioCache.broadcast. prefix.
            for (String action : new String[] { "CANCELLED", "ERROR", "SAVED", "LOADED",
                    "STATUS_CHANGE", "DELETED", "DOWNLOADED", "DOWNLOADING", "ALREADY_IN_CACHE" })
                filter.addAction("com.CyleRia.AghaniNansyAjram.AudioCache.broadcast." + action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            o.cacheReceiver = new Audio143101$AudioCacheServiceReceiver();
            o.cacheReceiver.activity = o;
            o.registerReceiver(o.cacheReceiver, filter);
        }

        // Any earlier sync task is cancelled so only the new one runs.
        if (o.cacheSyncTask != null)
            o.cacheSyncTask.cancel(true);
        o.cacheSyncTask = new CacheSyncTask2();
        o.cacheSyncTask.player = o;
        o.cacheSyncTask.execute();
    }

    static void clearPendingInfo(Audio143101 o) {
        // Marks that no info lookup is pending.
        o.trackInfoItem = null;
    }

    static void clearPlayerInfo(Audio143101 o) {
        // Drops the reference to a finished lookup task.
        o.trackInfoTask = null;
    }

    // A new track info dialog starts at the top.
    static void refreshInfoViews(Audio143101 o) {
        o.infoScrollY = 0;
    }
}
