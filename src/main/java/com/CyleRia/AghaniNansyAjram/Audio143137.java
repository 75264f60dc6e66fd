/*
 * Shows one fixed playlist as a list screen with player controls and drives playback through a
 * bound audio service. The playlist is either built at once from resource arrays or, when it can
 * be expanded, loaded or expanded by the playlist manager service; the results, like the audio and
 * cache services' events, arrive as broadcasts at receivers that reach back into this activity's
 * package-private fields and static helpers. onStart binds the audio service and registers
 * receivers; onStop saves the playlist, unbinds and unregisters, so the shared fields are live
 * only between those calls. Shuffle and repeat modes live in a shared preferences file and are
 * copied into both the shown and the service's playlist on each change.
 */
package com.CyleRia.AghaniNansyAjram;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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

public class Audio143137 extends SherlockListActivity
    implements View.OnClickListener
{
    /**
     * Returned by getTag and never changed in this class.
     */
    private static boolean sDebug = true;
    /**
     * Decides in onCreate whether the action bar's home button is shown as up.
     */
    private static HomeUpHelper sViewFactory =
            new HomeUpHelper();

    // UI
    int themeIndex = -1;
    /**
     * One toast reused by showToast, so quick mode changes replace the message instead of queueing
     * several.
     */
    private Toast toast = null;

    // Audio
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Checked by bindCacheService before binding the cache service and by onStop before unbinding
     * it; cleared in onStop.
     */
    boolean serviceReady;
    /**
     * onStart and playTrack bind only while this is false; onStop clears it after unbinding.
     */
    boolean serviceBound = false;
    /**
     * Keeps onStart from binding again while a bind is already pending; cleared together with
     * serviceBound in onStop.
     */
    private boolean bindRequested = false;
    boolean showingTrackInfo;
    /**
     * Switches for the context menu entries; each is checked both when the menu is built and when
     * a selection is handled, so turning one off hides and disables its action.
     */
    private boolean showRingtoneItem = true;
    private boolean showNotificationItem = true;
    private boolean showAlarmItem = true;
    private boolean showShareItem = true;
    /**
     * When false, onCreateOptionsMenu removes the share action from the menu.
     */
    private boolean showShareAction = true;
    boolean infoRequested = false;
    /**
     * Null until the player connection sets it and again after onDestroy, so every use here checks
     * it first.
     */
    AudioService audioService;
    /**
     * The list shown on screen; it can be a different object from the service's playlist, and
     * isSamePlaylist decides whether the two count as the same list.
     */
    Playlist playlist;
    /**
     * Null while the cache service is not bound; several context menu actions then fall back to
     * starting that service with an intent.
     */
    AudioCacheService cacheService;
    /**
     * Last text given to setTrackTitle, kept in the saved state and compared against the no-track
     * string by the receivers.
     */
    String statusText;

    // UI
    TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Cleared in playTrack and onStop so the next setTrackTitle looks it up again; updateSeekBar
     * also takes null as a sign that the title must be set.
     */
    private TextView trackTitleView;
    /**
     * Texts for the track info dialog, filled by fillTrackInfo, read by onPrepareDialog, and
     * carried across restarts in the saved state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Private and never assigned here, so it stays 0 and list positions equal playlist indexes;
     * every conversion still adds it, so changing it shifts all of them together.
     */
    private int listOffset;

    /**
     * Content of the track info dialog, created in onCreateDialog for dialog 2; null until that
     * dialog is first built.
     */
    private View trackInfoView;
    /**
     * Saved to and restored from the instance state; compared with a live stream's URI to decide
     * whether its metadata is queried again.
     */
    volatile String lastHtml;
    /**
     * Scroll position of the track info text, captured on state save and restored from the bundle;
     * resetScrollY sets it back to 0.
     */
    int scrollY;
    /**
     * Set when a spinner was asked for before the refresh menu item existed; onCreateOptionsMenu
     * shows the spinner once it finds the item.
     */
    private boolean startProgress;
    private MenuItem refreshMenuItem;
    /**
     * Whether the options menu keeps its refresh item; set only for an expandable playlist.
     */
    private boolean needRefresh;
    /**
     * Decides whether onRestart reloads the list and onStop saves it through the playlist manager.
     */
    private boolean playlistExpandable;
    /**
     * True only when onCreate had no saved state; refreshList uses it to autoplay at most once and
     * then clears it.
     */
    boolean firstLaunch;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume and dropped once applied.
     */
    private Parcelable listState;
    /**
     * Set by onRetainNonConfigurationInstance and reset on every pause.
     */
    private boolean configRetained;
    /**
     * Display rotation captured in onCreate; stays -1 if no display was returned.
     */
    private int displayRotation = -1;
    
    // Background image
    private ImageView backgroundImage;
  
    //View Elements
    SeekBar seekBar;
    /**
     * At any time only one of the play and pause buttons is visible; updatePlayPauseButtons picks
     * which.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    // Tasks and Runnables
    TrackInfoTask currentTask;
    /**
     * Cache refresh task started by bindCacheService; a running one is cancelled before a new one
     * starts and in onStop.
     */
    private CacheRefreshTask5 infoTask;
    /**
     * Blinks the elapsed time while playback is paused; the receivers and the blink helpers start
     * and stop it.
     */
    LoadingIndicator progressAnimator = 
        new LoadingIndicator(new BlinkRunnable4(this));
    boolean ignoreFlag;

    // Receivers
    private Audio143137$PlaylistManagerReceiver playlistReceiver;
    /**
     * Each receiver is created and registered in onStart only while null and set back to null in
     * onStop, so none is registered twice at once.
     */
    private Audio143137$AudioServiceReceiver audioReceiver;
    private Audio143137$SetRingtoneReceiver ringtoneReceiver;
    private Audio143137$AudioCacheServiceReceiver cacheReceiver;

    /**
     * Item whose info dialog 3 should load; carried across restarts, where its presence makes
     * onCreate pass a zero age to the playlist load.
     */
    AudioItem pendingItem;
    /**
     * Posts result runnables to the thread that created the activity, the main thread.
     */
    private final Handler handler = 
        new Handler();
    PendingTask currentLoader;
    
    // Functions
    private String buildTitleText(AudioItem item)
    {
        // Builds the value placed in the listening-to string: the title followed by any non-empty
        // artist, album and year, comma-separated inside brackets, then the URI if the item asks
        // for it to be shared. Without a title the URI alone is used. For example title Song,
        // artist A, no album and year 1999 gives Song (A, 1999).
        String s = "";
        if(item != null)
        {
            String s1 = item.getTitle();
            String s2 = "";
            String s3 = "";
            String s4 = "";
            if(s1 != null && s1.length() > 0)
            {
                s = s1;
                String s5 = item.getArtist();
                String s6 = item.getAlbum();
                String s7 = item.getYear();
                boolean flag = false;
                if(s5 != null && s5.length() > 0)
                {
                    flag = true;
                    s2 = s5;
                }
                boolean flag1 = false;
                if(s6 != null && s6.length() > 0)
                {
                    flag1 = true;
                    s3 = s6;
                }
                boolean flag2 = false;
                if(s7 != null && s7.length() > 0)
                {
                    flag2 = true;
                    s4 = s7;
                }
                // Brackets are added only when at least one of artist, album or year is present,
                // so a bare title stays plain.
                if(flag || flag1 || flag2)
                {
                    s = s1 + " (";
                    // The first present field opens the bracket without a comma; each later
                    // present field adds a comma and a space before itself.
                    if(flag)
                    {
                        s = s + s2;
                        if(flag1)
                            s = (new StringBuilder(String.valueOf(s))).append(", ").append(s3).toString();
                        if(flag2)
                            s = (new StringBuilder(String.valueOf(s))).append(", ").append(s4).toString();
                    } else
                    if(flag1)
                    {
                        s = s + s3;
                        if(flag2)
                            s = (new StringBuilder(String.valueOf(s))).append(", ").append(s4).toString();
                    } else
                    if(flag2)
                        s = s + s4;
                    s = (new StringBuilder(String.valueOf(s))).append(")").toString();
                }
                // With a title here s is never empty, so the URI always follows after a single
                // space.
                boolean flag3 = item.shouldShareUri();
                if(flag3)
                    s = s + (s.length() <= 0 ? "" : " ") + item.getUri();
            } else
            {
                // With no title the URI is the whole text; an item with neither leaves s empty,
                // and the listening-to format then gets an empty value.
                String s8 = item.getUri();
                if(s8 != null && s8.length() > 0)
                    s = item.getUri();
            }
        }
        // A null item reaches this with s still empty.
        return getString(com.CyleRia.AghaniNansyAjram.R.string.listening_to, new Object[] {
            s
        });
    }

    /**
     * i is a playlist index and j a RingtoneManager type. Checks run in order: external storage
     * mounted, a playlist present, a valid item, not a live stream, and for the ringtone type a
     * phone; each failure shows a long toast (duration 1 is Toast.LENGTH_LONG), otherwise
     * SetRingtoneService is started with the item, the playlist folder and the type.
     */
    private void setRingtoneFromItem(int i, int j)
    {
        if("mounted".equals(Environment.getExternalStorageState()))
        {
            if(playlist != null)
            {
                AudioItem audioitem = null;
                if(playlist.isValidIndex(i))
                    audioitem = playlist.getItem(i);
                if(audioitem != null)
                {
                    if(audioitem.getType().isLiveStream())
                        Toast.makeText(this, getString(com.CyleRia.AghaniNansyAjram.R.string.unable_to_set_live_stream, new Object[] {
                            getRingtoneTypeName(j)
                        }), 1).show();
                    else
                    if(!hasPhone() && j == 1)
                    {
                        Toast.makeText(this, com.CyleRia.AghaniNansyAjram.R.string.unable_to_set_ringtone_on_wifi, 1).show();
                    } else
                    {
                        // The service is started rather than bound, so everything it needs travels
                        // as extras on this intent.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_ITEM", audioitem);
                        intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_TYPE", j);
                        startService(intent);
                    }
                } else
                {
                    Toast.makeText(this, com.CyleRia.AghaniNansyAjram.R.string.error_could_not_get_selected_item, 1).show();
                }
            } else
            {
                Toast.makeText(this, com.CyleRia.AghaniNansyAjram.R.string.error_no_playlist, 1).show();
            }
        } else
        {
            Toast.makeText(this, getString(com.CyleRia.AghaniNansyAjram.R.string.unable_to_set_no_external_storage, new Object[] {
                getRingtoneTypeName(j)
            }), 1).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException, so callers may pass only the ringtone, notification or alarm type.
     */
    private String getRingtoneTypeName(int i) {

        switch (i) {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(com.CyleRia.AghaniNansyAjram.R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(com.CyleRia.AghaniNansyAjram.R.string.notification_sound);
        case RingtoneManager.TYPE_ALARM:
            return getString(com.CyleRia.AghaniNansyAjram.R.string.alarm_sound);
        default:
            throw new IllegalArgumentException("Invalid type: " + i);
        }
    }
    
    /**
     * Asks the playlist manager to load the stored playlist file; l is passed as the maximum age
     * in milliseconds, and the outcome comes back to the playlist receiver as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long l)
    {
        Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143137.PlaylistManager.action.LOAD", null, this, Audio143137_PlaylistManager.class);
        intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143137_playlist.json");
        intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
        startService(intent);
    }

    /**
     * Binds the list to the current playlist, creating the adapter the first time and afterwards
     * only swapping its playlist, then restores the position written by saveListPosition. A null
     * list view does nothing, autoplay included.
     */
    private void refreshList(ListView listview)
    {
        if(listview != null)
        {
            if(getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, com.CyleRia.AghaniNansyAjram.R.layout.audio_list_row_audio143137));
            } else
            {
                PlaylistAdapter playlistadapter = (PlaylistAdapter)getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // Mode 0 is the activity's private preferences, the same store saveListPosition
            // writes; with no saved values the list starts at row 0, offset 0.
            SharedPreferences sharedpreferences = getPreferences(0);
            if(sharedpreferences != null)
            {
                int i = sharedpreferences.getInt("listIndex", 0);
                int j = sharedpreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(i, j);
            }
            // Autoplay starts track 0 only when the service is idle, or when it is
            // active on a different playlist. firstLaunch is then cleared so this runs at most once
            // per fresh start.
            if(firstLaunch && playlist != null && audioService != null)
            {
                boolean flag = playlist.isSamePlaylist(audioService.getPlaylist());
                if(audioService.isIdle() || (audioService.isActive() && !flag))
                    playTrack(0);
                firstLaunch = false;
            }
        }
    }

    /**
     * Clears the running task and pending item before posting, so the next prepare of dialog 3
     * starts fresh; the posted runnable gets the item and its loaded data on the main thread.
     */
    private void showTrackInfo(AudioItem item, LoadedTrack metadata)
    {
        currentTask = null;
        pendingItem = null;
        if(handler != null)
            handler.post(new PlayItemRunnable(this, item, metadata));
    }

    /**
     * Applies a mode to both the shown playlist and the service's copy, updates the indicator,
     * stores the mode, and shows s as a toast when non-empty.
     */
    private void setPlaylistMode(PlaylistMode playlistmode, String s)
    {
        if(playlist != null)
        {
            playlist.setPlaylistMode(playlistmode);
            // Choosing shuffle reshuffles every time, even when the list was already shuffled.
            if(playlistmode == PlaylistMode.SHUFFLE)
                playlist.shuffle();
        }
        Playlist playlist1 = null;
        if(audioService != null)
            playlist1 = audioService.getPlaylist();
        if(playlist1 != null)
        {
            playlist1.setPlaylistMode(playlistmode);
            // The service's list is reshuffled only when there is no shown list or its order
            // differs from the shown one, so lists already in the same order are not shuffled a
            // second time.
            if(playlistmode == PlaylistMode.SHUFFLE && (playlist == null || !playlist1.hasSameOrder(playlist)))
                playlist1.shuffle();
        }
        updateShuffleIndicator(playlistmode);
        // Written to the named preferences file that getPlaylistMode and getRepeatMode read;
        // commit writes synchronously.
        SharedPreferences sharedpreferences = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", 0);
        if(sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString("PLAYLIST_MODE", playlistmode.name());
                editor.commit();
            }
        }
        if(s != null && s.length() > 0)
            showToast(s);
    }

    /**
     * Same steps as setPlaylistMode, except that the service takes the repeat mode directly rather
     * than through its playlist.
     */
    private void setRepeatMode(RepeatMode repeatmode, String s)
    {
        if(audioService != null)
            audioService.setRepeatMode(repeatmode);
        if(playlist != null)
            playlist.setRepeatMode(repeatmode);
        updateRepeatIndicator(repeatmode);
        SharedPreferences sharedpreferences = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", 0);
        if(sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        if(s != null && s.length() > 0)
            showToast(s);
    }

    /**
     * Every mode other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIndicator(PlaylistMode playlistmode)
    {
        ImageView imageview = (ImageView)findViewById(com.CyleRia.AghaniNansyAjram.R.id.indicator_shuffle);
        if(imageview != null)
            switch(playlistmode)
            {
            case SEQUENTIAL:
                imageview.setImageDrawable(getResources().getDrawable(com.CyleRia.AghaniNansyAjram.R.drawable.ic_indicator_shuffle_off));
                break;

            case SHUFFLE:
                imageview.setImageDrawable(getResources().getDrawable(com.CyleRia.AghaniNansyAjram.R.drawable.ic_indicator_shuffle_on));
                break;

            default:
                imageview.setImageDrawable(getResources().getDrawable(com.CyleRia.AghaniNansyAjram.R.drawable.ic_indicator_shuffle_off));
                break;
            }
    }

    /**
     * Any mode not listed falls back to the off icon, like OFF.
     */
    private void updateRepeatIndicator(RepeatMode repeatmode)
    {
        ImageView imageview = (ImageView)findViewById(com.CyleRia.AghaniNansyAjram.R.id.indicator_repeat);
        if(imageview != null)
            switch(repeatmode)
            {
            case OFF:
                imageview.setImageDrawable(getResources().getDrawable(com.CyleRia.AghaniNansyAjram.R.drawable.ic_indicator_repeat_off));
                break;

            case ONE_TRACK:
                imageview.setImageDrawable(getResources().getDrawable(com.CyleRia.AghaniNansyAjram.R.drawable.ic_indicator_repeat_one));
                break;

            case ALL_TRACKS:
                imageview.setImageDrawable(getResources().getDrawable(com.CyleRia.AghaniNansyAjram.R.drawable.ic_indicator_repeat_all));
                break;

            default:
                imageview.setImageDrawable(getResources().getDrawable(com.CyleRia.AghaniNansyAjram.R.drawable.ic_indicator_repeat_off));
                break;
            }
    }

    private void updatePlayPauseButtons(boolean flag)
    {
        // The pause button shows only when playing and the service holds this screen's playlist,
        // so playback of another list leaves the play button visible.
        boolean flag1 = flag && isServicePlayingPlaylist();
        if(playButton == null)
            playButton = (ImageButton)findViewById(com.CyleRia.AghaniNansyAjram.R.id.play);
        if(playButton != null)
            if(flag1)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(com.CyleRia.AghaniNansyAjram.R.id.pause);
        if(pauseButton != null)
            if(flag1)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
    }

    /**
     * A null value never counts as different, so a live stream with a null URI goes straight to
     * the empty-info path.
     */
    private boolean isDifferentFromLastHtml(String s)
    {
        if(s != null && !s.equals(lastHtml))
            return true;
        else
            return false;
    }

    /**
     * Makes index i current, hands the whole playlist to the service, turns resume off and starts
     * the service's play action for that index; the same intent binds the service when not yet
     * bound. getListAdapter() is used without a null check, so the adapter must already be set.
     */
    private void playTrack(int i)
    {
        if(playlist != null)
            playlist.setCurrentIndex(i);
        if((AudioItem)getListAdapter().getItem(i) != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setResumeEnabled(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", i);
            startService(intent);
            // Forces setTrackTitle to look the view up again.
            trackTitleView = null;
            if(!serviceBound)
            {
                bindRequested = true;
                // Flag 1 is Context.BIND_AUTO_CREATE, so binding also creates the service if
                // needed.
                bindService(intent, serviceConnection, 1);
            } else
            {
                // Already bound: the seek bar is refreshed here directly.
                updateSeekBar();
            }
        }
    }

    /**
     * Ignores null or empty text; the single Toast is created once with short duration (0) and
     * afterwards only given new text.
     */
    private void showToast(String s)
    {
        if(s != null && s.length() > 0)
        {
            if(toast == null)
                toast = Toast.makeText(this, "", 0);
            if(toast != null)
            {
                toast.setText(s);
                toast.show();
            }
        }
    }
    
    // Service connections
    private ServiceConnection serviceConnection = 
        new PlayerServiceConnection5(this);
    
    /**
     * Connection used to bind the cache service in bindCacheService and unbind it in onStop.
     */
    private ServiceConnection playlistConnection = 
        new CacheServiceConnection7(this);

    private void setTotalTime(String s)
    {
        // Looks the view up on first use and keeps it; nothing is shown if the layout lacks it.
        if(totalTimeView == null)
            totalTimeView = (TextView)findViewById(com.CyleRia.AghaniNansyAjram.R.id.time_total);
        if(totalTimeView != null)
            totalTimeView.setText(s);
    }

    /**
     * Shared by updateSeekBar and the receivers; the view is found once and kept until the
     * activity goes away.
     */
    final void setCurrentTime(String s)
    {
        if(currentTimeView == null)
            currentTimeView = (TextView)findViewById(com.CyleRia.AghaniNansyAjram.R.id.time_current);
        if(currentTimeView != null)
            currentTimeView.setText(s);
    }

    /**
     * Builds an empty named playlist carrying the current modes, registers it as the manager's
     * current playlist, and asks the manager to fill it from the four track resource arrays and
     * save it; the spinner shows until PLAYLIST_EXPANDED or an expansion error arrives. If the
     * builder returns null the user is told and the list is redrawn with the existing playlist.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143137.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio143137_PlaylistManager.class);
        Playlist playlist1 = (new PlaylistBuilder(this)).setName("Audio143137/playlist_606234_499528_143137").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setActivityName(getClass().getName()).build();
        if(playlist1 != null)
        {
            // Set before the service starts, so the manager works on this instance.
            Audio143137_PlaylistManager.setCurrentPlaylist(playlist1);
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID", com.CyleRia.AghaniNansyAjram.R.array.Audio143137_track_files);
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID", com.CyleRia.AghaniNansyAjram.R.array.Audio143137_track_titles);
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.CyleRia.AghaniNansyAjram.R.array.Audio143137_track_descriptions);
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.CyleRia.AghaniNansyAjram.R.array.Audio143137_track_types);
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143137_playlist.json");
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else
        {
            Toast.makeText(this, com.CyleRia.AghaniNansyAjram.R.string.unable_to_expand_playlist, 1).show();
            refreshList(getListView());
        }
    }

    final void setTrackTitle(String s)
    {
        // Stored even when the view is missing, so the text still reaches the saved state and the
        // receivers' comparisons.
        statusText = s;
        if(trackTitleView == null)
            trackTitleView = (TextView)findViewById(com.CyleRia.AghaniNansyAjram.R.id.track_title);
        if(trackTitleView != null)
            trackTitleView.setText(s);
    }

    /**
     * The stored value wins; because getString is given OFF as default, the fallback to the
     * playlist, the service or OFF runs only when no preferences object comes back. valueOf throws
     * if the stored text is not a RepeatMode name.
     */
    final RepeatMode getRepeatMode()
    {
        Object obj = null;
        SharedPreferences sharedpreferences = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", 0);
        if(sharedpreferences != null)
            obj = RepeatMode.valueOf(sharedpreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        if(obj == null)
            if(playlist != null)
                obj = playlist.getRepeatMode();
            else
            if(audioService != null)
                obj = audioService.getRepeatMode();
            else
                obj = RepeatMode.OFF;
        return ((RepeatMode) (obj));
    }

    /**
     * Same lookup as getRepeatMode, with SEQUENTIAL as the default.
     */
    final PlaylistMode getPlaylistMode()
    {
        Object obj = null;
        SharedPreferences sharedpreferences = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", 0);
        if(sharedpreferences != null)
            obj = PlaylistMode.valueOf(sharedpreferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        if(obj == null)
            if(playlist != null)
                obj = playlist.getPlaylistMode();
            else
            if(audioService != null)
                obj = audioService.getPlaylistMode();
            else
                obj = PlaylistMode.SEQUENTIAL;
        return ((PlaylistMode) (obj));
    }

    /**
     * Stores the first visible row and its top offset for refreshList to restore with
     * setSelectionFromTop; a row half scrolled out gives a negative top, for example index 4 with
     * top -20. Also stores the playlist's player state and current index.
     */
    private void saveListPosition() {
        int i = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int j = 0;
        // With no visible child the offset stays 0.
        if (view != null) {
            j = view.getTop();
        }
        SharedPreferences sharedpreferences = getPreferences(0);
        if(sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", j);
                if(playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }		
    }

    final boolean isServicePlayingPlaylist()
    {
        boolean flag;
        // True when both exist and the service holds the same playlist; it does not tell whether
        // audio is actually playing.
        if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
            flag = true;
        else
            flag = false;
        return flag;    
    }

    // True when there is no telephony information or the device has a phone radio.
    private boolean hasPhone()
    {
        TelephonyManager telephonymanager = (TelephonyManager)getSystemService("phone");
        boolean flag;
        // Phone type 0 is TelephonyManager.PHONE_TYPE_NONE, the only case treated as no phone.
        if(telephonymanager == null || telephonymanager.getPhoneType() != 0)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }

    /**
     * Uses the current playlist item when the service is missing or not prepared; otherwise the
     * service's now-playing text, skipped when it is the no-track text, plus the URI when sharing
     * is allowed. If both give nothing, the text falls back to listening to the app title.
     */
    private Intent buildShareIntent()
    {
        String s = "";
        if(audioService == null || !audioService.isPrepared())
        {
            // A current index of -1 means no current item, so nothing is added.
            if(playlist != null && playlist.getCurrentIndex() != -1)
                s = buildTitleText(playlist.getCurrentItem());
        } else
        {
            String s1 = audioService.getNowPlayingText();
            if(s1 != null && s1.length() > 0 && !s1.equals(getString(com.CyleRia.AghaniNansyAjram.R.string.no_track)))
                s = getString(com.CyleRia.AghaniNansyAjram.R.string.listening_to, new Object[] {
                    s1
                });
            AudioItem audioitem = audioService.getCurrentItem();
            if(audioitem != null && audioitem.shouldShareUri())
                s = s + (s.length() <= 0 ? "" : " ") + audioitem.getUri();
        }
        if(s.length() == 0)
            s = getString(com.CyleRia.AghaniNansyAjram.R.string.listening_to, new Object[] {
                MenuHelper.getAppTitle(this, themeIndex)
            });
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", s);
        return intent;
    }

    /**
     * With no menu item yet only startProgress is set, and onCreateOptionsMenu shows the spinner
     * when the item appears.
     */
    private void showRefreshProgress()
    {
        if(refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(com.CyleRia.AghaniNansyAjram.R.layout.actionbar_indeterminate_progress);
            startProgress = false;
        } else
        {
            startProgress = true;
        }
    }

    final void hideRefreshProgress()
    {
        // Also clears the pending request, so a later menu build starts without a spinner.
        if(refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        startProgress = false;
    }

    /**
     * Looks the bar up on every call and enables it only when the service holds this playlist.
     * Once the service is prepared, the maximum becomes the duration, the progress and both times
     * come from the service, and updateRunnable is posted after 1000 ms while playing. A position
     * or duration of -1 shows 0:00.
     */
    final void updateSeekBar()  
    {
        seekBar = (SeekBar)findViewById(com.CyleRia.AghaniNansyAjram.R.id.seekbar);
        if(seekBar != null)
        {
            if(audioService != null && isServicePlayingPlaylist())
            {
                seekBar.setEnabled(true);
                if(audioService.isPrepared())
                {
                    seekBar.setMax(audioService.getDuration());
                    if(trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());
                    int i = audioService.getPosition();
                    int j;
                    if(i != -1)
                    {
                        seekBar.setProgress(i);
                        setCurrentTime(TimeFormatter.format(i));
                    } else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    j = audioService.getDuration();
                    if(j != -1)
                        setTotalTime(TimeFormatter.format(j));
                    else
                        setTotalTime("0:00");
                    // A paused or stopped service posts nothing, so the bar is left where it is.
                    if(audioService.isPlaying())
                        seekBar.postDelayed(updateRunnable, 1000L);
                } else
                {
                    seekBar.setProgress(0);
                }
                // A fresh listener is set on every call, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener5(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else
            {
                seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * Posted by updateSeekBar one second ahead while the service is playing.
     */
    Runnable updateRunnable = 
            new ProgressRunnable3(this);

    final void savePlaylist()
    {
        // The manager saves the playlist registered as current, so it is set just before the
        // service starts.
        Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143137.PlaylistManager.action.SAVE", null, this, Audio143137_PlaylistManager.class);
        intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143137_playlist.json");
        Audio143137_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
    }

    @Override
    public void onBackPressed()
    {
        // The helper runs before the default handling, which finishes the activity.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        // Dispatches the player buttons and mode boxes by view id; other ids do nothing.
        if(view != null)
        {
            int i = view.getId();
            if(i == com.CyleRia.AghaniNansyAjram.R.id.play)
            {
                if(audioService != null)
                {
                    // Play first moves the service onto this screen's playlist, then plays the
                    // current index, or index 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int j;
                    if(playlist != null)
                        j = playlist.getCurrentIndex();
                    else
                        j = 0;
                    intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", j);
                    // Sends player type 0, the same value onStart binds with.
                    intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else
            if(i == com.CyleRia.AghaniNansyAjram.R.id.pause)
            {
                if(audioService != null)
                {
                    Intent intent3 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent3);
                }
            } else
            if(i == com.CyleRia.AghaniNansyAjram.R.id.stop)
            {
                if(audioService != null)
                {
                    Intent intent2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent2);
                }
            } else
            if(i == com.CyleRia.AghaniNansyAjram.R.id.prev)
            {
                // Prev and next go to the service only when it holds this playlist; otherwise they
                // move the shown list's current item and redraw it without starting playback.
                if(isServicePlayingPlaylist())
                {
                    Intent intent7 = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent7);
                } else
                if(playlist != null)
                {
                    playlist.previous();
                    BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                    if(baseadapter != null)
                        baseadapter.notifyDataSetChanged();
                } else
                {
                    Toast.makeText(this, com.CyleRia.AghaniNansyAjram.R.string.error_no_playlist, 1).show();
                }
            } else
            if(i == com.CyleRia.AghaniNansyAjram.R.id.next)
            {
                if(isServicePlayingPlaylist())
                {
                    Intent intent6 = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent6);
                } else
                if(playlist != null)
                {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter baseadapter1 = (BaseAdapter)getListAdapter();
                    if(baseadapter1 != null)
                        baseadapter1.notifyDataSetChanged();
                } else
                {
                    Toast.makeText(this, com.CyleRia.AghaniNansyAjram.R.string.error_no_playlist, 1).show();
                }
            } else
            if(i == com.CyleRia.AghaniNansyAjram.R.id.indicator_shuffle_box)
            {
                // Toggles between the two modes and shows a toast naming the new state.
                if(getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(com.CyleRia.AghaniNansyAjram.R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(com.CyleRia.AghaniNansyAjram.R.string.audio_shuffle_is_off));
            } else
            if(i == com.CyleRia.AghaniNansyAjram.R.id.indicator_repeat_box)
            {
                RepeatMode repeatmode = getRepeatMode();
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
                switch(repeatmode)
                {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(com.CyleRia.AghaniNansyAjram.R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(com.CyleRia.AghaniNansyAjram.R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(com.CyleRia.AghaniNansyAjram.R.string.repeat_is_off));
                    break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuitem)
    {
        boolean flag;
        // Each item's id is the list position and its group is the action, as onCreateContextMenu
        // adds them; the position plus listOffset gives the playlist index. Groups handled here
        // return true and others go to the superclass.
        int i = menuitem.getItemId();
        flag = true;
        // An id of -1 is no list row and is left to the superclass.
        if(i == -1)
        {
            flag = super.onContextItemSelected(menuitem);
            return flag;
        }
        i = listOffset + i;
        switch(menuitem.getGroupId())
        {
        case 1:
            if(showRingtoneItem)
                setRingtoneFromItem(i, RingtoneManager.TYPE_RINGTONE);
            break;

        case 2:
            if(showNotificationItem)
                setRingtoneFromItem(i, RingtoneManager.TYPE_NOTIFICATION);
            break;

        case 3:
            if(showAlarmItem)
                setRingtoneFromItem(i, RingtoneManager.TYPE_ALARM);
            break;

        case 4:
            // Share sends the same text as buildTitleText as plain text, and the system lets the
            // user pick the receiving app.
            if(showShareItem)
            {
                Intent intent;
                if(playlist != null)
                {
                    AudioItem audioitem2 = playlist.getItem(i);
                    if(audioitem2 != null)
                    {
                        String s1 = buildTitleText(audioitem2);
                        if(s1.length() == 0)
                            s1 = getString(com.CyleRia.AghaniNansyAjram.R.string.listening_to, new Object[] {
                                MenuHelper.getAppTitle(this, themeIndex)
                            });
                        intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.TEXT", s1);
                    } else
                    {
                        Toast.makeText(this, com.CyleRia.AghaniNansyAjram.R.string.error_could_not_get_selected_item, 1).show();
                        intent = null;
                    }
                } else
                {
                    Toast.makeText(this, com.CyleRia.AghaniNansyAjram.R.string.error_no_playlist, 1).show();
                    intent = null;
                }
                if(intent != null)
                    startActivity(intent);
            }
            break;

        case 6:
            if(playlist != null)
            {
                AudioItem audioitem1 = playlist.getItem(i);
                if(audioitem1 != null)
                {
                    audioitem1.getType().isLiveStream();
                    // Stores the item and opens progress dialog 3, whose prepare step starts the
                    // info lookup.
                    pendingItem = audioitem1;
                    showDialog(3);
                }
            }
            break;

        case 15:
            // Groups 14 and 15 both play the chosen index.
            playTrack(i);
            break;

        case 14:
            playTrack(i);
            break;

        case 16:
            // Pause and stop act only when the chosen row is the service's current track on this
            // playlist; for any other row nothing happens.
            if(audioService != null && playlist != null)
            {
                boolean flag1;
                if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
                    flag1 = true;
                else
                    flag1 = false;
                if(flag1)
                {
                    audioService.notifyPlaylistChanged();
                    audioService.setResumeEnabled(false);
                    Intent intent2 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent2);
                }
            }
            break;

        case 17:
            if(audioService != null && playlist != null)
            {
                boolean flag5;
                if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
                    flag5 = true;
                else
                    flag5 = false;
                if(flag5)
                {
                    audioService.notifyPlaylistChanged();
                    audioService.setResumeEnabled(false);
                    Intent intent1 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent1);
                }
            }
            break;

        case 18:
            // Rewind seeks the service to 0 when the row is the current track, and resets the
            // cache service's stored progress for the row's URI either way; the list is redrawn
            // only if something changed, which for a non-current row needs a bound cache service.
            if(audioService != null && playlist != null)
            {
                boolean flag2;
                boolean flag3;
                if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
                    flag3 = true;
                else
                    flag3 = false;
                if(flag3)
                {
                    audioService.notifyPlaylistChanged();
                    audioService.setResumeEnabled(false);
                    audioService.seekTo(0);
                    if(cacheService != null)
                        cacheService.setProgress(playlist.getUri(i), 0);
                    flag2 = true;
                } else
                if(cacheService != null)
                {
                    cacheService.setProgress(playlist.getUri(i), 0);
                    flag2 = true;
                } else
                {
                    flag2 = false;
                }
                if(flag2)
                {
                    BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                    if(baseadapter != null)
                        baseadapter.notifyDataSetChanged();
                }
            }
            break;

        case 11:
            // Download and play; it differs from group 12 only by the autoplay flag, true here.
            // Non-cacheable items and live streams are skipped silently, and without a bound cache
            // service the request goes out as a DOWNLOAD intent.
            if(playlist != null)
            {
                AudioItem audioitem3 = playlist.getItem(i);
                if(audioitem3 != null)
                {
                    boolean flag4;
                    if(audioitem3.isCacheable() && !audioitem3.getType().isLiveStream())
                        flag4 = true;
                    else
                        flag4 = false;
                    if(flag4)
                        if(cacheService != null)
                        {
                            cacheService.download(audioitem3.getUri(), false, true);
                        } else
                        {
                            Intent intent3 = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent3.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", audioitem3.getUri());
                            intent3.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", true);
                            startService(intent3);
                        }
                }
            }
            break;

        case 12:
            if(playlist != null)
            {
                AudioItem audioitem4 = playlist.getItem(i);
                if(audioitem4 != null)
                {
                    boolean flag6;
                    if(audioitem4.isCacheable() && !audioitem4.getType().isLiveStream())
                        flag6 = true;
                    else
                        flag6 = false;
                    if(flag6)
                        if(cacheService != null)
                        {
                            cacheService.download(audioitem4.getUri(), false, false);
                        } else
                        {
                            Intent intent4 = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent4.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", audioitem4.getUri());
                            intent4.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", false);
                            startService(intent4);
                        }
                }
            }
            break;

        case 13:
            // Cancel needs a bound cache service; there is no intent fallback.
            if(playlist != null && cacheService != null)
            {
                AudioItem audioitem6 = playlist.getItem(i);
                if(audioitem6 != null)
                    cacheService.cancelDownload(audioitem6.getUri());
            }
            break;

        case 19:
            // Delete goes to the bound cache service or, when there is none, to a DELETE intent.
            if(playlist != null)
            {
                AudioItem audioitem5 = playlist.getItem(i);
                if(audioitem5 != null)
                    if(cacheService != null)
                    {
                        cacheService.deleteCachedFile(audioitem5.getUri());
                    } else
                    {
                        Intent intent5 = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent5.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", audioitem5.getUri());
                        startService(intent5);
                    }
            }
            break;

        default:
        	flag = super.onContextItemSelected(menuitem);
            break;
        }
        return flag;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        boolean flag;
        flag = false;
        super.onCreate(bundle);
        setContentView(com.CyleRia.AghaniNansyAjram.R.layout.audio_list);
        
        ViewStub viewstub = (ViewStub)findViewById(com.CyleRia.AghaniNansyAjram.R.id.music_controls);
        if(viewstub != null)
        {
            viewstub.setLayoutResource(com.CyleRia.AghaniNansyAjram.R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated view keeps the id from its own layout.
            viewstub.setInflatedId(-1);
            View view = viewstub.inflate();
            if(view == null)
            {
                viewstub.setVisibility(View.GONE);
            } else
            {
                TextView textview1 = (TextView)view.findViewById(com.CyleRia.AghaniNansyAjram.R.id.track_title);
                if(textview1 != null)
                    try
                    {
                        // A color string that fails to parse is ignored, leaving the default
                        // color.
                        textview1.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch(IllegalArgumentException illegalargumentexception) { }
            }
        }
        
        if(playButton == null)
            playButton = (ImageButton)findViewById(com.CyleRia.AghaniNansyAjram.R.id.play);
        if(playButton != null)
            playButton.setOnClickListener(this);
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(com.CyleRia.AghaniNansyAjram.R.id.pause);
        if(pauseButton != null)
            pauseButton.setOnClickListener(this);
        
        ImageButton imagebutton1 = (ImageButton)findViewById(com.CyleRia.AghaniNansyAjram.R.id.prev);
        if(imagebutton1 != null)
            imagebutton1.setOnClickListener(this);
        ImageButton imagebutton2 = (ImageButton)findViewById(com.CyleRia.AghaniNansyAjram.R.id.next);
        if(imagebutton2 != null)
            imagebutton2.setOnClickListener(this);
        View view2 = findViewById(com.CyleRia.AghaniNansyAjram.R.id.indicator_shuffle_box);
        if(view2 != null)
            view2.setOnClickListener(this);
        View view3 = findViewById(com.CyleRia.AghaniNansyAjram.R.id.indicator_repeat_box);
        if(view3 != null)
            view3.setOnClickListener(this);
        if(themeIndex == -1)
            themeIndex = MenuHelper.getThemeId(this);
        ActionBar supportactionbar1 = getSupportActionBar();
        if(supportactionbar1 != null)
        {
            MenuHelper.setupActionBar(supportactionbar1, false, sViewFactory.shouldUseHomeAsUp(this, "list"));
            MenuHelper.applyTheme(this, supportactionbar1, themeIndex);
        }
        ListView listview1 = getListView();
        registerForContextMenu(listview1);
        backgroundImage = (ImageView)findViewById(com.CyleRia.AghaniNansyAjram.R.id.background_image);
        if(backgroundImage != null)
            ImageLoader.setImage(backgroundImage, getResources(), com.CyleRia.AghaniNansyAjram.R.drawable.audio143137_background_image);
        if(bundle != null)
        {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            // flag marks that info was showing or being fetched; it chooses the load's maximum age
            // below.
            flag = showingTrackInfo;
            lastHtml = bundle.getString("LastBad7Html");
            String s = (new StringBuilder("got mLastBad7Html: ")).append(lastHtml).toString();
            pendingItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            if(pendingItem != null)
                flag = true;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            scrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if(statusText != null)
                setTrackTitle(statusText);
            startProgress = bundle.getBoolean("StartProgressWhenActionReady");
            needRefresh = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        boolean flag1;
        if(bundle == null)
            flag1 = true;
        else
            flag1 = false;
        // Only a fresh start, not a restore, may autoplay in refreshList.
        firstLaunch = flag1;
        boolean flag2;
        if(!Audio143137_PlaylistManager.isLoadingOrExpanding(this))
        {
            flag2 = Playlist.isExpandable(this, com.CyleRia.AghaniNansyAjram.R.array.Audio143137_track_types, com.CyleRia.AghaniNansyAjram.R.array.Audio143137_track_files);
            playlistExpandable = flag2;
            if(flag2)
            {
                needRefresh = true;
                long l;
                // 0 is passed as maximum age when info was showing or being fetched; otherwise the
                // fixed limit that onRestart also uses.
                if(!showingTrackInfo && !flag)
                    l = 0x5265c00L;
                else
                    l = 0L;
                loadPlaylist(l);
            } else
            {
                // A list that cannot be expanded is built at once and shown without the manager.
                playlist = (new PlaylistBuilder(this)).setName("Audio143137/playlist_606234_499528_143137").setTracks(this, com.CyleRia.AghaniNansyAjram.R.array.Audio143137_track_files, com.CyleRia.AghaniNansyAjram.R.array.Audio143137_track_titles, com.CyleRia.AghaniNansyAjram.R.array.Audio143137_track_descriptions, com.CyleRia.AghaniNansyAjram.R.array.Audio143137_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setActivityName(getClass().getName()).build();
                refreshList(listview1);
            }
        } else
        {
            if(bundle == null)
            {
                flag2 = Playlist.isExpandable(this, com.CyleRia.AghaniNansyAjram.R.array.Audio143137_track_types, com.CyleRia.AghaniNansyAjram.R.array.Audio143137_track_files);
                needRefresh = flag2;
                playlistExpandable = flag2;
            }
            // Another load is already running and will report to the playlist receiver; the
            // spinner is shown only when that load is an expansion.
            if(Audio143137_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
        // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys change media volume on this
        // screen.
        setVolumeControlStream(3);
        ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(com.CyleRia.AghaniNansyAjram.R.id.contentLayout));
        ThemeHelper.apply(this);
        
        Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        if(display != null)
            displayRotation = display.getRotation();
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        android.widget.AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (android.widget.AdapterView.AdapterContextMenuInfo)contextmenuinfo;
        // Entries are added only for a valid playlist index; each uses its group as the action and
        // the raw list position as id, and onContextItemSelected adds listOffset back.
        int i = listOffset + adaptercontextmenuinfo.position;
        if(playlist != null && playlist.isValidIndex(i))
        {
            AudioItem audioitem1 = null;
            audioitem1 = playlist.getItem(i);
            if(audioitem1 != null)
            {
                contextmenu.setHeaderTitle(audioitem1.getTitle());
                contextmenu.add(6, adaptercontextmenuinfo.position, 0, com.CyleRia.AghaniNansyAjram.R.string.audio_context_menu_track_info);
            } else
            {
                contextmenu.setHeaderTitle(com.CyleRia.AghaniNansyAjram.R.string.audio_context_menu_title);
            }
            // The ringtone entry needs a phone as well as its switch.
            if(showRingtoneItem && hasPhone())
                contextmenu.add(1, adaptercontextmenuinfo.position, 0, com.CyleRia.AghaniNansyAjram.R.string.audio_context_menu_ringtone);
            if(showNotificationItem)
                contextmenu.add(2, adaptercontextmenuinfo.position, 0, com.CyleRia.AghaniNansyAjram.R.string.audio_context_menu_notification_sound);
            if(showAlarmItem)
                contextmenu.add(3, adaptercontextmenuinfo.position, 0, com.CyleRia.AghaniNansyAjram.R.string.audio_context_menu_alarm_sound);
            if(showShareItem)
                contextmenu.add(4, adaptercontextmenuinfo.position, 0, com.CyleRia.AghaniNansyAjram.R.string.audio_context_menu_share);
            // The cache entries that onContextItemSelected handles, for the items it may cache.
            if(audioitem1 != null && audioitem1.isCacheable() && !audioitem1.getType().isLiveStream())
            {
                contextmenu.add(11, adaptercontextmenuinfo.position, 0, com.CyleRia.AghaniNansyAjram.R.string.audio_context_menu_download_and_play);
                contextmenu.add(12, adaptercontextmenuinfo.position, 0, com.CyleRia.AghaniNansyAjram.R.string.audio_context_menu_download);
                contextmenu.add(13, adaptercontextmenuinfo.position, 0, com.CyleRia.AghaniNansyAjram.R.string.audio_context_menu_cancel_download);
                contextmenu.add(18, adaptercontextmenuinfo.position, 0, com.CyleRia.AghaniNansyAjram.R.string.audio_context_menu_rewind);
                contextmenu.add(19, adaptercontextmenuinfo.position, 0, com.CyleRia.AghaniNansyAjram.R.string.audio_context_menu_delete);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int i)
    {
        Dialog dialog = null;
        // Dialog 0 is the about box, 2 shows track info and 3 is an indeterminate progress dialog
        // while info loads; other ids go to the superclass.
        switch(i)
        {
        default:
            dialog = super.onCreateDialog(i);
            break;

        case 0:
            dialog = AboutDialogBuilder.createAboutDialog(this);
            break;

        case 2:
            // Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can fill and read
            // it.
            trackInfoView = LayoutInflater.from(this).inflate(com.CyleRia.AghaniNansyAjram.R.layout.audio_track_info, null);
            dialog = (new android.app.AlertDialog.Builder(this)).setTitle(com.CyleRia.AghaniNansyAjram.R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener3(this)).setOnCancelListener(new DismissListener(this)).create();
            break;

        case 3:
            dialog = new ProgressDialog(this);
            ((ProgressDialog)dialog).setMessage(getString(com.CyleRia.AghaniNansyAjram.R.string.getting_track_info));
            ((ProgressDialog)dialog).setIndeterminate(true);
            ((ProgressDialog)dialog).setOnCancelListener(new CancelTaskListener2(this));
            break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater supportmenuinflater2;
        // Inflates the screen menu, then the default menu. The share provider gets an intent built
        // now, so its text reflects the state when the menu was created. The refresh item stays
        // only when needRefresh, and a spinner asked for earlier is shown now.
        supportmenuinflater2 = getSupportMenuInflater();
        supportmenuinflater2.inflate(com.CyleRia.AghaniNansyAjram.R.menu.audio_list_options_menu, menu);
        
        MenuItem menuitem;
        ShareActionProvider shareactionprovider;
        if(showShareAction)
        {
            menuitem = menu.findItem(com.CyleRia.AghaniNansyAjram.R.id.share);
            if(menuitem != null)
            {
                shareactionprovider = (ShareActionProvider)menuitem.getActionProvider();
                if(shareactionprovider != null)
                {
                    shareactionprovider.setShareHistoryFileName("share_history.xml");
                    shareactionprovider.setShareIntent(buildShareIntent());
                }
            }
        } else
        {
            menu.removeItem(com.CyleRia.AghaniNansyAjram.R.id.share);
        }
        supportmenuinflater2.inflate(com.CyleRia.AghaniNansyAjram.R.menu.default_options_menu, menu);
        if(needRefresh)
        {
            refreshMenuItem = menu.findItem(com.CyleRia.AghaniNansyAjram.R.id.refresh);
            if(startProgress)
                showRefreshProgress();            
        } else
        {
            refreshMenuItem = null;
            menu.removeItem(com.CyleRia.AghaniNansyAjram.R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        // Cancels a running info task and drops the references to the service, the pending item
        // and the background image.
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if(currentTask != null)
        {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingItem = null;
        audioService = null;
        if(backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listview, View view, int i, long l)
    {
        // A tap plays the tapped row; negative indexes are ignored.
        int j = listOffset + i;
        if(j >= 0)
            playTrack(j);
        super.onListItemClick(listview, view, i, l);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        boolean flag1;
        flag1 = false;
        boolean flag = false;
        // flag marks items handled here; everything else goes to MenuHelper and then the
        // superclass, and the method returns true when any of them handles the item.
        switch(menuitem.getItemId())
        {
        case com.CyleRia.AghaniNansyAjram.R.id.stop: 
            if(audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            flag = true;
            break;

        case com.CyleRia.AghaniNansyAjram.R.id.refresh: 
            // The position is saved first so refreshList can restore it once the expanded list
            // arrives.
            saveListPosition();
            expandPlaylist();
            flag = true;
            break;

        case com.CyleRia.AghaniNansyAjram.R.id.share: 
            startActivity(buildShareIntent());
            flag = true;
            break;

        case com.CyleRia.AghaniNansyAjram.R.id.shuffle_mode_on: 
            // The shuffle items set the mode without a toast and leave flag false, so the
            // selection also passes to MenuHelper and the superclass.
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;

        case com.CyleRia.AghaniNansyAjram.R.id.shuffle_mode_off: 
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;

        case com.CyleRia.AghaniNansyAjram.R.id.repeat_mode_off: 
            // The repeat items need a playlist; without one flag stays false and the item passes
            // on.
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                flag = true;
            }
            break;

        case com.CyleRia.AghaniNansyAjram.R.id.repeat_mode_single: 
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                flag = true;
            }
            break;

        case com.CyleRia.AghaniNansyAjram.R.id.repeat_mode_all: 
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                flag = true;
            }
            break;

        case com.CyleRia.AghaniNansyAjram.R.id.goto_current_track: 
            AudioService service = audioService;
            // isServicePlayingPlaylist has already checked that the service exists before isActive
            // is called; the list scrolls to the service's current index minus listOffset.
            if(isServicePlayingPlaylist() && service.isActive())
                getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
            else
                Toast.makeText(this, com.CyleRia.AghaniNansyAjram.R.string.no_current_track, 1).show();
            flag = true;
            break;
        }
        if(!flag && !MenuHelper.handleOptionsItem(this, menuitem) && !super.onOptionsItemSelected(menuitem))
            flag1 = false;
        else
            flag1 = true;
        return flag1;
    }

    @Override
    protected void onPause()
    {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // The list position is saved each time the screen leaves the foreground.
        saveListPosition();
        configRetained = false;
    }

    @Override
    protected void onPrepareDialog(int i, Dialog dialog)
    {
        super.onPrepareDialog(i, dialog);
        // Dialog 2 fills each section from the trackInfo fields, hiding heading, line and text
        // together when a field is empty. Dialog 3 starts the lookup for pendingItem: a stream
        // metadata task for live streams, an asset task reading the file from the assets folder,
        // or a remote task for other URIs.
        if(i == 2)
        {
            if(showingTrackInfo && trackInfoView != null)
            {
                TextView textview = (TextView)trackInfoView.findViewById(com.CyleRia.AghaniNansyAjram.R.id.title_text);
                if(textview != null)
                    if(trackInfoTitle != null && trackInfoTitle.length() > 0)
                        textview.setText(trackInfoTitle);
                    else
                        textview.setText(getString(com.CyleRia.AghaniNansyAjram.R.string.track_has_no_title));
                View view = trackInfoView.findViewById(com.CyleRia.AghaniNansyAjram.R.id.artist_heading);
                View view1 = trackInfoView.findViewById(com.CyleRia.AghaniNansyAjram.R.id.artist_line);
                TextView textview1 = (TextView)trackInfoView.findViewById(com.CyleRia.AghaniNansyAjram.R.id.artist_text);
                if(trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if(view != null)
                        view.setVisibility(View.VISIBLE);
                    if(view1 != null)
                        view1.setVisibility(View.VISIBLE);
                    if(textview1 != null)
                    {
                        textview1.setText(trackInfoArtist);
                        textview1.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(view != null)
                        view.setVisibility(View.GONE);
                    if(view1 != null)
                        view1.setVisibility(View.GONE);
                    if(textview1 != null)
                        textview1.setVisibility(View.GONE);
                }
                View view2 = trackInfoView.findViewById(com.CyleRia.AghaniNansyAjram.R.id.album_heading);
                View view3 = trackInfoView.findViewById(com.CyleRia.AghaniNansyAjram.R.id.album_line);
                TextView textview2 = (TextView)trackInfoView.findViewById(com.CyleRia.AghaniNansyAjram.R.id.album_text);
                if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if(view2 != null)
                        view2.setVisibility(View.VISIBLE);
                    if(view3 != null)
                        view3.setVisibility(View.VISIBLE);
                    if(textview2 != null)
                    {
                        textview2.setText(trackInfoAlbum);
                        textview2.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(view2 != null)
                        view2.setVisibility(View.GONE);
                    if(view3 != null)
                        view3.setVisibility(View.GONE);
                    if(textview2 != null)
                        textview2.setVisibility(View.GONE);
                }
                View view4 = trackInfoView.findViewById(com.CyleRia.AghaniNansyAjram.R.id.year_heading);
                View view5 = trackInfoView.findViewById(com.CyleRia.AghaniNansyAjram.R.id.year_line);
                TextView textview3 = (TextView)trackInfoView.findViewById(com.CyleRia.AghaniNansyAjram.R.id.year_text);
                if(trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if(view4 != null)
                        view4.setVisibility(View.VISIBLE);
                    if(view5 != null)
                        view5.setVisibility(View.VISIBLE);
                    if(textview3 != null)
                    {
                        textview3.setText(trackInfoYear);
                        textview3.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(view4 != null)
                        view4.setVisibility(View.GONE);
                    if(view5 != null)
                        view5.setVisibility(View.GONE);
                    if(textview3 != null)
                        textview3.setVisibility(View.GONE);
                }
                // The year section's variables are reused for the shoutcast and description
                // sections.
                view5 = trackInfoView.findViewById(com.CyleRia.AghaniNansyAjram.R.id.shoutcast_heading);
                view3 = trackInfoView.findViewById(com.CyleRia.AghaniNansyAjram.R.id.shoutcast_line);
                textview3 = (TextView)trackInfoView.findViewById(com.CyleRia.AghaniNansyAjram.R.id.shoutcast_text);
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if(view5 != null)
                        view5.setVisibility(View.VISIBLE);
                    if(view3 != null)
                        view3.setVisibility(View.VISIBLE);
                    if(textview3 != null)
                    {
                        textview3.setText(trackInfoShoutcast);
                        textview3.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(view5 != null)
                        view5.setVisibility(View.GONE);
                    if(view3 != null)
                        view3.setVisibility(View.GONE);
                    if(textview3 != null)
                        textview3.setVisibility(View.GONE);
                }
                view5 = trackInfoView.findViewById(com.CyleRia.AghaniNansyAjram.R.id.description_heading);
                view3 = trackInfoView.findViewById(com.CyleRia.AghaniNansyAjram.R.id.description_line);
                textview3 = (TextView)trackInfoView.findViewById(com.CyleRia.AghaniNansyAjram.R.id.description_text);
                if(trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if(view5 != null)
                        view5.setVisibility(View.VISIBLE);
                    if(view3 != null)
                        view3.setVisibility(View.VISIBLE);
                    if(textview3 != null)
                    {
                        textview3.setText(trackInfoDescription);
                        textview3.setVisibility(View.VISIBLE);
                        ScrollView scrollview = (ScrollView)trackInfoView.findViewById(com.CyleRia.AghaniNansyAjram.R.id.scrollview);
                        // Posted to the scroll view, so the runnable runs on the main thread after
                        // the current pass.
                        if(scrollview != null)
                            scrollview.post(new ScrollRunnable5(this, scrollview));
                    }
                } else
                {
                    if(view5 != null)
                        view5.setVisibility(View.GONE);
                    if(view3 != null)
                        view3.setVisibility(View.GONE);
                    if(textview3 != null)
                        textview3.setVisibility(View.GONE);
                }
            }
        } else
        if(i == 3)
        {
            AudioItem audioitem = pendingItem;
            if(audioitem != null)
            {
                if(audioitem.getType().isLiveStream())
                {
                    // Live streams are only queried again when the last result differs
                    if(isDifferentFromLastHtml(audioitem.getUri()))
                    {
                        pendingItem = audioitem;
                        StreamListener streaminfolistener = new StreamListener(this, audioitem);
                        StreamMetadataTask streaminfotask = new StreamMetadataTask(streaminfolistener);
                        currentTask = streaminfotask;
                        streaminfotask.execute(new String[] {
                            audioitem.getUri()
                        });
                    } else
                    {
                        // Same URI as before: no new query, and the info is shown with empty
                        // metadata.
                        showTrackInfo(audioitem, LoadedTrack.empty());
                    }
                } else
                {
                    pendingItem = audioitem;
                    TrackInfoCallback5 trackinfolistener = new TrackInfoCallback5(this, audioitem);
                    if(audioitem.isAsset())
                    {
                        RemoteTrackInfoTask assetinfotask = new RemoteTrackInfoTask(trackinfolistener);
                        currentTask = assetinfotask;
                        try
                        {
                            String s = audioitem.getUri();
                            String s1 = playlist != null ? playlist.getFolder() : null;
                            // The asset path is folder/uri when the playlist has a non-empty
                            // folder, else the uri alone; folder audio and uri a.mp3 give
                            // audio/a.mp3.
                            String s2 = s1 != null && !"".equals(s1) ? s1 + "/" + s : s;
                            assetinfotask.execute(new AssetFileDescriptor[] {
                                getAssets().openFd(s2)
                            });
                        }
                        catch(IOException ioexception)
                        {
                            // On failure the task and pending item are dropped and a runnable
                            // reports the item on the main thread.
                            ioexception.printStackTrace();
                            currentTask = null;
                            pendingItem = null;
                            if(handler != null)
                                handler.post(new TrackInfoRunnable2(this, audioitem));
                        }
                    } else
                    {
                        RemoteTrackInfoTask remoteinfotask = new RemoteTrackInfoTask(trackinfolistener);
                        currentTask = remoteinfotask;
                        remoteinfotask.execute(new String[] {
                            audioitem.getUri()
                        });
                    }
                }
            } else
            if(handler != null)
            {
                // With no pending item an error runnable is posted instead of starting a lookup.
                handler.post(new TrackInfoErrorRunnable5(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Each time the menu opens, the submenu entry matching the stored shuffle and repeat modes
        // is checked.
        MenuItem menuitem = menu.findItem(com.CyleRia.AghaniNansyAjram.R.id.shuffle_mode);
        if(menuitem != null)
        {
            SubMenu submenu = menuitem.getSubMenu();
            if(submenu != null)
            {
                PlaylistMode playlistmode = getPlaylistMode();
                int itemId;
                if(playlistmode == PlaylistMode.SEQUENTIAL)
                    itemId = com.CyleRia.AghaniNansyAjram.R.id.shuffle_mode_off;
                else
                    itemId = com.CyleRia.AghaniNansyAjram.R.id.shuffle_mode_on;
                menuitem = submenu.findItem(itemId);
                if(menuitem != null)
                    menuitem.setChecked(true);
            }
        }
        menuitem = menu.findItem(com.CyleRia.AghaniNansyAjram.R.id.repeat_mode);
        if(menuitem != null)
        {
            SubMenu submenu1 = menuitem.getSubMenu();
            if(submenu1 != null)
            {
                RepeatMode repeatmode = getRepeatMode();
                int itemId1;
                switch(repeatmode)
                {
                case OFF:
                    itemId1 = com.CyleRia.AghaniNansyAjram.R.id.repeat_mode_off;
                    break;

                case ONE_TRACK:
                    itemId1 = com.CyleRia.AghaniNansyAjram.R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS:
                    itemId1 = com.CyleRia.AghaniNansyAjram.R.id.repeat_mode_all;
                    break;

                default:
                    itemId1 = com.CyleRia.AghaniNansyAjram.R.id.repeat_mode_off;
                    break;
                }
                menuitem = submenu1.findItem(itemId1);
                if(menuitem != null)
                    menuitem.setChecked(true);
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // For an expandable list the manager's stored status decides: an expanded list is expanded
        // again, a saved one reloaded with the age limit, and other statuses do nothing.
        if(playlistExpandable)
        {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus playliststatus = Audio143137_PlaylistManager.readStoredStatus(this);
            if(playliststatus == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else
            if(playliststatus == PlaylistStatus.SAVED)
                loadPlaylist(0x5265c00L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        // Held until onResume applies it to the list.
        listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks that the activity is being retained, then returns the superclass value.
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        // Saves everything onCreate restores, under the same keys; the list state is read back in
        // onRestoreInstanceState instead. The dialog's scroll position is read only while info is
        // showing.
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if(pendingItem != null)
            bundle.putParcelable("GettingTrackInfo", pendingItem);
        bundle.putString("LastBad7Html", lastHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null)
        {
            View scrollview = trackInfoView.findViewById(com.CyleRia.AghaniNansyAjram.R.id.scrollview);
            if(scrollview != null)
            {
                scrollY = scrollview.getScrollY();
                bundle.putInt("TrackInfoScrollY", scrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", startProgress);
        bundle.putBoolean("NeedRefreshAction", needRefresh);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        // Binds the audio service when neither bound nor pending, registers the audio, ringtone
        // and playlist receivers when absent, and refreshes the seek bar. The cache service is
        // bound elsewhere, by bindCacheService.
        super.onStart();
        IntentFilter intentfilter;
        IntentFilter intentfilter1;
        IntentFilter intentfilter2;
        Intent intent;
        ActivityLifecycleHelper.onStart(this);
        MenuHelper.updateActionBar(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getPlayerType(this);
        if(!serviceBound && !bindRequested)
        {
            bindRequested = true;
            intent = new Intent("com.CyleRia.AghaniNansyAjram.audio.action.START", null, this, com.CyleRia.AghaniNansyAjram.AudioService.class);
            intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, 1);
        }
        if(audioReceiver == null)
        {
            intentfilter = new IntentFilter("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED");
            intentfilter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED");
            intentfilter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED");
            intentfilter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.ERROR");
            // An intent matches only if each of its categories is in the filter, so broadcasts
            // with no category or with DEFAULT are received.
            intentfilter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new Audio143137$AudioServiceReceiver(this);
            if(audioReceiver != null)
                registerReceiver(audioReceiver, intentfilter);
        }
        if(ringtoneReceiver == null)
        {
            intentfilter1 = new IntentFilter("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET");
            intentfilter1.addAction("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR");
            intentfilter1.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Audio143137$SetRingtoneReceiver(this);
            if(ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, intentfilter1);
        }
        if(playlistReceiver == null)
        {
            intentfilter2 = new IntentFilter("com.CyleRia.AghaniNansyAjram.Audio143137.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter2.addAction("com.CyleRia.AghaniNansyAjram.Audio143137.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter2.addAction("com.CyleRia.AghaniNansyAjram.Audio143137.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter2.addAction("com.CyleRia.AghaniNansyAjram.Audio143137.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter2.addAction("com.CyleRia.AghaniNansyAjram.Audio143137.PlaylistManager.broadcast.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Audio143137$PlaylistManagerReceiver(this);
            if(playlistReceiver != null)
                registerReceiver(playlistReceiver, intentfilter2);
        }
        // Without a service holding this playlist the bar is only disabled.
        updateSeekBar();
    }

    @Override
    protected void onStop()
    {
        // Saves an expandable playlist unless the manager is already saving or expanding, cancels
        // the cache refresh task, unbinds both services, unregisters all four receivers, and drops
        // cached views so they are looked up again after a restart.
        super.onStop();
        if(playlistExpandable && !Audio143137_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if(infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        if(serviceBound)
        {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        // bindCacheService bound the cache service and registered its receiver.
        if(serviceReady)
        {
            unbindService(playlistConnection);
            serviceReady = false;
        }
        if(cacheReceiver != null)
        {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if(audioReceiver != null)
        {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if(ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if(playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cleared so setTrackTitle and updateSeekBar find fresh views on the next start.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = audioService;
    }

    // Helpers used by the receivers, listeners and tasks

    static String formatTime(int i)
    {
        return TimeFormatter.format(i);
    }

    static void updateList(Audio143137 audio, ListView listview)
    {
        audio.refreshList(listview);
    }

    static void fillTrackInfo(Audio143137 audio, AudioItem item, LoadedTrack metadata)
    {
        // With stream metadata the title gets the stream title after a blank line, and the
        // shoutcast text lists status, listeners, peak, maximum and bitrate one per line.
        // Otherwise only the item's title is used and the shoutcast text is empty. Artist, album
        // and year are always blanked and the description comes from the item.
        if(metadata != null && metadata != LoadedTrack.empty())
        {
            String property = System.getProperty("line.separator");
            if(metadata.getStreamTitle().length() > 0)
                audio.trackInfoTitle = item.getTitle() + property + property + metadata.getStreamTitle();
            else
                audio.trackInfoTitle = item.getTitle();
            // Status 0 reads as offline and any other value as online.
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                    ? audio.getString(com.CyleRia.AghaniNansyAjram.R.string.metadata_status_online)
                    : audio.getString(com.CyleRia.AghaniNansyAjram.R.string.metadata_status_offline)).append(property)
                    .append(audio.getString(com.CyleRia.AghaniNansyAjram.R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(property)
                    .append(audio.getString(com.CyleRia.AghaniNansyAjram.R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners()))).append(property)
                    .append(audio.getString(com.CyleRia.AghaniNansyAjram.R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners()))).append(property)
                    .append(audio.getString(com.CyleRia.AghaniNansyAjram.R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate()))).toString();
        } else
        {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
    }

    static boolean debugPlayback()
    {
        return true;
    }

    static boolean isCached(Audio143137 audio, String s)
    {
        // False without a bound cache service or for a null or empty URI; otherwise true only when
        // the cache file already exists on disk.
        return audio.cacheService != null && s != null && s.length() > 0 && new File(audio.cacheService.getFilePath(s)).exists();
    }

    static void showTrackInfo(Audio143137 audio, AudioItem item, LoadedTrack metadata)
    {
        audio.showTrackInfo(item, metadata);
    }

    // Hands the loaded playlist to the service, keeping the service's current track when it plays the same list
    static void syncServicePlaylist(Audio143137 audio, Playlist playlist)
    {
        if(audio.audioService != null && playlist != null)
        {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if(servicePlaylist != null)
            {
                // If the service's list equals the activity's playlist, the index search is
                // skipped and only the player state is copied.
                Playlist.prepareComparison();
                if(!servicePlaylist.isEqualTo(audio.playlist))
                {
                    // A service holding a different playlist makes this return early, leaving the
                    // service's playlist in place and the new list's state unset.
                    if(!servicePlaylist.isSamePlaylist(playlist))
                        return;
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only if it still points at the service's
                    // current item; otherwise that item is looked up in the new list, first as an
                    // item and then by URI, giving -1 when absent.
                    if(index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audio.audioService.getCurrentItem()))
                    {
                        AudioItem item = audio.audioService.getCurrentItem();
                        if(item != null)
                        {
                            index = playlist.indexOf(item);
                            if(index == -1)
                                index = playlist.indexOfUri(item.getUri());
                        } else
                        {
                            index = -1;
                        }
                    }
                    // An index that is not valid in the new list, such as -1, leaves the new
                    // list's own current index.
                    if(playlist.isValidIndex(index))
                        playlist.setCurrentIndex(index);
                }
                playlist.setPlayerState(audio.audioService.getState());
            }
            // Also reached when the service had no playlist, which then just receives the new one.
            audio.audioService.setPlaylist(playlist);
            audio.audioService.notifyPlaylistChanged();
        }
    }

    static void setPlaying(Audio143137 audio, boolean playing)
    {
        audio.updatePlayPauseButtons(playing);
    }

    static boolean debugPosition()
    {
        return false;
    }

    static boolean isNewHtml(Audio143137 audio, String s)
    {
        return audio.isDifferentFromLastHtml(s);
    }

    static boolean debugNowPlaying()
    {
        return true;
    }

    static int resetScrollY(Audio143137 audio)
    {
        audio.scrollY = 0;
        return 0;
    }

    static boolean debugCache()
    {
        return false;
    }

    static AudioItem clearPendingItem(Audio143137 audio)
    {
        audio.pendingItem = null;
        return null;
    }

    static TrackInfoTask clearCurrentTask(Audio143137 audio)
    {
        audio.currentTask = null;
        return null;
    }

    static void stopTimeBlink(Audio143137 audio)
    {
        // The same stop-and-show step the audio receiver runs inline for Preparing, Playing and
        // Stopped.
        if(audio.progressAnimator != null && audio.currentTimeView != null)
        {
            audio.progressAnimator.stop();
            audio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    static void resetSeekBar(Audio143137 audio)
    {
        // Looks the bar up if it was cleared, then rewinds the bar and the time text to zero.
        if(audio.seekBar == null)
            audio.seekBar = (SeekBar)audio.findViewById(com.CyleRia.AghaniNansyAjram.R.id.seekbar);
        if(audio.seekBar != null)
            audio.seekBar.setProgress(0);
        audio.setCurrentTime("0:00");
    }

    static void startTimeBlink(Audio143137 audio)
    {
        if(audio.progressAnimator != null)
            audio.progressAnimator.start();
    }

    static void updateModeIndicators(Audio143137 audio)
    {
        // Both indicators are read from preferences, so they match what the menus show.
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    static void playFirstTrack(Audio143137 audio)
    {
        audio.playTrack(0);
    }

    static boolean clearFirstLaunch(Audio143137 audio)
    {
        audio.firstLaunch = false;
        return false;
    }

    static PendingTask clearCurrentLoader(Audio143137 audio)
    {
        audio.currentLoader = null;
        return null;
    }

    // Fixed setting; the player connection hands it to the service.
    static boolean getTag()
    {
        return sDebug;
    }

    /**
     * The last step of connecting to the audio service: binds the cache service, registers its
     * receiver, and starts the task that brings the items' cache states in line with the player.
     */
    final void bindCacheService()
    {
        // The bind is skipped while serviceReady is set and the receiver is registered only while
        // null, so repeated calls never double them; a running refresh task is cancelled and
        // replaced on every call.
        if(!serviceReady)
            bindService(new Intent(this, AudioCacheService.class), playlistConnection, 1);
        if(cacheReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter();
            // One action for each cache event, all under the AudioCache broadcast prefix.
            for(String s : new String[] {"CANCELLED", "ERROR", "SAVED", "LOADED", "STATUS_CHANGE", "DELETED", "DOWNLOADED", "DOWNLOADING", "ALREADY_IN_CACHE"})
                intentfilter.addAction("com.CyleRia.AghaniNansyAjram.AudioCache.broadcast." + s);
            intentfilter.addCategory("android.intent.category.DEFAULT");
            cacheReceiver = new Audio143137$AudioCacheServiceReceiver();
            // The receiver is built with no arguments, so its activity field is set after
            // creation.
            cacheReceiver.activity = this;
            registerReceiver(cacheReceiver, intentfilter);
        }
        if(infoTask != null)
            infoTask.cancel(true);
        infoTask = new CacheRefreshTask5();
        infoTask.activity = this;
        infoTask.execute();
    }

    // Redraws the list once the cache service is gone.
    final void refreshForegroundList()
    {
        BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
        if(baseadapter != null)
            baseadapter.notifyDataSetChanged();
    }
}
