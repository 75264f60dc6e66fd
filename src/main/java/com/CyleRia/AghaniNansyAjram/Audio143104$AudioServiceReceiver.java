/*
 * Turns the audio service's broadcasts into updates of the activity's player controls. Every
 * action is ignored unless the service holds the same playlist as the activity, so a service
 * playing another list never moves this screen's seek bar or title. State changes set the seek
 * bar, play and pause buttons, loading indicator and title, then redraw the list. Position,
 * now-playing text and error broadcasts each update a single view. The activity creates and
 * registers it in onStart and unregisters it in onStop.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio143104$AudioServiceReceiver extends BroadcastReceiver {
        final Audio143104 activity;

        public Audio143104$AudioServiceReceiver(Audio143104 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (activity.isPlayingCurrentPlaylist()) {
                if ("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED".equals(action)) {

                    // get the player state
                    final String valueStr = intent
                            .getStringExtra("com.CyleRia.AghaniNansyAjram.extra.STATE");

                    final int playerTypeNbr =
                            intent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);

                    // The STATE extra must be the exact name of a PlayerState constant;
                    // Enum.valueOf throws for a null or unknown name.
                    final PlayerState playerState =
                            PlayerState.valueOf(valueStr);

                    switch (playerState) {
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopLoadingIndicator();
                        // A stopped player blanks the title, except when the title already holds
                        // the no-track text, which is left showing.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.startLoadingIndicator();
                        break;
                    // Preparing shows the service's now-playing text and resets the position
                    // display to zero.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopLoadingIndicator();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Playing:
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.stopLoadingIndicator();

                        break;
                    default:
                        break;
                    }

                    // Notified after every state change so the rows are redrawn for the new state;
                    // only BaseAdapter is assumed here.
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED".equals(action)) {
                    if (activity.seekBar != null) {
                        // SEEK_POSITION goes to the seek bar and, formatted by TimeFormatter, to
                        // the current-time label; a missing extra counts as position 0.
                        int position = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(position);
                        activity.setCurrentTime(TimeFormatter.format(position));
                    }
                } else if ("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlaying = intent.getStringExtra(
                            "com.CyleRia.AghaniNansyAjram.extra.NOW_PLAYING_TEXT");
                    // Non-empty text is shown, except that it is blanked while the service is
                    // stopped and the title is not the no-track text; null or empty text shows the
                    // no-track string instead.
                    if (nowPlaying != null && nowPlaying.length() != 0) {
                        if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
                                && activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            nowPlaying = "";
                        }
                    } else {
                        nowPlaying = activity.getString(R.string.no_track);
                    }
                    activity.setTrackTitle(nowPlaying);
                } else if ("com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED".equals(action)) {
                    // nothing to do for a track change

                } else if ("com.CyleRia.AghaniNansyAjram.broadcast.ERROR".equals(action)) {
                    // Errors replace the title with ERROR_MESSAGE; a broadcast without a message
                    // leaves the title as it was.
                    String msgStr = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.ERROR_MESSAGE");
                    if (msgStr != null) {
                        activity.setTrackTitle(msgStr);
                    }
                }
            }
        }

    }
