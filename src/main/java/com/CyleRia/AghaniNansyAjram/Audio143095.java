/*
 * Shows one fixed playlist of tracks and drives its playback through the bound audio service.
 * onCreate either builds the playlist from resource arrays or asks the playlist manager service to
 * load or expand it, and that result arrives by broadcast in Audio143095$PlaylistManagerReceiver.
 * onStart binds the audio service and registers the receivers, onStop saves, unbinds and
 * unregisters, and the receivers call back into the package-visible fields and static helpers
 * here. Buttons and menus send intents to the service, which only counts as playing this list when
 * isPlayingPlaylist holds. Repeat and shuffle modes live in shared preferences and are copied onto
 * both the activity's and the service's playlist.
 */
package com.CyleRia.AghaniNansyAjram;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
 * Lists the tracks of a playlist and controls their playback.
 */
public class Audio143095 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Private and only read by isFirstRun, so it stays true for the life of the process.
     */
    private static boolean firstRun = true;
    /**
     * Decides in onCreate whether the action bar home button acts as up for the list screen.
     */
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();

    /**
     * Registered in onStart and unregistered and nulled in onStop; the null check in onStart keeps
     * it from being registered twice.
     */
    private Audio143095$PlaylistManagerReceiver playlistReceiver;
    /**
     * Started by bindCacheService and cancelled both there, before a new one starts, and in
     * onStop.
     */
    private CacheRefreshTaskV1 listLoadTask;
    /**
     * Inflated once in onCreateDialog for the track info dialog, filled in onPrepareDialog and
     * read for its scroll position in onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog, kept across recreation through the saved state
     * bundle.
     */
    int trackInfoScrollY;
    /**
     * These text fields hold the track info dialog's content: storeTrackInfo fills them, the
     * bundle carries them across recreation, and onPrepareDialog hides any row whose text is null
     * or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched; a non-null value in saved state marks a fetch still
     * pending when the activity is recreated.
     */
    AudioItem trackInfoItem;
    /**
     * The running info fetch, cancelled in onDestroy and cleared once a result is posted.
     */
    TrackInfoTask metadataTask;
    /**
     * Stream URI compared by isNewHtml; when a live stream's URI equals it the fetch is skipped
     * and an empty result is posted. Being volatile, a write from any thread is seen by the next
     * read.
     */
    volatile String lastBadHtml;
    /**
     * Set from Playlist.isExpandable; true means the playlist goes through the manager service,
     * onStop saves it and onRestart re-syncs it.
     */
    private boolean playlistExpandable;
    /**
     * True only for a launch without saved state; updateList uses it for the one-time autoplay and
     * then clears it.
     */
    boolean needsInitialLoad;
    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state read in onRestoreInstanceState and applied once in onResume, then dropped.
     */
    private Parcelable listState;
    /**
     * The refresh menu item, or null when the menu has none or is not built yet; showProgress and
     * hideProgress swap its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a showProgress call made before the refresh item existed, so onCreateOptionsMenu can
     * start the spinner later; it survives recreation in the bundle.
     */
    private boolean progressPending;
    /**
     * Keeps the refresh item in the options menu; it is set whenever the playlist is expandable.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Private and never assigned, so it stays 0 and list positions equal track indexes; every
     * conversion between list position and track index uses it.
     */
    private int listOffset;
    /**
     * The activity's own playlist; controls act on the player only when isPlayingPlaylist finds
     * the service holds the same list.
     */
    Playlist playlist;
    RemoteTrackInfoTask listTask;
    /**
     * Shared with the receivers, found again by updatePlaybackUi and nulled in onStop, so its
     * users check it for null.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The last title passed to setTrackTitle; receivers compare it with the no-track string, and
     * it is saved in the bundle.
     */
    String statusText;
    /**
     * Null when no service object is held and after onDestroy; uses check it directly or through
     * isPlayingPlaylist.
     */
    AudioService audioService;
    private Audio143095$AudioServiceReceiver audioServiceReceiver;
    /**
     * True while the cache service is bound; onStop unbinds only then.
     */
    boolean cacheBound;
    AudioCacheService cacheService;
    private Audio143095$AudioCacheServiceReceiver cacheReceiver;
    private Audio143095$SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 means not read yet; onCreate fills it from MenuHelper once.
     */
    int themeId = -1;
    /**
     * Read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One reused toast, so a new message replaces the shown one instead of queuing behind it.
     */
    private Toast toast = null;
    /**
     * serviceBound and bindRequested together keep onStart from binding twice while a bind is
     * still pending; onStop clears both only when serviceBound is set.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These switches are private and never reassigned, so every context menu entry and the share
     * action they guard is offered; the ringtone entry also needs isNotGsmPhone.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean trackInfoRequested = false;
    /**
     * Bound to the thread that creates the activity; fetch results are posted through it.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation taken in onCreate.
     */
    private int rotation = -1;
    /**
     * Connection objects passed to bindService and later to unbindService, so the same instance
     * serves both calls.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection2(this);
    private ServiceConnection cacheConnection = new AudioCacheConnection2(this);
    /**
     * Started when playback pauses and stopped by showCurrentTime.
     */
    LoadingIndicator autoHideHelper = new LoadingIndicator(new AutoHideCallback(this));
    /**
     * Posted on the seek bar by updatePlaybackUi one second after a refresh while the player
     * plays.
     */
    Runnable seekUpdater = new SeekUpdater(this);

    /**
     * Same result as TimeFormatter.format, reachable by the receivers.
     */
    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    /**
     * Builds the share text for one item: the title, then album, artist and year in parentheses
     * joined by commas, skipping empty parts, then the URI when the item asks for it. For example
     * title T, album A, artist B and no year give T (A, B). Without a title the URI alone is used,
     * or an empty string.
     */
    private String describeItem(AudioItem item) {
        String describedItem = "";
        if (item != null) {
            describedItem = item.getTitle();
            if (describedItem != null && describedItem.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasAlbum || hasArtist || hasYear) {
                    describedItem += " (";

                    if (hasAlbum) {
                        describedItem += album;

                        if (hasArtist) {
                            describedItem += ", " + artist;
                        }
                        if (hasYear) {
                            describedItem += ", " + year;
                        }
                    } else if (hasArtist) {
                        describedItem += artist;

                        if (hasYear) {
                            describedItem += ", " + year;
                        }
                    } else if (hasYear) {
                        describedItem += year;
                    }

                    describedItem += ")";
                }
                // The URI joins the title here; the no-title branch uses the URI on its own.
                if (item.shouldShareUri()) {
                    if (describedItem.length() > 0) {
                        describedItem += " ";
                    }
                    describedItem += item.getUri();
                }
            } else {
                // A null or empty URI becomes an empty string here.
                describedItem = item.getUri();
                if (describedItem == null || describedItem.length() <= 0) {
                    describedItem = "";
                } else {
                    describedItem = item.getUri();
                }
            }
        }
        // A null item ends up as the listening_to text with an empty description.
        return getString(R.string.listening_to, describedItem);
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the position is
     * valid, the track is not a live stream and the ringtone case is allowed, then hands item,
     * folder and type to SetRingtoneService. Each failed check shows its own toast; the type must
     * be one of the three RingtoneManager types, since getSoundTypeName throws for any other.
     */
    private void setAsSound(final int position, final int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = (playlist.isValidIndex(position)) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        // A ringtone is refused only when isNotGsmPhone is false, that is when the
                        // phone type is PHONE_TYPE_NONE; notification and alarm sounds skip this
                        // test.
                        if (isNotGsmPhone() || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the manager's LOAD action for the saved JSON file, passing maxAge as the maximum age
     * in milliseconds; the outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143095.PlaylistManager.action.LOAD", null, this,
                Audio143095_PlaylistManager.class);
        intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143095_playlist.json");
        intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Shows the current playlist: creates the adapter the first time and otherwise swaps the
     * playlist into it, restores the position saved by saveListPosition, and runs the one-time
     * autoplay. A null list view does nothing, which also leaves needsInitialLoad set.
     */
    private void updateList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio143095));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
            if (sharedPreferences != null) {
                // Defaults of 0 put the first row at the top when no position was saved.
                int listIndex = sharedPreferences.getInt("listIndex", 0);
                int listTop = sharedPreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Autoplay runs only once per fresh launch. It starts the first track when the player
            // is idle, or when it is active on a different playlist, so a list the player is
            // already playing is left alone.
            if (needsInitialLoad && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isIdle() || (audioService.isActive() && !samePlaylist)) {
                    playTrack(0);
                }

                // Cleared even when autoplay is skipped, so a later reload never starts playback
                // on its own.
                needsInitialLoad = false;
            }
        }
    }

    /**
     * Static entry for the receivers, which cannot call the private updateList.
     */
    static void refreshList(Audio143095 activity, ListView listView) {
        activity.updateList(listView);
    }

    /**
     * Fills the dialog fields from a fetched stream result. A real result puts the stream title
     * under the item title after two line breaks, for example Name, a blank line, then Live, and
     * builds five lines of status, listeners, peak, maximum and bitrate; a null or empty result
     * keeps only the item title. Artist, album and year are always emptied, so their rows hide.
     */
    static void storeTrackInfo(Audio143095 activity, AudioItem item, LoadedTrack track) {
        // LoadedTrack.empty() is compared by identity, so only that exact object counts as no
        // result.
        if (track != null && track != LoadedTrack.empty()) {
            String separator = System.getProperty("line.separator");
            if (track.getStreamTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + separator + separator + track.getStreamTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(track.getStatus() != 0
                            ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline)).append(separator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            track.getCurrentListeners(), track.getUniqueListeners())).append(separator)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                            track.getPeakListeners())).append(separator)
                    .append(activity.getString(R.string.metadata_max_listeners,
                            track.getMaxListeners())).append(separator)
                    .append(activity.getString(R.string.metadata_bitrate,
                            track.getBitrate())).toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the task and pending item first, so saved state no longer reports a fetch in
     * progress, then lets TrackInfoRunnable apply the result on the handler's thread.
     */
    private void postTrackInfo(AudioItem item, final LoadedTrack track) {
        metadataTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new TrackInfoRunnable(this, item, track));
        }
    }

    /**
     * Any mode other than SHUFFLE shows the off icon; a missing view is ignored.
     */
    private void updateShuffleIcon(PlaylistMode playlistMode) {
        ImageView shuffleBox = (ImageView) findViewById(R.id.indicator_shuffle);

        if (shuffleBox != null) {
            switch (playlistMode) {
                case SEQUENTIAL:
                    shuffleBox.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    shuffleBox.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleBox.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's, persists it and shows the
     * toast. Switching to SHUFFLE shuffles the activity's list, and the service's list is shuffled
     * only when its order differs from it, so a shared list or one already in the same order is
     * not shuffled twice. commit writes synchronously, so getPlaylistMode reads the new value
     * right after.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist tmp = null;
        if (audioService != null) {
            tmp = audioService.getPlaylist();
        }
        if (tmp != null) {
            tmp.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                // With no activity playlist the service list is always shuffled.
                if (playlist == null || !tmp.hasSameOrder(playlist)) {
                    tmp.shuffle();
                }
            }
        }
        updateShuffleIcon(playlistMode);
        // Same preference file and key that getPlaylistMode reads.
        SharedPreferences sharedPreferences = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Any mode beyond the three shows the off icon.
     */
    private void updateRepeatIcon(RepeatMode repeatMode) {
        ImageView repeatBox = (ImageView) findViewById(R.id.indicator_repeat);

        if (repeatBox != null) {
            switch (repeatMode) {
                case OFF:
                    repeatBox.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    repeatBox.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    repeatBox.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatBox.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            }
        }
    }

    /**
     * Applies the mode to the service and the activity's playlist, persists it under REPEAT_MODE
     * for getRepeatMode, updates the icon and shows the toast when one is given.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences sharedPreferences = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Shows play or pause, never both. A playing flag counts only while the player holds this
     * playlist, so a player busy with another list leaves the play button visible and pause
     * hidden. The buttons are looked up lazily and kept.
     */
    private void updatePlayButtons(boolean isPlaying) {
        if (isPlaying && isPlayingPlaylist()) {
            isPlaying = true;
        } else {
            isPlaying = false;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Fixed setting; always true.
    static boolean refreshesPlaybackUi() {
        return true;
    }

    /**
     * True only when a cache service is bound, the URI is non-empty and the file at the service's
     * path for it exists.
     */
    static boolean isCached(Audio143095 activity, String uri) {
        return activity.cacheService != null && uri != null && uri.length() > 0
                && new File(activity.cacheService.getFilePath(uri)).exists();
    }

    /**
     * Null counts as not new, so a null URI is never fetched.
     */
    private boolean isNewHtml(String html) {
        return (html != null && !html.equals(lastBadHtml));
    }

    /**
     * Makes trackNumber current, hands the playlist to the service with resume off and sends the
     * play action with the index. The adapter must already be set, as getListAdapter is used
     * without a check. Nothing is sent when the adapter returns no item or no service is held.
     */
    private void playTrack(int trackNumber) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackNumber);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(trackNumber);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setResumeEnabled(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", trackNumber);
            startService(intent);
            // Dropping the view reference makes updatePlaybackUi look it up again and set the
            // title from the service, since it only sets the title while the reference is null.
            trackTitleView = null;
            // Without a bind, the same play intent is used to bind and the UI refresh is skipped
            // here.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    static void postTrackInfoFor(Audio143095 activity, AudioItem item, LoadedTrack track) {
        activity.postTrackInfo(item, track);
    }

    // Hands the playlist to the player, taking over the player's current track when it plays the same list.
    static void syncPlayerPlaylist(Audio143095 activity, Playlist playlist) {
        // Does nothing without a service or playlist.
        if (activity.audioService != null && playlist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // The comparison is against the activity's playlist field, which is what the
                // callers pass.
                if (!servicePlaylist.isEqualTo(activity.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        // A player on a different playlist keeps it: this returns before
                        // setPlaylist.
                        return;
                    }
                    int serviceIndex = servicePlaylist.getCurrentIndex();

                    // Recomputes the player's index when it is -1 or no longer points at the item
                    // the player is on, first by item and then by URI in the new list; with no
                    // current item it becomes -1.
                    if (serviceIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(serviceIndex),
                            activity.audioService.getCurrentItem())) {
                        AudioItem serviceItem = activity.audioService.getCurrentItem();

                        if (serviceItem != null) {
                            serviceIndex = playlist.indexOf(serviceItem);
                            if (serviceIndex == -1) {
                                serviceIndex = playlist.indexOfUri(serviceItem.getUri());
                            }
                        } else {
                            serviceIndex = -1;
                        }
                    }
                    // An index of -1 or past the end leaves the list's own current index.
                    if (playlist.isValidIndex(serviceIndex)) {
                        playlist.setCurrentIndex(serviceIndex);
                    }
                }
                // Runs also for an equal list, so the state always follows the player.
                playlist.setPlayerState(activity.audioService.getState());
            }

            // Reached when the service had no playlist or the lists match, so the service ends up
            // holding this instance.
            activity.audioService.setPlaylist(playlist);
            activity.audioService.notifyPlaylistChanged();
        }
    }

    static void showPlayButtons(Audio143095 activity, boolean isPlaying) {
        activity.updatePlayButtons(isPlaying);
    }

    /**
     * Null or empty messages show nothing.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    // Fixed setting; always false.
    static boolean tracksSeekPosition() {
        return false;
    }

    static boolean checkNewHtml(Audio143095 activity, String html) {
        return activity.isNewHtml(html);
    }

    /**
     * Name inserted into toasts; any type besides ringtone, notification or alarm throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        String typeName;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                typeName = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                typeName = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                typeName = getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }

        return typeName;
    }

    /**
     * The view is found lazily and kept; without it the text is dropped.
     */
    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    // Fixed setting; always true.
    static boolean showsNowPlayingText() {
        return true;
    }

    /**
     * This and the other small static helpers clear a field and return the cleared value, so other
     * classes can reset state in one expression.
     */
    static int resetTrackInfoScroll(Audio143095 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Looks the view up once and keeps it; receivers call this with formatted positions.
     */
    final void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    // Fixed setting; always false.
    static boolean notifiesCacheChanges() {
        return false;
    }

    static AudioItem clearTrackInfoItem(Audio143095 activity) {
        activity.trackInfoItem = null;
        return null;
    }

    /**
     * Builds an empty named playlist with the stored modes, puts it in the manager's static slot,
     * and starts the EXPAND action with the resource arrays of files, titles, descriptions and
     * types, asking it to save afterwards. The answer is a PLAYLIST_EXPANDED or ERROR broadcast,
     * and the spinner shown here runs until the receiver hides it. If building fails the current
     * list is shown as it is.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143095.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio143095_PlaylistManager.class);
        Playlist playlist = new PlaylistBuilder(this)
                .setName("Audio143095/playlist_606234_499528_143095")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setActivityName(getClass().getName())
                .build();
        if (playlist != null) {
            // The intent carries only resource ids and the file name, so the playlist itself
            // travels through this slot and must be set before the service starts.
            Audio143095_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio143095_track_files);
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio143095_track_titles);
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio143095_track_descriptions);
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio143095_track_types);
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME",
                    "Audio143095_playlist.json");
            intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * statusText is stored even when the view is missing, so the title survives recreation through
     * the bundle.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    static TrackInfoTask clearMetadataTask(Audio143095 activity) {
        activity.metadataTask = null;
        return null;
    }

    /**
     * Reads REPEAT_MODE from preferences, OFF when nothing is stored. The fallbacks to the
     * playlist, the service and OFF run only if the preferences object is null; a stored name
     * outside RepeatMode makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences sharedPreferences = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            String mode = sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(mode);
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
     * Same scheme as getRepeatMode, with PLAYLIST_MODE and a SEQUENTIAL default.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        SharedPreferences sharedPreferences = getSharedPreferences("com.CyleRia.AghaniNansyAjram.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            String mode = sharedPreferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
            playlistMode = PlaylistMode.valueOf(mode);
        }
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Saves the first visible row and its top offset in pixels, for example row 5 scrolled 20
     * pixels up gives 5 and -20, which setSelectionFromTop in updateList puts back. The player
     * state and current index are written too when a playlist exists.
     */
    private void saveListPosition() {
        int currentPosition = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int offset = (view == null) ? 0 : view.getTop();
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", currentPosition);
                editor.putInt("listTop", offset);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * The gate for acting on the player: true only when a service is held and its playlist is the
     * same as the activity's.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Stops the auto-hide helper and shows the time, but only once the time view has been found;
     * before that nothing happens.
     */
    static void showCurrentTime(Audio143095 activity) {
        if (activity.autoHideHelper != null && activity.currentTimeView != null) {
            activity.autoHideHelper.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True when no TelephonyManager is available or the phone type is anything but
     * PHONE_TYPE_NONE.
     */
    private boolean isNotGsmPhone() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks the share text: with a prepared service, its now-playing text unless that is the
     * no-track string, plus the current item's URI if it asks to share it; otherwise the
     * description of the activity's current item; and when both give nothing, the app title. For
     * example a prepared service showing Song gives the listening_to text with Song.
     */
    private Intent createShareIntent() {
        String title = "";
        if (audioService != null && audioService.isPrepared()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                title = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (title.length() > 0) {
                    title += " ";
                }
                title += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            title = describeItem(playlist.getCurrentItem());
        }
        if (title.length() == 0) {
            title = getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, title);
        return intent;
    }

    /**
     * Before the menu exists there is no item to spin, so the request is parked in
     * progressPending.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Finds the seek bar if needed, zeroes it and shows 0:00.
     */
    static void resetSeekBar(Audio143095 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTime("0:00");
    }

    /**
     * Also drops any parked request so a late onCreateOptionsMenu does not restart the spinner.
     */
    final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Rebuilds the playback area from the service. The seek bar is found again each call and
     * enabled only while the player holds this playlist; when the track is prepared the bar's
     * maximum becomes the duration, position and total fall back to 0 and 0:00 when the service
     * reports -1, and seekUpdater is posted after 1000 ms while playing. A new seek listener and
     * the play buttons are set each time.
     */
    final void updatePlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is only taken from the service while the view reference is null,
                    // as after playTrack or onStop.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTime(TimeFormatter.format(totalTime));
                    } else {
                        setTotalTime("0:00");
                    }
                    // Only a playing track schedules seekUpdater; a paused one keeps its position
                    // on the bar.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
                updatePlayButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Puts the activity's playlist in the manager's static slot before starting SAVE; the intent
     * carries only the file name, so the playlist travels through that slot.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.Audio143095.PlaylistManager.action.SAVE", null, this,
                Audio143095_PlaylistManager.class);
        intent.putExtra("com.CyleRia.AghaniNansyAjram.PlaylistManager.extra.FILENAME", "Audio143095_playlist.json");
        Audio143095_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void startAutoHide(Audio143095 activity) {
        if (activity.autoHideHelper != null) {
            activity.autoHideHelper.start();
        }
    }

    /**
     * Refreshes both icons from the stored modes rather than the playlist's.
     */
    static void updateModeIcons(Audio143095 activity) {
        activity.updateShuffleIcon(activity.getPlaylistMode());
        activity.updateRepeatIcon(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio143095 activity) {
        activity.playTrack(0);
    }

    static boolean clearInitialLoad(Audio143095 activity) {
        activity.needsInitialLoad = false;
        return false;
    }

    static RemoteTrackInfoTask clearListTask(Audio143095 activity) {
        activity.listTask = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons. Play hands the playlist to the service and starts the current
     * index, or 0 without a playlist; pause and stop send the service's actions. Previous and next
     * go to the service only while it plays this list, otherwise they move the activity's own
     * index and redraw. The shuffle box toggles the mode and the repeat box cycles OFF, one track,
     * all tracks, back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int itemId = view.getId();
            if (itemId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int playTrackId = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.TRACK_INDEX", playTrackId);
                    intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (itemId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (itemId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (itemId == R.id.prev) {
                // With the player on another list, only the highlighted track here moves.
                if (isPlayingPlaylist()) {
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
            } else if (itemId == R.id.next) {
                if (isPlayingPlaylist()) {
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
            } else if (itemId == R.id.indicator_shuffle_box) {
                PlaylistMode mode = getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (itemId == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                switch (mode) {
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
     * The group id picks the action and the item id is the list position set by
     * onCreateContextMenu, so the group numbers here must match the ones it adds. An item id of -1
     * and any unknown group go to the superclass; every handled group reports true even when its
     * checks did nothing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        AudioItem audioItem;
        boolean handled;
        int itemId = item.getItemId();
        if (itemId != -1) {
            // With listOffset at 0, position 3 becomes track 3.
            int trackNumber = listOffset + itemId;
            switch (item.getGroupId()) {
                case RingtoneManager.TYPE_RINGTONE:
                    if (ringtoneEnabled) {
                        setAsSound(trackNumber, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    if (notificationEnabled) {
                        setAsSound(trackNumber, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                // Group 3 carries the alarm entry and group 4 the share entry, as added in
                // onCreateContextMenu.
                case 3:
                    if (alarmEnabled) {
                        setAsSound(trackNumber, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        // Builds a plain-text ACTION_SEND intent from describeItem, falling back
                        // to the app title for an empty description; a missing playlist or item
                        // shows a toast instead.
                        Intent intent;
                        if (playlist != null) {
                            audioItem = playlist.getItem(trackNumber);
                            if (audioItem != null) {
                                String description = describeItem(audioItem);
                                String shareText = description.length() == 0
                                        ? getString(R.string.listening_to, MenuHelper.getAppTitle(this, themeId))
                                        : description;
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        audioItem = playlist.getItem(trackNumber);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            // The chosen item is parked here for onPrepareDialog, which starts the
                            // fetch when progress dialog 3 appears.
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        audioItem = playlist.getItem(trackNumber);
                        // Groups 11 and 12 differ only in the autoplay flag; a bound cache service
                        // is called directly, otherwise the DOWNLOAD action starts the service
                        // with the URI.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        audioItem = playlist.getItem(trackNumber);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service; without one nothing happens.
                    if (playlist != null && cacheService != null) {
                        audioItem = playlist.getItem(trackNumber);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(trackNumber);
                    break;
                case 15:
                    playTrack(trackNumber);
                    break;
                case 16:
                    // Pause and stop apply only when the chosen track is the player's current one
                    // on this playlist.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNumber)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setResumeEnabled(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNumber)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setResumeEnabled(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        // On the player's current track this seeks to 0 as well as resetting the
                        // cached progress; on any other track only the cached progress is reset,
                        // and only with a bound cache service. The list is redrawn when anything
                        // changed.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNumber)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setResumeEnabled(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(trackNumber), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(trackNumber), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        audioItem = playlist.getItem(trackNumber);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                // Without a bound cache service the DELETE action starts it with
                                // the URI instead.
                                Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the screen, restores saved state and gets the playlist by one of three paths: while
     * the manager is busy the activity waits for its broadcast, an expandable playlist is loaded
     * through the manager, and otherwise the playlist is built straight from the resource arrays
     * and shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated view's own id, so the controls inside stay findable by
            // their ids.
            stub.setInflatedId(View.NO_ID);
            View controlsView = stub.inflate();
            if (controlsView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView title = (TextView) controlsView.findViewById(R.id.track_title);
                if (title != null) {
                    // A color string that does not parse leaves the default text color.
                    try {
                        title.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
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

        ImageButton prevButton;
        prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton;
        nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }

        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = MenuHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            MenuHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
            MenuHelper.applyTheme(this, actionBar, themeId);
        }

        final ListView listView = getListView();
        // Long presses on rows open the context menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio143095_background_image);
        }

        // Set when track info was showing or being fetched, so the playlist is reloaded at once.
        boolean trackInfoPending;
        if (savedInstanceState != null) {
            // Restores what onSaveInstanceState wrote, under the same keys.
            boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String log = "got mLastBad7Html: " + lastBadHtml;
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Pending when an item was mid-fetch or the info dialog was showing.
            trackInfoPending = trackInfoItem != null ? true : wasShowingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // A saved title is shown again right away.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        // Only a launch without saved state may autoplay.
        needsInitialLoad = savedInstanceState == null;
        // A load or expand already running keeps its result coming by broadcast, so no new request
        // is made.
        if (!Audio143095_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio143095_track_types, R.array.Audio143095_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Passes 0 instead of the fixed age when track info was showing or pending.
                long maxAge = (!showingTrackInfo && !trackInfoPending) ? 0x5265c00L : 0;
                loadPlaylist(maxAge);
            } else {

                // A non-expandable playlist needs no service round trip and is shown at once.
                PlaylistBuilder builder = new PlaylistBuilder(this)
                        .setName("Audio143095/playlist_606234_499528_143095")
                        .setTracks(this, R.array.Audio143095_track_files, R.array.Audio143095_track_titles,
                                R.array.Audio143095_track_descriptions, R.array.Audio143095_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setActivityName(getClass().getName());

                playlist = builder.build();
                updateList(listView);
            }
        } else {

            // After recreation these flags come from the bundle; only a fresh launch recomputes
            // them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio143095_track_types, R.array.Audio143095_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expand still running shows the spinner again; a plain load does not.
            if (Audio143095_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }
        // Volume keys control the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);

        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Adds entries for the pressed row, each with a group id that onContextItemSelected maps to an
     * action and the row position as item id. Rows outside the playlist get no entries.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int trackIndex = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only when the row has an item.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry is hidden when setAsSound would refuse it.
            if (ringtoneEnabled && isNotGsmPhone()) {
                menu.add(RingtoneManager.TYPE_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(RingtoneManager.TYPE_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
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

    /**
     * Managed dialogs: the platform calls this once per id and onPrepareDialog each time the
     * dialog is shown. Id 0 is the about dialog, 2 the track info and 3 the progress shown while
     * info is fetched.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialogBuilder.createAboutDialog(this);
                break;

            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                // Kept in a field because onPrepareDialog fills it and onSaveInstanceState reads
                // its scroll position.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogOkListener(this))
                        .setOnCancelListener(new DialogCancelListener3(this))
                        .create();
                break;

            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new ProgressCancelListener2(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the list menu then the default menu. The share provider gets its intent now, so it
     * reflects the track at menu creation. The refresh item is kept only when needRefreshAction is
     * set, and a spinner parked by showProgress is started now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareMenuItem;

            shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareMenuItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running fetch and drops the service reference, the pending item and the background
     * drawable.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService tmpService = audioService;
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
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
     * Tapping a row plays that track; the negative check guards the offset addition.
     */
    @Override
    protected void onListItemClick(ListView parent, View v, int position, long id) {
        int trackNumber = listOffset + position;
        if (trackNumber >= 0) {
            playTrack(trackNumber);
        }
        super.onListItemClick(parent, v, position, id);
    }

    /**
     * Handles options items; unhandled ids go to MenuHelper and then the superclass. The shuffle
     * items leave handled false, so they are passed on after the mode changes. Repeat items act
     * only with a playlist. Go to current track scrolls to the service's index minus listOffset.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            case R.id.refresh:
                // The position is saved first, so updateList can restore it after the refreshed
                // playlist arrives.
                saveListPosition();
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

            case R.id.goto_current_track:
                AudioService service = audioService;
                if (isPlayingPlaylist() && service.isActive()) {
                    getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            default:
                break;
        }
        if (handled || MenuHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // Saved on every pause so updateList restores it later.
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Fills dialogs just before showing them. For the info dialog each row of heading, line and
     * text is shown only when its field is non-empty. For the progress dialog a fetch starts for
     * the parked item: live streams through StreamMetadataTask unless their URI equals
     * lastBadHtml, assets through an asset descriptor and other items by URI.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the new text is laid out.
                            scrollView.post(new ScrollToBottom(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    // A stream whose URI matches lastBadHtml skips the fetch and posts an empty
                    // result.
                    if (isNewHtml(item.getUri())) {
                        trackInfoItem = item;
                        TrackInfoCallback loadCallback = new TrackInfoCallback(this, item);
                        StreamMetadataTask remoteTask = new StreamMetadataTask(loadCallback);
                        metadataTask = remoteTask;
                        remoteTask.execute(new String[]{item.getUri()});
                    } else {
                        postTrackInfo(item, LoadedTrack.empty());
                    }
                } else {
                    trackInfoItem = item;
                    TrackInfoLoadCallback loadCallback = new TrackInfoLoadCallback(this, item);
                    if (item.isAsset()) {
                        RemoteTrackInfoTask assetTask = new RemoteTrackInfoTask(loadCallback);
                        metadataTask = assetTask;
                        try {
                            String file = item.getUri();
                            String location = playlist != null ? playlist.getFolder() : null;
                            // The asset path is the playlist folder joined to the file, for
                            // example folder music and file a.mp3 give music/a.mp3; no folder or
                            // an empty one uses the file alone.
                            String path = location != null && !"".equals(location) ? location + "/" + file : file;
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            metadataTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnable(this, item));
                            }
                        }
                    } else {
                        RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(loadCallback);
                        metadataTask = remoteTask;
                        remoteTask.execute(new String[]{item.getUri()});
                    }
                }
            } else if (handler != null) {
                // No parked item posts NoItemRunnable.
                handler.post(new NoItemRunnable(this));
            }
        }
    }

    /**
     * Checks the submenu entries matching the stored modes each time the menu is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            SubMenu subMenu = shuffleMenu.getSubMenu();
            if (subMenu != null) {
                MenuItem item = subMenu.findItem((getPlaylistMode() == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            SubMenu subMenu = repeatMenu.getSubMenu();
            if (subMenu != null) {
                int itemId;

                RepeatMode mode = getRepeatMode();
                switch (mode) {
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
                }
                MenuItem item = subMenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, re-syncs with the manager's last status: EXPANDED runs the
     * expand again and SAVED reloads with the fixed age; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            final PlaylistStatus status = Audio143095_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(0x5265c00L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Applies list state restored by onRestoreInstanceState once.
     */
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

    /**
     * Writes the keys onCreate and onRestoreInstanceState read. The dialog's scroll offset is only
     * stored while the dialog shows, and onCreate falls back to 0 otherwise.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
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
     * Binds the audio service unless a bind exists or is pending, registers the receivers for
     * service, ringtone and playlist broadcasts, each once thanks to the null checks, and
     * refreshes the playback area, which leaves the seek bar disabled until a service is held.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        MenuHelper.updateActionBar(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.CyleRia.AghaniNansyAjram.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED");

            filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio143095$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.CyleRia.AghaniNansyAjram.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.AghaniNansyAjram.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio143095$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                    "com.CyleRia.AghaniNansyAjram.Audio143095.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143095.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143095.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143095.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.AghaniNansyAjram.Audio143095.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Audio143095$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        updatePlaybackUi();
    }

    /**
     * Mirrors onStart: saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the cache refresh, unbinds both services, unregisters every receiver and
     * drops the cached views, so the next onStart registers and looks them up afresh.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Audio143095_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (listLoadTask != null) {
            listLoadTask.cancel(true);
            listLoadTask = null;
        }

        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        // bindCacheService bound the cache service and registered its receiver.
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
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
        trackTitleView = null;

        seekBar = null;
        // The spinner stops and any parked request is dropped.
        hideProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    // A fixed setting; the connections hand it to the service as its resume setting.
    static boolean isFirstRun() {
        return firstRun;
    }

    /**
     * The last step of connecting to the audio service: binds the cache service, registers its
     * receiver, and starts the task that brings the items' cache states in line with the player.
     */
    void bindCacheService() {
        // Binds only while cacheBound is false; onStop clears the flag after unbinding.
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter();
            // Each short name becomes a full broadcast action with the cache service's prefix.
            for (String action : new String[] { "CANCELLED", "ERROR", "SAVED", "LOADED", "STATUS_CHANGE",
                    "DELETED", "DOWNLOADED", "DOWNLOADING", "ALREADY_IN_CACHE" }) {
                filter.addAction("com.CyleRia.AghaniNansyAjram.AudioCache.broadcast." + action);
            }
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Audio143095$AudioCacheServiceReceiver();
            cacheReceiver.activity = this;
            registerReceiver(cacheReceiver, filter);
        }
        // A previous refresh is cancelled so only one runs at a time.
        if (listLoadTask != null) {
            listLoadTask.cancel(true);
        }
        listLoadTask = new CacheRefreshTaskV1();
        listLoadTask.activity = this;
        listLoadTask.execute();
    }
}
