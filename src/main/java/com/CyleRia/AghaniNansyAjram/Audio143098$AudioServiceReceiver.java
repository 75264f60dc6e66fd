/*
 * Turns the audio service's broadcasts into screen updates on the activity it was built with.
 * State changes set the play and pause buttons, the loading indicator, the seek bar and the title.
 * Position changes move the seek bar and the current time, and text and error broadcasts set the
 * title. Every broadcast is dropped unless isPlayingThisPlaylist holds when it arrives. onStart
 * registers the receiver and onStop unregisters it, so it only runs while the activity is started.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio143098$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Set once in the constructor; every branch reads and writes the activity's package-private
	 * fields directly.
	 */
	final Audio143098 activity;
	
	public Audio143098$AudioServiceReceiver(Audio143098 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts are ignored unless the service plays this activity's playlist.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.STATE");
				int playerType = 
					intent.getIntExtra(
						"com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 
						0
					);
				// A missing or unknown state name makes valueOf throw.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					// Preparing already counts as playing for the buttons, and the bar and the
					// current time restart at zero.
					activity.updatePlayPauseButtons(true);
					activity.hideLoadingIndicator();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.hideLoadingIndicator();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					// The loading indicator stays visible while paused.
					activity.showLoadingIndicator();
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.hideLoadingIndicator();
					// A stop clears the title unless it already shows no_track.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) 
					{
						activity.setTrackTitle("");
					}
					break;
				}
				// Every state change ends with a list redraw, so the rows are rebuilt from the
				// playlist's new state.
				BaseAdapter adapter = (BaseAdapter)(activity.getListAdapter());
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED".equals(action)) {
				// Position updates are dropped while the seek bar is not cached, e.g. between
				// onStop and the next updateSeekBar.
				if (activity.seekBar != null) {
					// The position defaults to 0 when the extra is missing, which puts the bar
					// back at the start.
					int position = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeCurrent(TimeFormatter.format(position));
				}
			} else if (
				"com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(
					action
				)
			) {
				String text = 
					intent.getStringExtra(
						"com.CyleRia.AghaniNansyAjram.extra.NOW_PLAYING_TEXT"
					);
				// Empty text becomes no_track; new text that arrives after a stop is blanked, as
				// in the Stopped case.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null) {
						PlayerState state = activity.audioService.getState();
						if (state == PlayerState.Stopped) {
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								text = "";
							}
						}
					}
				}
				// Every text branch ends here, and setTrackTitle also stores the text in
				// statusText.
				activity.setTrackTitle(text);
			} else if ("com.CyleRia.AghaniNansyAjram.broadcast.ERROR".equals(action)) {
				String error = 
					intent.getStringExtra(
						"com.CyleRia.AghaniNansyAjram.extra.ERROR_MESSAGE"
					);
				// A missing error message leaves the title as it was.
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
		}
	}

}
