/*
 * Translates playback broadcasts from the audio service into updates on the Audio143147 screen:
 * play/pause buttons, seek bar, position text, track title, and the speaker icon with its controls
 * helper. Every action is gated on the activity reporting that its own playlist is playing, so
 * broadcasts about another playlist change nothing. State changes are dispatched by PlayerState
 * and always end with a list refresh. Position and now-playing broadcasts touch only their own
 * views, and errors replace the title with the message.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Turns AudioService broadcasts into UI updates. Broadcasts arriving while another playlist is
 * playing are ignored.
 */
public class Audio143147$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Views and fields of this activity are read and written directly; it is set once by the
	 * constructor.
	 */
	final Audio143147 activity;
	
	public Audio143147$AudioServiceReceiver(Audio143147 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (activity.isPlayingOurPlaylist()) {
			if ("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.STATE");
				int playerIndex = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
				// An unknown or null state name makes valueOf throw.
				PlayerState state = PlayerState.valueOf(stateName);
				
				switch (state) {
				// A new track is starting: the title comes from the service only while it is
				// bound, and the seek bar and position text are reset to zero.
				case Preparing:
					if (activity.audioService != null) {
						String trackTitle = activity.audioService.getNowPlayingText();
						
						activity.setTrackTitle(trackTitle);
					}
					activity.updatePlayPauseButtons(true);
					
					// The helper is stopped and the speaker icon shown only when both exist; if
					// either is null, neither step happens.
					if (activity.musicControlsHelper != null && 
							activity.speakerIcon != null) {
						activity.musicControlsHelper.stop();
						activity.speakerIcon.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setPositionText("0:00");
					break;
				case Playing:
					// Unlike Preparing, Playing leaves the seek bar and position text alone and
					// refreshes all controls before the buttons.
					activity.refreshControls();
					activity.updatePlayPauseButtons(true);
					
					if (activity.musicControlsHelper != null && 
							activity.speakerIcon != null) {
						activity.musicControlsHelper.stop();
						activity.speakerIcon.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					
					// Paused starts the helper instead of stopping it and does not change the
					// speaker icon.
					if (activity.musicControlsHelper != null) {
						activity.musicControlsHelper.start();
					}
					break;
				case Stopped:
					// The seek bar may not have been looked up yet, so it is fetched from the
					// layout here; findViewById can still return null, hence the second check.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setPositionText("0:00");
					activity.updatePlayPauseButtons(false);
					
					if (activity.musicControlsHelper != null && 
							activity.speakerIcon != null) {
						activity.musicControlsHelper.stop();
						activity.speakerIcon.setVisibility(View.VISIBLE);
					}
					if (activity.statusText != null) {
						String noTrack = activity.getString(R.string.no_track);
						// The name is inverted: this is true when the status already shows
						// no_track. Any other title is cleared on stop.
						boolean hasTrack = activity.statusText.equals(noTrack);
						
						if (!hasTrack) {
							activity.setTrackTitle("");
						}
					}
					break;
				default:
					break;
				}
				// Runs for every STATE_CHANGED, including states the switch ignores, so the list
				// rows redraw after any state change.
				BaseAdapter baseAdapter = (BaseAdapter)activity.getListAdapter();
				
				if (baseAdapter != null) {
					baseAdapter.notifyDataSetChanged();
				}
			} else if ("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing extra yields 0, which drives both the bar and the position text;
					// when the bar is null the text is not updated either.
					int seekPosition = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.SEEK_POSITION", 0);
					
					activity.seekBar.setProgress(seekPosition);
					activity.setPositionText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackTitle = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.NOW_PLAYING_TEXT");
				
				// Empty text shows no_track. While stopped, a real title is blanked unless
				// no_track is already shown.
				if (trackTitle == null || trackTitle.length() == 0) {
					trackTitle = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && 
						activity.audioService.getState() == PlayerState.Stopped) {
					if (activity.statusText != null) {
						String noTrack = activity.getString(R.string.no_track);
						boolean hasTrack = activity.statusText.equals(noTrack);
						
						if (!hasTrack) {
							trackTitle = "";
						}
					}
				}
				activity.setTrackTitle(trackTitle);
			} else if ("com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.CyleRia.AghaniNansyAjram.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.ERROR_MESSAGE");
				
				// A null message leaves the current title unchanged.
				if (error != null) {
					activity.setTrackTitle(error);					
				}
			}
		}
	}
}
