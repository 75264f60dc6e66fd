/*
 * Updates the activity's player controls from the audio service's broadcasts. onReceive does
 * nothing unless isPlayingPlaylist holds, so playback of another playlist never touches this
 * screen. It then dispatches on the action: state changes drive the play/pause buttons, the
 * progress controller, the seek bar and the title, and redraw the list. Position changes move the
 * seek bar and time label, and now-playing text and error messages go to the title. It reads and
 * writes the activity's package-private fields directly.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio143862$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio143862 activity;

	public Audio143862$AudioServiceReceiver(Audio143862 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// Only react while the service plays this activity's playlist:
		if (activity.isPlayingPlaylist())
		{
		if ("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED".equals(action))
		{
			String stateName = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.STATE");
			intent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
			// valueOf throws IllegalArgumentException if the STATE extra names no PlayerState
			// constant, and NullPointerException if the extra is absent.
			PlayerState playerState = PlayerState.valueOf(stateName);
			switch (playerState)
			{
				case Preparing:
					if (activity.audioService != null)
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					activity.updatePlayPauseButtons(true);
					// showBufferingIndicator stops the progress controller and shows the current
					// time, while the Paused case below calls pauseBufferingIndicator, which
					// starts it.
					activity.showBufferingIndicator();
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setCurrentTimeText("0:00");
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.showBufferingIndicator();
					// The title is blanked only when it isn't already the no_track text, so a
					// no_track title survives a stop.
					if ((activity.statusText != null)
							&& !activity.statusText.equals(activity
									.getString(R.string.no_track)))
						activity.setTrackTitle("");
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.showBufferingIndicator();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.pauseBufferingIndicator();
					break;
				default:
					break;
			}
			// The list is redrawn after every state change so its rows can reflect the new player
			// state.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
		else if ("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED".equals(action))
		{
			if (activity.seekBar != null)
			{
				// The position defaults to 0, so a broadcast without it moves the bar to the start
				// and shows the formatted time for 0.
				int playerPosition = intent
						.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(playerPosition);
				activity.setCurrentTimeText(TimeFormatter
						.format(playerPosition));
			}
		}
		else if ("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED"
				.equals(action))
		{
			// Non-empty text that arrives while the service reports Stopped is replaced with an
			// empty string, unless the title currently shows no_track, matching the Stopped case
			// above.
			String message = intent
					.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.NOW_PLAYING_TEXT");
			// if the item has no now-playing text, display no_track
			if ((message == null) || (message.length() == 0))
				message = activity.getString(R.string.no_track);
			else if (activity.audioService != null
					&& activity.audioService.getState() == PlayerState.Stopped)
				if (activity.statusText != null
						&& !activity.statusText.equals(activity
								.getString(R.string.no_track)))
					message = "";
			activity.setTrackTitle(message);
		}
		else if ("com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED".equals(action))
		{
		}
		else if ("com.CyleRia.AghaniNansyAjram.broadcast.ERROR".equals(action))
		{
			// Without an error message the title is left unchanged.
			String errorMessage = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.ERROR_MESSAGE");
			if (errorMessage != null)
				activity.setTrackTitle(errorMessage);
		}
		}
	}
}
