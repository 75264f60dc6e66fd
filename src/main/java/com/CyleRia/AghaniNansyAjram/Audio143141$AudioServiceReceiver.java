/*
 * Turns the audio service's broadcasts into updates of the activity's title, seek bar, time text,
 * play and pause buttons and blinking time. The activity registers it in onStart and unregisters
 * it in onStop, so it only hears broadcasts while the activity is started. It reads the activity's
 * package-level fields and calls its methods directly, on the main thread like the activity's own
 * code. Every branch sits behind isServicePlayingPlaylist, so broadcasts about another playlist
 * change nothing. State broadcasts also redraw the list after the switch.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Mirrors player broadcasts into the activity, ignoring all of them unless the service plays this
 * activity's playlist.
 */
public class Audio143141$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity whose fields and views this receiver updates; set once by the constructor.
	 */
	final Audio143141 activity;
	
	public Audio143141$AudioServiceReceiver(Audio143141 activity) {  
		this.activity = activity;
	}

	/**
	 * Unknown or missing state names give null, which skips the switch.
	 */
	private static PlayerState parseState(String name) {
		if (name == null)
			return null;
		try {
			return PlayerState.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Checked on each broadcast rather than at registration, because the service can switch to
		// another playlist while the receiver stays registered.
		if (activity.isServicePlayingPlaylist()) {
			if ("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.STATE");
				intent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);

				// A missing or unknown state name skips the switch, but the list is still redrawn
				// below.
				PlayerState state = parseState(stateName);
				if (state != null)
				switch (state) {
					// A new track is starting: the title comes from the service, the pause button
					// shows, the time stops blinking and restarts at 0:00.
					case Preparing:
						if (activity.audioService != null)
							activity.setTrackTitle(activity.audioService.getNowPlayingText()); 
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();

						if (activity.seekBar != null)
							activity.seekBar.setProgress(0);
						activity.setCurrentTime("0:00");
						break;
					case Stopped:
						// resetSeekBar also looks up the seek bar when the field is null, unlike
						// the Preparing branch, which needs an existing one.
						activity.resetSeekBar();

						activity.updatePlayPauseButtons(false);
						activity.stopBlinking();

						// On stop the title is cleared, unless it already shows the "no track"
						// text.
						if (activity.statusText != null &&
							!activity.statusText.equals(activity.getString(R.string.no_track)))
							activity.setTrackTitle("");
						break;
					case Playing:
						// Playing refreshes the bar, times and title from the service, which also
						// schedules the next seek update.
						activity.updatePlayerState();

						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						break;
					case Paused:
						// Pause keeps the position where it is and blinks the current time
						// instead.
						activity.updatePlayPauseButtons(false);
						activity.startBlinking();
						break;
					default:
						break;
				}

				// Runs after every state broadcast, known state or not, so rows are redrawn with
				// the new state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position is in the same unit as the bar's maximum, which
					// updatePlayerState sets from the service duration; a missing extra reads as
					// 0.
					int seekPosition = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.SEEK_POSITION", 0);
					(activity.seekBar).setProgress(seekPosition);
					String timeString = TimeFormatter.format(seekPosition);
					activity.setCurrentTime(timeString);
				}
			} else if ("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.NOW_PLAYING_TEXT");
				// An empty or missing text is replaced by the "no track" string, so the title
				// never goes blank from this branch alone.
				if (text == null || text.length() == 0)
					text = activity.getString(R.string.no_track);
				else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped &&
					activity.statusText != null &&
					!activity.statusText.equals(activity.getString(R.string.no_track))) // Don't show current track if inappropriate (it will be reported later when playing)
					text = "";
				
				activity.setTrackTitle(text);
			} else if (!"com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED".equals(action)
					&& "com.CyleRia.AghaniNansyAjram.broadcast.ERROR".equals(action)) {
				// Only ERROR reaches this branch, since TRACK_CHANGED is excluded by the first
				// test and gets no handling; a null message leaves the title as it was.
				String errorMessage = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.ERROR_MESSAGE");
				if (errorMessage != null)
					activity.setTrackTitle(errorMessage);
			}
		}
	}
}
