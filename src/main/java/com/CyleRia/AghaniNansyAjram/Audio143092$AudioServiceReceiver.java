/*
 * Turns the audio service's broadcasts into updates of the activity's controls, title line and
 * track list. Every action is ignored unless the activity's playlist is the one the service holds,
 * so broadcasts about another playlist leave this screen alone. STATE_CHANGED sets the play/pause
 * buttons, seek bar, time text and position timer for the new player state, then redraws the list.
 * POSITION_CHANGED moves the seek bar and time text, and NOW_PLAYING_TEXT_CHANGED and ERROR set
 * the title line. The receiver reads and writes the activity's package-private fields directly,
 * and any of those views may still be null, so each is checked before use.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio143092$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity passes itself in; it registers the receiver in onStart and unregisters it in
     * onStop.
     */
    final Audio143092 activity;

    public Audio143092$AudioServiceReceiver(Audio143092 activity) {
        this.activity = activity;
    }
    
    @Override
	public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();

		// isPlaylistPlaying is false while audioService is null, so broadcasts that arrive before
		// the service connection is made are dropped.
		if (activity.isPlaylistPlaying()) {
			if ("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED".equals(action)) {
				String playerStateName = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.STATE");
				int playerType = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the STATE extra is missing, so the sender must supply
				// a PlayerState name.
				PlayerState playerState = PlayerState.valueOf(playerStateName);

				switch(playerState) {
				// A new track is loading. Show its title, show the pause button, and reset the
				// position to 0:00 before any POSITION_CHANGED arrives.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(
								activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					// The timer is stopped before the time view is made visible, so the visibility
					// set here is the last one applied.
					if (activity.positionTimer != null) {
						if (activity.currentTimeView != null) {
							activity.positionTimer.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Playing:
					// updateSeekBar reloads the max, position and both time texts from the
					// service, and schedules the periodic updater while playing.
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.positionTimer != null) {
						if (activity.currentTimeView != null) {
							activity.positionTimer.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					// Paused is the only state that starts the timer; the other handled states
					// stop it.
					if (activity.positionTimer != null) {
						activity.positionTimer.start();
					}
					break;
				case Stopped:
					// The field is looked up again here because onStop sets seekBar to null.
					if (activity.seekBar == null) {
						activity.seekBar =
								(SeekBar)activity.findViewById(R.id.seekbar); 
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.positionTimer != null) {
						if (activity.currentTimeView != null) {
							activity.positionTimer.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					// After a stop, the title is cleared unless it is already null or the no-track
					// text. NOW_PLAYING_TEXT_CHANGED below applies the same rule.
					if (activity.statusText == null || activity.statusText.equals(
							activity.getString(R.string.no_track))) {
						;
					} else {
						activity.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				// Redraws the rows after every state change so each row matches the player. The
				// cast requires the list adapter to be a BaseAdapter.
				BaseAdapter arrayAdapter = ((BaseAdapter)activity.getListAdapter());
				if (arrayAdapter != null) {
					arrayAdapter.notifyDataSetChanged();
				}
			} else if ("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The same value drives both the bar and the time text, so the two stay in
					// step.
					int seekPosition = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			} else if ("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.NOW_PLAYING_TEXT");

				// Do not set null or empty text.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else {
					// Once stopped, clear the title unless it already shows "no track".
					if (activity.audioService != null &&
							activity.audioService.getState() ==
							PlayerState.Stopped) {
						if (activity.statusText == null || 
								activity.statusText.equals(activity.getString(R.string.no_track))) {
							;
						} else {
							nowPlayingText = "";
						}
					}
				}
				// The title is set on every call, even when the text above was replaced by the
				// no-track string or by an empty one.
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.CyleRia.AghaniNansyAjram.broadcast.ERROR".equals(action)) {
				// Display the player's error message to the user
				String alertMessage = 
						intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.ERROR_MESSAGE");

				// A missing message leaves the current title unchanged.
				if (alertMessage != null) {
					activity.setTrackTitle(alertMessage);
				}
			}
		}
	}
}
