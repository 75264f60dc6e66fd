/*
 * Updates the activity's playback controls from playback service broadcasts, but only while the
 * service holds the same playlist as the activity. STATE_CHANGED sets the play and pause buttons,
 * seek bar, time label, loading indicator and title for each state, then redraws the list rows.
 * POSITION_CHANGED moves the seek bar and time label, and NOW_PLAYING_TEXT_CHANGED and ERROR set
 * the title. It writes straight into the activity's package fields and looks up the seek bar
 * itself when that field is still null.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio143139$AudioServiceReceiver extends BroadcastReceiver {
    final Audio143139 activity;

    /**
     * Registered in the activity's onStart and unregistered in onStop, so it hears broadcasts only
     * while the activity is started.
     */
    public Audio143139$AudioServiceReceiver(Audio143139 mainActivity) {
        activity = mainActivity;
    }

    /**
     * Turns the STATE extra into a PlayerState. A missing or unknown name gives null, so onReceive
     * drops the broadcast instead of throwing.
     */
    private static PlayerState parseState(String stateName) {
        if (stateName == null) {
            return null;
        }
        try {
            return PlayerState.valueOf(stateName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // Broadcasts about a playlist other than the one on screen are ignored, so another
        // playlist's playback does not touch these controls.
        if (activity.isPlayingPlaylist()) {
            if ("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.STATE");
                intent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
                PlayerState state = parseState(stateName);
                if (state == null) {
                    return;
                }
                final BaseAdapter adapter;
                switch (state) {
                    // A track is starting: take its title from the service, show the pause button,
                    // and reset the bar and time to zero.
                    case Preparing:
                        if (activity.audioService != null) {
                            String nowPlayingText = activity.audioService.getNowPlayingText();
                            activity.setTrackTitle(nowPlayingText);
                        }
                        activity.updatePlayPauseButtons(true);
                        // The indicator is stopped only when the time view exists, because the
                        // indicator uses currentTimeView as its text view.
                        if (activity.loadingIndicator != null && activity.currentTimeView != null) {
                            activity.loadingIndicator.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                        
                    case Stopped:
                        // The seek bar field may still be null before updatePlaybackUi has run, so
                        // it is looked up here.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.loadingIndicator != null && activity.currentTimeView != null) {
                            activity.loadingIndicator.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked unless it already shows the no_track text. A null
                        // statusText leaves the title as it is.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                        
                    case Playing:
                        // updatePlaybackUi reads maximum, position and title from the service
                        // again and starts the periodic progress updates.
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        if (activity.loadingIndicator != null && activity.currentTimeView != null) {
                            activity.loadingIndicator.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        // Pausing starts the loading indicator and, unlike the other states,
                        // leaves the time view's visibility alone.
                        activity.updatePlayPauseButtons(false);
                        if (activity.loadingIndicator != null) {
                            activity.loadingIndicator.start();
                        }
                        break;

                    default:
                        break;
                }

                adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar the position is dropped. The same value feeds both the bar
                // and the formatted time label.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows no_track. A real text becomes an empty title when
                // the service is stopped and the title is not already no_track, so a stopped
                // player shows no stale track name.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null &&
                        activity.audioService.getState() == PlayerState.Stopped &&
                        activity.statusText != null &&
                        !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
            } else if (!"com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED".equals(action)
                    && "com.CyleRia.AghaniNansyAjram.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
