/*
 * Turns the audio service's broadcasts into view updates on the activity: play state, seek
 * position, now-playing text and error messages. The receiver reads and writes the activity's
 * package fields directly (seek bar, blink view, loading indicator, status text) and calls its
 * helpers such as updateSeekBar and setTrackTitle. onStart registers one instance with a filter
 * for the five actions compared here, and onStop unregisters it. Every branch first requires
 * isPlayingPlaylist, so nothing changes unless the service and this activity hold the same
 * playlist.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Applies AudioService broadcasts to the activity's views. Broadcasts are ignored unless the
 * service is playing this activity's playlist.
 */
public class Audio143870$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once in the constructor. onStop unregisters and drops the receiver, and onStart creates
     * a fresh one with the current activity.
     */
    final Audio143870 activity;

    public Audio143870$AudioServiceReceiver(Audio143870 audio143870) {
        super();
        this.activity = audio143870;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingPlaylist is false while the activity's audioService or playlist is null, so
        // every broadcast is dropped in that case.
        if (activity.isPlayingPlaylist()) {
            if (Audio143870.BROADCAST_STATE_CHANGED.equals(action)) {
                // valueOf throws when the state extra is missing or holds an unknown name.
                PlayerState state = PlayerState
                        .valueOf(intent.getStringExtra(Audio143870.EXTRA_STATE));
                intent.getIntExtra(Audio143870.EXTRA_PLAYER_TYPE, 0);
                switch (state) {
                    // While preparing, the title is updated and the pause button is shown.
                    // Progress restarts at 0:00.
                    case Preparing:
                        if (activity.audioService != null)
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        // Passing true shows the pause button here, because updatePlayPauseButtons
                        // also needs isPlayingPlaylist, which was just checked above.
                        activity.updatePlayPauseButtons(true);
                        if (activity.blinkView != null
                                && activity.loadingIndicator != null) {
                            activity.loadingIndicator.stop();
                            activity.blinkView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setTimeText("0:00");
                        break;
                    case Playing:
                        // updateSeekBar sets the range from the service duration and refreshes
                        // both time labels. While the service plays, it also schedules the next
                        // progress tick one second later.
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if (activity.blinkView != null
                                && activity.loadingIndicator != null) {
                            activity.loadingIndicator.stop();
                            activity.blinkView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // While paused, the loading indicator starts, which is the blink runnable from
                    // the activity.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.loadingIndicator != null)
                            activity.loadingIndicator.start();
                        break;
                    case Stopped:
                        // onStop sets the seek bar field to null, so a stop that arrives before
                        // updateSeekBar has run again looks the view up here first.
                        if (activity.seekBar == null)
                            activity.seekBar = (SeekBar) activity
                                    .findViewById(R.id.seekbar);
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.blinkView != null
                                && activity.loadingIndicator != null) {
                            activity.loadingIndicator.stop();
                            activity.blinkView.setVisibility(View.VISIBLE);
                        }
                        // Clears the title on stop, unless it already shows the no-track text.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity
                                        .getString(R.string.no_track)))
                            activity.setTrackTitle("");
                        break;
                    default:
                        break;
                }
                // Runs after every state case, including the default one, so the rows are redrawn
                // for the new state.
                BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
                if (baseAdapter != null)
                    baseAdapter.notifyDataSetChanged();
            } else {
                // The position extra goes straight into the seek bar, whose maximum updateSeekBar
                // set from getDuration, so both values must use the same units. A missing extra
                // reads as 0 and shows 0:00. Nothing happens while the seek bar is null.
                if (Audio143870.BROADCAST_POSITION_CHANGED
                        .equals(action)) {
                    if (activity.seekBar != null) {
                        int position = intent.getIntExtra(
                                Audio143870.EXTRA_SEEK_POSITION, 0);
                        activity.seekBar.setProgress(position);
                        activity.setTimeText(TimeFormatter
                                .format(position));
                    }
                } else {

                    if (Audio143870.BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
                        String text = intent
                                .getStringExtra(Audio143870.EXTRA_NOW_PLAYING_TEXT);
                        // Missing text shows the no-track string. When the service has stopped,
                        // new text blanks the title, unless the title already shows the no-track
                        // text.
                        if (text == null || text.length() == 0) {
                            text = activity
                                    .getString(R.string.no_track);
                        } else {
                            if (activity.audioService != null
                                    && activity.audioService.getState() == PlayerState.Stopped
                                    && activity.statusText != null) {
                                if (!activity.statusText.equals(activity
                                        .getString(R.string.no_track)))
                                    text = "";
                            }
                        }
                        activity.setTrackTitle(text);
                    } else {
                        // A track change passes the filter but changes nothing here.
                        if (Audio143870.BROADCAST_TRACK_CHANGED
                                .equals(action)) {
                        } else {
                            // A null error message leaves the current title as it is.
                            if (Audio143870.BROADCAST_ERROR
                                    .equals(action)) {
                                String errorMessage = intent
                                        .getStringExtra(Audio143870.EXTRA_ERROR_MESSAGE);
                                if (errorMessage != null)
                                    activity.setTrackTitle(errorMessage);
                            }
                        }
                    }
                }
            }
        }
    }
}
