/*
 * Turns the audio service's broadcasts into updates of the activity's controls: play and pause
 * buttons, seek bar, elapsed time, track title and list rows. The activity creates it in onStart
 * with itself as target and registers it for five actions. Each broadcast is ignored unless the
 * service holds this activity's playlist. State changes switch the controls, position changes move
 * the seek bar, text changes set the title, and errors show their message in the title.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio143872$AudioServiceReceiver extends BroadcastReceiver {

final Audio143872 activity;
	
  public Audio143872$AudioServiceReceiver(Audio143872 activityInstance) {
    activity = activityInstance;
  }
  
	/**
	 * Updates the activity from audio service broadcasts.
	 */
  @Override
  public void onReceive(Context context, Intent intent) {
  	String action = intent.getAction();
  	if (activity.isPlayingPlaylist()) {
    	if ("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED".equals(action)) {
    		String state = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.STATE");
    		intent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
    		// valueOf throws when the STATE extra is missing or names no PlayerState constant.
    		switch(PlayerState.valueOf(state)) {
        case Preparing:
    			if (activity.audioService != null) {
      			activity.setTrackTitle(activity.audioService.getNowPlayingText());
    			}
          activity.updatePlayPauseButtons(true);
          // showProgress stops the blinking indicator and shows the time; only Paused starts the
          // blink, through hideProgress.
          activity.showProgress();
          if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
          }
          activity.setCurrentTime("0:00");
          break;
        case Stopped:
        	// Reset the current time
          activity.resetSeekBar();
          activity.updatePlayPauseButtons(false);
          activity.showProgress();
          // A title already showing the no-track text is kept; any other title is blanked.
          if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
        	  activity.setTrackTitle("");
        	}
        	break;
        case Playing:
          activity.updateSeekBar();
          activity.updatePlayPauseButtons(true);
          activity.showProgress();
        	break;
        case Paused:
          activity.updatePlayPauseButtons(false);
          activity.hideProgress();
        	break;
        default:
          break;
        }
    		// Update the track's display
    		BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
    		if (listAdapter != null) {
    			listAdapter.notifyDataSetChanged();
    		}
    	} else if ("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED".equals(action)) {
    	  if (activity.seekBar != null) {
  	  		int seekPosition = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.SEEK_POSITION",  0);
  	  		activity.seekBar.setProgress(seekPosition);
  	  		activity.setCurrentTime(TimeFormatter.format(seekPosition));
    	  }
    	} else if ("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    		String title = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.NOW_PLAYING_TEXT");
    		// Example: a non-empty title that arrives while the service is Stopped and the status
    		// shows a track name becomes an empty title; a null or empty title becomes the
    		// no-track text.
    		if (title != null && title.length() != 0) {
    		  if (activity.audioService != null 
    				&& activity.audioService.getState() == PlayerState.Stopped
    				&& activity.statusText != null
    				&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
    		    title = "";
    		  }
    		} else {
    		  title = activity.getString(R.string.no_track);
    		}
  			activity.setTrackTitle(title);
    	} else if (!"com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED".equals(action)
    	    && "com.CyleRia.AghaniNansyAjram.broadcast.ERROR".equals(action)) {
    		// Only ERROR reaches this branch; TRACK_CHANGED is registered but matches no branch. A
    		// missing message leaves the title unchanged.
    		String message = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.ERROR_MESSAGE");
    		if (message != null) {
  	  		activity.setTrackTitle(message);
    		}
    	}
  	}
  }
}
