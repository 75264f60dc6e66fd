/*
 * Turns the audio service's broadcasts into updates of the activity's player controls. State
 * changes reset or refresh the seek bar, the time text, the play/pause buttons and the blinking
 * indicator; position updates move the seek bar; text and error broadcasts replace the title.
 * Every branch runs only while isPlayingPlaylist() holds, so broadcasts about a playlist other
 * than this activity's are dropped. It writes the activity's package-visible fields directly and
 * calls its setters. The activity registers it in onStart and unregisters it in onStop.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

// BroadcastReceiver that handles updating the UI when the state changes
public class Audio143094$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity whose views, fields and service reference every branch reads and writes.
	 */
	final Audio143094 activity;

	public Audio143094$AudioServiceReceiver(Audio143094 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// False when no service is bound or the service holds another playlist. TRACK_CHANGED,
		// which the activity's filter also admits, matches no branch below either way.
		if (activity.isPlayingPlaylist()) {
			if ("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED".equals(action)) {
				String stateText = intent
						.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.STATE");
				int playerType = intent.getIntExtra(
						"com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
				// Enum valueOf needs the extra to hold the exact name of a PlayerState constant;
				// any other text, or a missing extra, throws here.
				PlayerState state = PlayerState.valueOf(stateText
						);
				switch (state) {
				case Stopped:

					// Reset the seek bar progress
					if (activity.mSeekBar == null) {
						// onStop nulls mSeekBar, so a stop that arrives before refreshPlaybackUi
						// runs again looks the view up here.
						activity.mSeekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.mSeekBar != null) {
						activity.mSeekBar.setProgress(0);
					}
					// Reset the position text
					activity.setTimeCurrent("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.mLoadingIndicator != null
							&& activity.mTimeCurrent != null) {
						// The Paused state starts the indicator, which toggles the current-time
						// text; stopping it and forcing the text visible keeps the time from being
						// left hidden mid-blink.
						activity.mLoadingIndicator.stop();
						activity.mTimeCurrent.setVisibility(View.VISIBLE);
					}
					// Clear the status text unless it already says there is no track
					if (activity.mStatusText != null
							&& !activity.mStatusText.equals(activity
									.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Preparing:

					// Shows the service's now-playing text as soon as preparation begins; without
					// a service the title is left as it was.
					if (activity.mMusicService != null) {
						activity.setTrackTitle(activity.mMusicService
								.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.mLoadingIndicator != null
							&& activity.mTimeCurrent != null) {
						activity.mLoadingIndicator.stop();
						activity.mTimeCurrent.setVisibility(View.VISIBLE);
					}
					if (activity.mSeekBar != null) {
						activity.mSeekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					break;
				case Paused:

					activity.updatePlayPauseButtons(false);
					if (activity.mLoadingIndicator != null) {
						// Starts the blink of the current time, which the Stopped, Preparing and
						// Playing branches stop again.
						activity.mLoadingIndicator.start();
					}
					break;
				case Playing:

					// Re-reads duration and position from the service and reposts the seek
					// updater, which does not run while stopped or paused.
					activity.refreshPlaybackUi();
					activity.updatePlayPauseButtons(true);
					if (activity.mLoadingIndicator != null
							&& activity.mTimeCurrent != null) {
						activity.mLoadingIndicator.stop();
						activity.mTimeCurrent.setVisibility(View.VISIBLE);
					}
					break;
				}
				// Redraws the list after any state change, so each row is rebuilt from the current
				// playlist state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// Position updates are dropped while the seek bar reference is null, for example
				// between onStop and the next refreshPlaybackUi.
				if (activity.mSeekBar != null) {
					int position = intent.getIntExtra(
							"com.CyleRia.AghaniNansyAjram.extra.SEEK_POSITION", 0);
					activity.mSeekBar.setProgress(position);
					// The position goes into the bar unchanged, in the same units as the duration
					// that refreshPlaybackUi sets as the bar's maximum.
					activity.setTimeCurrent(TimeFormatter.format(position));
				}
			} else if ("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String trackName = intent
						.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.NOW_PLAYING_TEXT");
				// Null or empty text becomes the no_track string. Otherwise, when the service is
				// stopped and the title does not already show no_track, the title is blanked. For
				// example, "Song" arriving while the service is stopped and the title reads "Song"
				// yields "".
				if (trackName == null || trackName.length() == 0) {
					// Use 'no track' text
					trackName = activity.getString(R.string.no_track);
				} else if (activity.mMusicService != null
						&& activity.mMusicService.getState() == PlayerState.Stopped) {
					if (activity.mStatusText != null
							&& !activity.mStatusText.equals(activity
									.getString(R.string.no_track))) {
						// Playback is stopped; clear the text
						trackName = "";
					}
				}
				// Update the UI with the current track name
				activity.setTrackTitle(trackName);
			} else if ("com.CyleRia.AghaniNansyAjram.broadcast.ERROR".equals(action)) {

				String message = intent
						.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.ERROR_MESSAGE");
				// Update the status display
				if (message != null) {
					// A null message leaves the current title in place.
					activity.setTrackTitle(message);
				}
			}
		}
	}

}
