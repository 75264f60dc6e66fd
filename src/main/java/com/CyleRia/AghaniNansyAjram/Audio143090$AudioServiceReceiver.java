/*
 * Relays the player service's broadcasts to the activity's controls, and only while the service is
 * playing the activity's own playlist. A state change sets the play/pause buttons, the loading
 * indicator and the seek bar, then redraws the list. A position change moves the seek bar and the
 * elapsed time, a text change rewrites the title line, and an error shows its message there.
 * onStart registers the receiver and onStop unregisters it, so it acts only while the activity is
 * started.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio143090$AudioServiceReceiver extends BroadcastReceiver {
    
    final Audio143090 audio;
    
    public Audio143090$AudioServiceReceiver(final Audio143090 audio) {
    	super();
    	this.audio=audio;
    }
    
    @Override
    public void onReceive(Context c, Intent i) {
        String action=i.getAction();

        // Every broadcast is dropped unless isPlayingThisPlaylist holds, so playback of another
        // playlist leaves this screen untouched.
        if(audio.isPlayingThisPlaylist()) {
            if("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED".equals(action)) {
                String state=i.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.STATE");
                i.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);

                // The state extra carries a PlayerState constant name, turned back into the enum
                // by valueOf.
                switch(PlayerState.valueOf(state)) {
                case Preparing:
                    // Preparing shows the service's now-playing text, shows the pause button,
                    // stops the indicator and zeroes the seek bar and time, so a new track starts
                    // at 0:00.
                    if(audio.audioService!=null) audio.setTrackTitle(audio.audioService.getNowPlayingText());
                    Audio143090.setPlayingButtons(audio, true);
                    Audio143090.stopIndicator(audio);
                    if(audio.seekBar!=null) audio.seekBar.setProgress(0);
                    audio.setCurrentTime("0:00");
                    break;
                case Stopped:
                    Audio143090.resetSeekBar(audio);
                    Audio143090.setPlayingButtons(audio, false);
                    Audio143090.stopIndicator(audio);

                    // The title is blanked unless it already shows the no_track placeholder, which
                    // is left in place.
                    if(audio.statusText!=null&&!audio.statusText.equals(audio.getString(R.string.no_track))) audio.setTrackTitle("");
                    break;
                case Playing:
                    audio.updateSeekBar();
                    Audio143090.setPlayingButtons(audio, true);
                    Audio143090.stopIndicator(audio);
                    break;
                case Paused:
                    Audio143090.setPlayingButtons(audio, false);
                    // Paused is the only state that starts the indicator; each of the other three
                    // states stops it.
                    Audio143090.startIndicator(audio);
                    break;
				  default:
				  break;
                }

                // The list is redrawn after every state change so that its rows can show the new
                // state.
                BaseAdapter adapter=(BaseAdapter) audio.getListAdapter();

                if(adapter!=null) adapter.notifyDataSetChanged();
            }
            else if("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED".equals(action)) {
                if(audio.seekBar!=null) {
                    // Update the seek bar and the position at the same time
                    int position=i.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.SEEK_POSITION", 0);

                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(Audio143090.formatTime(position));
                }
            }
            else if("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Update the now playing status
                String statusText=i.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.NOW_PLAYING_TEXT");

                // Empty or missing text becomes the no_track placeholder. Real text is replaced by
                // an empty string while the player is Stopped, unless the current title is the
                // placeholder. For example, "Song" arriving after a stop with title "Old" gives
                // "".
                if(statusText==null||statusText.length()==0) statusText=audio.getString(R.string.no_track);
                else if(audio.audioService!=null&&audio.audioService.getState()==PlayerState.Stopped
                        &&audio.statusText!=null&&!audio.statusText.equals(audio.getString(R.string.no_track))) statusText="";
                audio.setTrackTitle(statusText);
            }
            else if("com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED".equals(action)) {}
            else if("com.CyleRia.AghaniNansyAjram.broadcast.ERROR".equals(action)) {
                String message=i.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.ERROR_MESSAGE");

                // A broadcast without a message leaves the title as it was.
                if(message!=null) audio.setTrackTitle(message);
            }
        }
    }
}
