/*
 * Turns the audio service's broadcasts into screen updates for the activity it was built with.
 * onReceive acts only while the player holds the activity's own playlist, then branches on the
 * action: state changes redraw the buttons, seek bar and title, position changes move the seek bar
 * and time label, text changes set the title, and errors show their message as the title.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio143095$AudioServiceReceiver extends BroadcastReceiver {
    final Audio143095 activity;

    public Audio143095$AudioServiceReceiver(Audio143095 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about another playlist are ignored, so this screen never mirrors a list it
        // does not show.
        if (activity.isPlayingPlaylist()) {
            if ("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.STATE");
                intent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws for a name outside PlayerState, and a missing extra gives a
                // null name, which also throws.
                switch (PlayerState.valueOf(stateName)) {
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        // Passing true shows the pause button only if isPlayingPlaylist still
                        // holds, since updatePlayButtons checks it again.
                        Audio143095.showPlayButtons(activity, true);
                        Audio143095.showCurrentTime(activity);
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        Audio143095.resetSeekBar(activity);
                        Audio143095.showPlayButtons(activity, false);
                        Audio143095.showCurrentTime(activity);
                        // Clears the title unless it already reads the no-track text, so a stopped
                        // player leaves a blank title rather than the last track's name.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        Audio143095.refreshesPlaybackUi();
                        // Reloads duration, position and time labels from the service and
                        // schedules seekUpdater while playback runs.
                        activity.updatePlaybackUi();
                        Audio143095.showPlayButtons(activity, true);
                        Audio143095.showCurrentTime(activity);
                        break;
                    case Paused:
                        Audio143095.showPlayButtons(activity, false);
                        // Paused is the one state that starts the auto-hide helper; the other
                        // handled states call showCurrentTime, which stops it.
                        Audio143095.startAutoHide(activity);
                        break;
                    default:
                        break;
                }
                // Redraws every row after any state change so the list shows the new player state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position is in the same units as the seek bar's maximum, which
                    // updatePlaybackUi sets to the service's duration.
                    int position = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(Audio143095.formatTime(position));
                } else {
                    Audio143095.tracksSeekPosition();
                }
            } else if ("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio143095.showsNowPlayingText();
                String text = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.NOW_PLAYING_TEXT");
                // A null or empty text shows the no-track string; a real text is blanked when the
                // player is stopped and the title does not already show no-track, matching the
                // Stopped case above.
                if (text != null && text.length() != 0) {
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(text);
            } else if (!"com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED".equals(action)
                    && "com.CyleRia.AghaniNansyAjram.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
