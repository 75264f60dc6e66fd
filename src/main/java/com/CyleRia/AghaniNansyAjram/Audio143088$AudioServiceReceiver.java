/*
 * Drives the Audio143088 player controls from audio service broadcasts. A state change resets or
 * restarts the seek bar, current time, loading indicator and play or pause button; a position
 * change moves the seek bar; now-playing text or an error message replaces the track title. It
 * runs on the main thread, reads the activity's package-private fields directly, and checks each
 * view for null because onStop clears some of them. onStart registers it and onStop unregisters
 * it.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Forwards player broadcasts to the activity, but only while the service plays the activity's own
 * playlist.
 */
public class Audio143088$AudioServiceReceiver extends BroadcastReceiver {

	final Audio143088 activity;
	
	public Audio143088$AudioServiceReceiver(Audio143088 activity) {
		super();
		this.activity = activity;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
    	
		// isPlayingOurPlaylist is false while the activity has no service or no playlist, so
		// nothing changes before the connection completes.
		if(activity.isPlayingOurPlaylist()) {
	        if ("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED".equals(action)) {

	        	String playerStateName = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.STATE");
	        	intent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
        		// valueOf throws on a missing or unknown state name.
        		PlayerState playerState = PlayerState.valueOf(playerStateName);
        		// States without a case here go straight to the list refresh below.
        		switch(playerState) {
	        		case Preparing:
						if (activity.audioService != null) {
	        				// The new track's title shows as soon as preparation starts, before
	        				// any position broadcast arrives.
	        				activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						// Preparing already counts as playing, so the pause button is the one
						// shown.
						activity.updatePlayPauseButtons(true);
			            if (activity.currentTimeView != null && activity.loadingIndicator != null) {
			            	activity.loadingIndicator.stop();
			            	activity.currentTimeView.setVisibility(View.VISIBLE);
			            }
			            if (activity.seekBar != null) {
			            	activity.seekBar.setProgress(0);
			            }
			            
						// Preparing resets the time text to 0:00 for the new track.
						activity.setCurrentTime("0:00");

			            break;	
	        		case Playing:
						// updateControls sets the bar's max from the track duration and schedules
						// the next progress update while the track plays.
						activity.updateControls();
						activity.updatePlayPauseButtons(true);
			            if (activity.currentTimeView != null && activity.loadingIndicator != null) {
			            	activity.loadingIndicator.stop();
			            	activity.currentTimeView.setVisibility(View.VISIBLE);
			            }
			            break;
	        		// Paused starts the loading indicator's blinking.
	        		case Paused:
	        			activity.updatePlayPauseButtons(false);
	        			if (activity.loadingIndicator != null) {
	        				activity.loadingIndicator.start();
	        			}
	        			break;
	        		case Stopped:
			            // onStop clears the seek bar field, so it is looked up again before being
			            // reset.
			            if (activity.seekBar == null) {
			            	activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
			            }
			            if (activity.seekBar != null) {
			            	activity.seekBar.setProgress(0);
			            }
	        			
	            		activity.setCurrentTime("0:00");
	            		
	            		activity.updatePlayPauseButtons(false);
			            if (activity.currentTimeView != null && activity.loadingIndicator != null) {
			            	activity.loadingIndicator.stop();
			            	activity.currentTimeView.setVisibility(View.VISIBLE);
			            }
			            // When stopped, the title is cleared unless it already shows the no-track
			            // text.
			            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
			        		activity.setTrackTitle("");
			            }
	        			
	            		break;
        		}
	            // Refreshed after every state change so the rows redraw with the new player state.
	            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
	            if (adapter != null) {
	            	adapter.notifyDataSetChanged();
	            }
	        } else if ("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED".equals(action)) {

		        // Position broadcasts are ignored until the seek bar exists; updateControls looks
		        // it up on start.
		        if (activity.seekBar != null) {
					// The progress is in the same units as the duration that updateControls sets
					// as the bar's max, and TimeFormatter turns it into the time text.
					int progress = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.SEEK_POSITION", 0);				
					activity.seekBar.setProgress(progress);
					activity.setCurrentTime(TimeFormatter.format(progress));
				}
	        	
			} else if ("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

				String text = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no-track message; a stopped player clears any other
				// title.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null) {
					PlayerState playerState = activity.audioService.getState();
					if (playerState == PlayerState.Stopped) {
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							text = "";
						}
					}
				}
				// setTrackTitle also stores the text in statusText, which onSaveInstanceState
				// keeps across recreation.
				activity.setTrackTitle(text);
				
			} else if ("com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here.
            } else if ("com.CyleRia.AghaniNansyAjram.broadcast.ERROR".equals(action)) {
            	String message = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.ERROR_MESSAGE");
            	// An error without a message leaves the title unchanged.
            	if (message != null) {
            		activity.setTrackTitle(message);
            	}
            }
		}
    	
    }
}
