/*
 * Keeps at most one MediaPlayer at a time and a state that goes from Stopped to Preparing to
 * Playing, between Playing and Paused, and back to Stopped. Every change of state passes through
 * setState, which copies it into the playlist, broadcasts it with the player type, and starts or
 * cancels the once-a-second position ticker. playCurrentItem is the single way into playback: it
 * releases the old player, announces the track, chooses the asset, the cached file or the network
 * URI, and prepares asynchronously, so that onPrepared starts the sound. onCompletion, the cache
 * receiver and fail all lead back to playCurrentItem or stop.
 */
package com.CyleRia.AghaniNansyAjram;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * The playback service every playlist screen binds. A screen hands it its playlist, then sends
 * play, pause, stop, next and previous as intents with the actions this service gives out, and
 * seeks through seekTo. A MediaPlayer plays the playlist's current item: a bundled file from the
 * playlist's assets folder, a downloaded file from the download cache, anything else from its
 * URI. At the end of a track the playlist moves on by its repeat and shuffle modes. Every change
 * is broadcast to the screens' receivers. A track of the playlist that the cache has downloaded
 * with autoplay on is played from its file.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Command actions, broadcast actions and extra names are all built from these prefixes, so an
     * intent matches here, or in a receiver, only when it uses the same strings.
     */
    private static final String ACTION = "com.CyleRia.AghaniNansyAjram.audio.action.";
    private static final String BROADCAST = "com.CyleRia.AghaniNansyAjram.broadcast.";
    private static final String EXTRA = "com.CyleRia.AghaniNansyAjram.extra.";

    /** How often the position is broadcast while a track plays, in milliseconds. */
    private static final int POSITION_INTERVAL = 1000;

    /**
     * A Handler built with no argument uses the looper of the thread that creates the service,
     * which for a Service is the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * Reschedules itself only while Playing, so any other state ends the chain on its next run.
     */
    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            if (state == PlayerState.Playing) {
                broadcastPosition();
                handler.postDelayed(this, POSITION_INTERVAL);
            }
        }
    };

    /**
     * Null whenever nothing is loaded; only releasePlayer clears it, and each track gets a fresh
     * instance rather than a reused one.
     */
    private MediaPlayer player;
    /**
     * Volatile so that reads from other threads see the latest write; setState and onDestroy are
     * the only writers.
     */
    private volatile PlayerState state = PlayerState.Stopped;
    private volatile Playlist playlist;
    /**
     * Kept after stop, so getNowPlayingText still names the last track.
     */
    private volatile AudioItem currentItem;
    /**
     * Set true in playCurrentItem only when the data source is the raw URI, not an asset or a
     * cached file.
     */
    private volatile boolean streaming;
    /**
     * Set back to true after every command intent, so a false from setResumeEnabled lasts for
     * exactly one command.
     */
    private boolean resumeEnabled = true;
    /**
     * An int handed in by callers and echoed in every state broadcast; this service gives it no
     * other meaning.
     */
    private int playerType;

    /**
     * Null until the cache binding completes and again after it drops; getCachedPath then treats
     * every remote file as not cached.
     */
    private AudioCacheService cacheService;
    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            cacheService = ((AudioCacheService.AudioCacheServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheService = null;
        }
    };

    /** Plays the track of the playlist that a download asked for with autoplay is done for. */
    private final BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Yields -1 when there is no playlist, when AUTOPLAY is false or absent, or when
            // indexOfUri reports -1 for FROM_URI; both extras are read under this service's EXTRA
            // prefix.
            int index = playlist != null && intent.getBooleanExtra(EXTRA + "AUTOPLAY", false)
                    ? playlist.indexOfUri(intent.getStringExtra(EXTRA + "FROM_URI")) : -1;

            if (index != -1) {
                // The index must move first, because playCurrentItem always plays whatever the
                // playlist calls current.
                playlist.setCurrentIndex(index);
                playCurrentItem();
            }
        }
    };

    /**
     * Binder that hands a bound screen this AudioService.
     */
    public static class AudioServiceBinder extends ServiceBinder {
        AudioServiceBinder(AudioService service) {
            super(service);
        }

        /**
         * Narrows the inherited result, so callers of this binder need no cast.
         */
        @Override
        public AudioService getService() {
            return (AudioService) super.getService();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The download cache tells which remote files have a local copy to play instead.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        // Both a finished download and a file found already in the cache reach cacheReceiver; the
        // default category matches intents that carry it.
        IntentFilter filter = new IntentFilter(AudioCacheService.t_broadcast + "DOWNLOADED");

        filter.addAction(AudioCacheService.t_broadcast + "ALREADY_IN_CACHE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(cacheReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The extra is optional; when it is absent the previous player type is kept.
        playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
        return new AudioServiceBinder(this);
    }

    /**
     * Handles the command intents the screens build from the action getters.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one with no action, is ignored, and resumeEnabled stays as it is.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();

            playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
            if (action.equals(getPlayAction())) {
                // TRACK_INDEX defaults to -1, which play treats as outside the list, so it falls
                // back to the current index.
                play(intent.getIntExtra(EXTRA + "TRACK_INDEX", -1));
            } else if (action.equals(getPauseAction())) {
                pause();
            } else if (action.equals(getStopAction())) {
                stop();
            } else if (action.equals(getNextAction())) {
                skip(true);
            } else if (action.equals(getPreviousAction())) {
                skip(false);
            }
            // Runs after the command, so the command itself still sees a false that a screen set
            // just before sending it.
            resumeEnabled = true;
        }
        // START_NOT_STICKY: after the process is killed the system does not restart the service by
        // itself; playback resumes only when a new command arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        // Written directly rather than through setState, so no STATE_CHANGED broadcast goes out on
        // destroy.
        state = PlayerState.Stopped;
        unbindService(cacheConnection);
        unregisterReceiver(cacheReceiver);
        super.onDestroy();
    }

    public String getPlayAction() {
        return ACTION + "PLAY";
    }

    public String getPauseAction() {
        return ACTION + "PAUSE";
    }

    public String getStopAction() {
        return ACTION + "STOP";
    }

    public String getNextAction() {
        return ACTION + "NEXT";
    }

    public String getPreviousAction() {
        return ACTION + "PREVIOUS";
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Takes the playlist that play, next and previous then work on. A track already playing goes
     * on until the next command.
     */
    public void setPlaylist(Playlist playlist) {
        // Sends no broadcast and copies no state; the screen connections follow this call with
        // notifyPlaylistChanged.
        this.playlist = playlist;
    }

    /**
     * Tells the service that the playlist handed over by setPlaylist is now the one to follow: it
     * takes on the player's state, and the screens hear that the track list changed.
     */
    public void notifyPlaylistChanged() {
        if (playlist != null) {
            // A list that has just been handed over therefore shows Playing at once when a track
            // is already playing.
            playlist.setPlayerState(state);
        }
        broadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
    }

    /**
     * Whether the next play request may resume the paused track where it stopped. When turned off,
     * that request starts its TRACK_INDEX from the beginning. Screens turn it off before a request
     * of their own and hand over their setting when they connect; every request turns it back on.
     */
    public void setResumeEnabled(boolean resumeEnabled) {
        this.resumeEnabled = resumeEnabled;
    }

    public PlayerState getState() {
        return state;
    }

    /** True while nothing is being played: the player is stopped. */
    public boolean isIdle() {
        return state == PlayerState.Stopped;
    }

    /** True while a track is being prepared, played or is paused. */
    public boolean isActive() {
        return state != PlayerState.Stopped;
    }

    /** True while a track is loaded in the player, so that its position and duration are known. */
    public boolean isPrepared() {
        // Preparing is left out, so position and duration are read only after onPrepared has
        // started the player.
        return state == PlayerState.Playing || state == PlayerState.Paused;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    /** True when the current track is played from the network rather than from a local file. */
    public boolean isStreaming() {
        return streaming;
    }

    /** The item being played, or the last one played; null before the first track. */
    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /**
     * The text that names the current track: "Title (Artist, Album, Year)" with the empty parts
     * left out, or its URI when it has no title; the no_track text when there is no track.
     */
    public String getNowPlayingText() {
        // Copied into a local, so one snapshot is used even if another thread changes currentItem
        // meanwhile.
        AudioItem item = currentItem;

        if (item == null) {
            return getString(R.string.no_track);
        }

        String text = item.getTitle();

        if (text.length() == 0) {
            // A track with no title shows only its URI; artist, album and year are not added.
            return item.getUri();
        }

        String details = "";

        // With artist "A", album "" and year "Y", the loop builds "A, Y", giving "Title (A, Y)";
        // when all three are empty the title stands alone. Genre is never shown.
        for (String part : new String[] { item.getArtist(), item.getAlbum(), item.getYear() }) {
            if (part.length() > 0) {
                details += details.length() > 0 ? ", " + part : part;
            }
        }
        if (details.length() > 0) {
            text += " (" + details + ")";
        }
        return text;
    }

    /** Length of the current track in milliseconds, or -1 when it is not known. */
    public int getDuration() {
        if (isPrepared()) {
            int duration = player.getDuration();

            // A reported length of 0 or less, as MediaPlayer gives for a stream of unknown length,
            // becomes -1.
            return duration > 0 ? duration : -1;
        }
        return -1;
    }

    /** Position in the current track in milliseconds, or -1 when it is not known. */
    public int getPosition() {
        return isPrepared() ? player.getCurrentPosition() : -1;
    }

    /** Moves the current track to the position, in milliseconds. */
    public void seekTo(int position) {
        if (isPrepared()) {
            // The position is broadcast at once, so screens need not wait for the next tick.
            player.seekTo(position);
            broadcastPosition();
        }
    }

    public PlaylistMode getPlaylistMode() {
        // Without a playlist, callers get SEQUENTIAL and repeat OFF rather than null.
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    public RepeatMode getRepeatMode() {
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    /**
     * Plays the track at the index, or the current one when the index is not in the list. A paused
     * track that is asked for again is resumed, unless resuming has been turned off.
     */
    private void play(int index) {
        // With nothing to play, the state and the player stay as they are.
        if (playlist == null || playlist.size() == 0) {
            return;
        }
        if (!playlist.isValidIndex(index)) {
            index = playlist.getCurrentIndex();
        }
        // Computed before the index moves, so it compares the requested track with the one the
        // player holds. Paused on track 2, a request for 2 resumes it and a request for 3 starts 3
        // afresh.
        boolean loaded = isPrepared() && AudioItem.isSame(currentItem, playlist.getItem(index));

        // An index still invalid here means the playlist's own current index was out of range too,
        // so next(MANUAL) picks a track by the playlist's modes.
        if (playlist.isValidIndex(index)) {
            playlist.setCurrentIndex(index);
        } else {
            playlist.next(AdvanceReason.MANUAL);
        }
        // resume acts only when Paused; a loaded track that is already Playing reaches resume,
        // which does nothing, so it simply keeps playing.
        if (loaded && resumeEnabled) {
            resume();
        } else {
            playCurrentItem();
        }
    }

    private void resume() {
        if (state == PlayerState.Paused) {
            player.start();
            setState(PlayerState.Playing);
        }
    }

    private void pause() {
        if (state == PlayerState.Playing) {
            player.pause();
            // Leaving Playing also stops the position ticker inside setState.
            setState(PlayerState.Paused);
        }
    }

    private void stop() {
        // Releasing first also cancels the ticker; the broadcast is skipped when already stopped,
        // so repeated stops send nothing.
        releasePlayer();
        if (state != PlayerState.Stopped) {
            setState(PlayerState.Stopped);
        }
    }

    /**
     * Moves to the next or previous track of the playlist and plays it. Where the playlist does
     * not move (an end with repeat off), the current track goes on as it is.
     */
    private void skip(boolean forward) {
        if (playlist == null) {
            return;
        }

        int index = playlist.getCurrentIndex();

        if (forward) {
            playlist.next(AdvanceReason.MANUAL);
        } else {
            playlist.previous();
        }
        // A move that lands on the same index sends nothing to the player.
        if (playlist.getCurrentIndex() != index) {
            playCurrentItem();
        }
    }

    /**
     * Starts preparing the playlist's current item. The screens hear of the new track first, so
     * that they read its now-playing text when the Preparing state reaches them.
     */
    private void playCurrentItem() {
        // Read before the old player is released; a null item ends in stop, which broadcasts
        // Stopped only if something was active.
        AudioItem item = playlist.getCurrentItem();

        releasePlayer();
        if (item == null) {
            stop();
            return;
        }
        // Set before any broadcast, because getNowPlayingText and fail read it.
        currentItem = item;
        streaming = false;
        broadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
        broadcastNowPlayingText();
        // Preparing does not start the ticker; that waits for Playing in onPrepared.
        setState(PlayerState.Preparing);

        // A fresh player for each track; onPrepared, onCompletion and onError all ignore any
        // player that is not the current one.
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                // The asset path is the folder, a slash and the URI: folder "a" with URI "b.mp3"
                // opens "a/b.mp3". A missing asset, or one stored compressed, makes openFd throw
                // an IOException, which reaches fail.
                AssetFileDescriptor descriptor = getAssets().openFd(playlist.getFolder() + '/' + item.getUri());

                try {
                    player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                            descriptor.getLength());
                } finally {
                    // MediaPlayer lets the caller close the descriptor once setDataSource returns;
                    // the finally also closes it when that call throws.
                    descriptor.close();
                }
            } else {
                String path = getCachedPath(item);

                if (path != null) {
                    // A local copy is played, so streaming stays false.
                    player.setDataSource(path);
                } else {
                    player.setDataSource(item.getUri());
                    streaming = true;
                }
            }
            // Asynchronous: the track starts in onPrepared, and errors during preparation arrive
            // at onError, not at these catches.
            player.prepareAsync();
        } catch (IOException e) {
            // Every kind of failure broadcasts ERROR and stops, so the state never stays at
            // Preparing.
            fail(e);
        } catch (IllegalArgumentException e) {
            fail(e);
        } catch (IllegalStateException e) {
            fail(e);
        } catch (SecurityException e) {
            fail(e);
        }
    }

    /** Returns the path of the downloaded copy of a remote file, or null when there is none. */
    private String getCachedPath(AudioItem item) {
        // isCacheable limits the lookup to FILE items; the other remote sources always stream.
        if (cacheService != null && item.isCacheable() && cacheService.isCached(item.getUri())) {
            String path = cacheService.getFilePath(item.getUri());

            // A cache entry whose file has gone falls back to streaming the URI.
            if (path != null && path.length() > 0 && new File(path).exists()) {
                return path;
            }
        }
        return null;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // A callback from a player that was released earlier is ignored.
        if (mediaPlayer == player) {
            player.start();
            setState(PlayerState.Playing);
        }
    }

    /**
     * Moves on by the playlist's modes: repeat one track plays it again, the end of the list stops
     * unless all tracks repeat.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mediaPlayer != player) {
            return;
        }
        if (playlist == null) {
            stop();
            return;
        }

        int index = playlist.getCurrentIndex();

        playlist.next(AdvanceReason.AUTOMATIC);
        // Example: at the last of three tracks with repeat off, if next leaves the index at 2,
        // playback stops; when the index stays at 2 with a repeat mode on, the same track is
        // played again.
        if (playlist.getCurrentIndex() == index && playlist.getRepeatMode() == RepeatMode.OFF) {
            stop();
        } else {
            playCurrentItem();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (mediaPlayer == player) {
            // what and extra are MediaPlayer's own codes and only go into the log message.
            fail(new IOException("MediaPlayer error " + what + ", " + extra));
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    /** Gives up on the current track: the screens get the error, and the player stops. */
    private void fail(Exception e) {
        AudioItem item = currentItem;
        // currentItem is set before every path that reaches fail, so this names the track that
        // failed, and an untitled track is named by its URI.
        String name = item.getTitle().length() > 0 ? item.getTitle() : item.getUri();
        Intent intent = new Intent(BROADCAST + "ERROR");

        Log.w("AudioService", "Unable to play " + item.getUri(), e);
        intent.putExtra(EXTRA + "ERROR_MESSAGE", getString(R.string.unable_to_play_track, name));
        broadcast(intent);
        // Stopping comes after the error broadcast, so screens get the message before the Stopped
        // state.
        stop();
    }

    private void releasePlayer() {
        // Removing the ticker first means broadcastPosition never runs against a null player.
        handler.removeCallbacks(positionUpdater);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(PlayerState newState) {
        Intent intent = new Intent(BROADCAST + "STATE_CHANGED");

        // The field changes before the broadcast, so a screen that calls back on receipt reads the
        // new state.
        state = newState;
        if (playlist != null) {
            playlist.setPlayerState(newState);
        }
        intent.putExtra(EXTRA + "STATE", newState.name());
        intent.putExtra(EXTRA + "PLAYER_TYPE", playerType);
        broadcast(intent);

        // Removing before posting keeps at most one tick pending when Playing is set twice in a
        // row.
        handler.removeCallbacks(positionUpdater);
        if (newState == PlayerState.Playing) {
            handler.postDelayed(positionUpdater, POSITION_INTERVAL);
        }
    }

    private void broadcastPosition() {
        Intent intent = new Intent(BROADCAST + "POSITION_CHANGED");

        // Reached only while a player is set: from the ticker while Playing and from seekTo while
        // prepared.
        intent.putExtra(EXTRA + "SEEK_POSITION", player.getCurrentPosition());
        broadcast(intent);
    }

    private void broadcastNowPlayingText() {
        Intent intent = new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED");

        intent.putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText());
        broadcast(intent);
    }

    private void broadcast(Intent intent) {
        // An intent that carries a category matches only filters that list it, so the receivers
        // have to add CATEGORY_DEFAULT.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }
}
