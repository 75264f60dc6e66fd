/*
 * Mirrors the audio service's broadcasts onto the player controls of the activity it is built
 * with, but only while the service holds the same playlist as that activity. A state change swaps
 * the play and pause buttons, starts or stops the blinking indicator, resets or refreshes the seek
 * bar and title, and then redraws the list. Position, now-playing text and error broadcasts each
 * update one part of the screen. It reads and writes the activity's package-visible fields
 * directly, and onStart registers it without a handler, so it runs on the main thread.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio143087$AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * The activity whose views and fields every broadcast updates; it is fixed at
		 * construction.
		 */
		final Audio143087 activity;
		
		public Audio143087$AudioServiceReceiver(Audio143087 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action;
			BaseAdapter baseAdapter;
			
			action = intent.getAction();
			// isPlayingPlaylist is false when the service or the playlist is null or when the
			// service holds another list, so broadcasts that arrive then change nothing here.
			if ( activity.isPlayingPlaylist() ) {
				if ( "com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED".equals(action) ) {
					String state = intent.getStringExtra( "com.CyleRia.AghaniNansyAjram.extra.STATE" );
					intent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
					
					// The STATE extra must be the name of a PlayerState constant; valueOf throws
					// for any other string and for null.
					switch ( PlayerState.valueOf(state) ) {
					case Paused:
					{
						activity.updatePlayPauseButtons(false);
						// A paused track shows the play button and blinks until a Playing, Stopped
						// or Preparing broadcast stops the blinking.
						activity.startBlinking();
					}
					break;
					
					case Playing:
					{
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
					}
					break;
					
					case Stopped:
					{
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopBlinking();
						
						// The title is cleared only when it shows something other than the
						// no-track text, so that placeholder survives a stop.
						if (activity.statusText != null) {
							if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
								activity.setTrackTitle("");
							}
						}
					}
					break;
					
					case Preparing:
					{
						// Preparing shows the service's now-playing text, the pause button and a
						// zeroed position before playback begins.
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						
						if (activity.seekBar != null ) {
							activity.seekBar.setProgress(0);
						}
						
						activity.setTimeCurrent("0:00");
					}
					break;
					
					default:
					break;
					}
					
					// The list is redrawn after every state broadcast, including states that match
					// no case above.
					baseAdapter = ( BaseAdapter )activity.getListAdapter();
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				} else if ( "com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED".equals(action) ) {
					if (activity.seekBar != null) {
						// A missing extra reads as 0; the value is in the same units as the seek
						// bar's max, which updateSeekBar sets from the service's duration.
						int seekPosition = intent.getIntExtra(
								"com.CyleRia.AghaniNansyAjram.extra.SEEK_POSITION", 0);

						activity.seekBar.setProgress(seekPosition);

						activity.setTimeCurrent(TimeFormatter
								.format(seekPosition));
					}
				} else if ( "com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) ) {
					String text = intent.getStringExtra( "com.CyleRia.AghaniNansyAjram.extra.NOW_PLAYING_TEXT" );
					// Missing or empty text falls back to the no-track string; non-empty text is
					// blanked when the service is stopped and the title already shows something
					// other than that string.
					if ( text == null || text.length() == 0 ) {
						text = activity.getString(R.string.no_track);
					} else {
						if ( activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped ) {
							if ( activity.statusText != null ) {
								if ( !activity.statusText.equals(activity.getString(R.string.no_track)) ) {
									text = "";
								}
							}
						}
					}
					
					activity.setTrackTitle(text);
				} else if ( "com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED".equals(action) ) {
				} else if ( "com.CyleRia.AghaniNansyAjram.broadcast.ERROR".equals(action) ) {
					String errorMessage = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.ERROR_MESSAGE");
					// An error without a message leaves the title as it is.
					if (errorMessage != null) {
						activity.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}
