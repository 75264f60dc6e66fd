/*
 * Turns broadcasts from the audio service into updates of the owning activity's play and pause
 * buttons, seek bar, time labels and track title. Every action is ignored unless the activity's
 * isPlayingThisPlaylist reports that the service holds this activity's playlist, so broadcasts
 * about another playlist leave the screen alone. A state change sets the buttons, the seek bar and
 * the blinking time ticker for the new state, then redraws the list rows. Position changes move
 * the seek bar and time label, and text and error broadcasts rewrite the title through
 * setTrackTitle, which also stores it in statusText.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives broadcast updates from the AudioService service.
 */
public class Audio143091$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor; all UI work goes through this activity's package-visible fields
     * and methods.
     */
    final Audio143091 activity;

    public Audio143091$AudioServiceReceiver(Audio143091 audio143091) {
        super();
        activity = audio143091;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked before any action is read, so no broadcast for a playlist this screen does not
        // show ever touches its widgets.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.STATE");
                intent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
                
                // valueOf throws IllegalArgumentException for a name that is not a PlayerState
                // constant, and NullPointerException if the extra is missing, so the sender must
                // put the exact enum name.
                PlayerState newState = PlayerState.valueOf(stateText);
                switch (newState) {
                case Playing:
                    // Playing: refresh the bar from the service, which also reposts the progress
                    // runnable, show the pause button, and stop the ticker so the time label stays
                    // steady while it counts.
                    activity.updateSeekBar();
                    activity.updatePlayPauseVisibility(true);
                    activity.stopProgressTicker();
                    break;

                case Paused:
                    activity.updatePlayPauseVisibility(false);
                    // Paused starts the ticker, which blinks the current-time label while playback
                    // is held.
                    activity.startProgressTicker();
                    break;

                case Stopped:
                    // Update the play-button UI:
                    activity.resetSeekBar();
                    activity.updatePlayPauseVisibility(false);
                    activity.stopProgressTicker();
                    
                    // The title is cleared only when it holds something other than the "no track"
                    // text; a null or "no track" title is left as it is.
                    if ((null == activity.statusText) || activity.statusText.equals(activity.getString(R.string.no_track))) {
                    }
                    else {
                        activity.setTrackTitle("");
                    }
                    
                    break;

                case Preparing:
                    if (null != activity.audioService) {
                        // Preparing shows the service's now-playing text at once, before any
                        // position is known, and puts the bar and clock back to zero.
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseVisibility(true);
                    activity.stopProgressTicker();
                    if (null != activity.seekBar) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;

                default:
                    break;
                }
                
                // Any state change can move the current-row marker, so the adapter is told to
                // redraw; getListAdapter stays null until refreshListAdapter has set one.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED".equals(action)) {
                if (null != activity.seekBar) {
                    // The position extra defaults to 0 when absent; the same value feeds the bar
                    // and, formatted by TimeFormatter, the time label, so both stay in step.
                    int seekPosition = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to the "no track" string; e.g. an extra of ""
                // shows that string rather than a blank title.
                if ((null == text) || (text.length() == 0))
                    text = activity.getString(R.string.no_track);
                else {
                    // While the service is stopped, clear the title unless it shows "no track":
                    if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped) && 
                        activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        // Blanking here keeps a stopped player from showing a title again after
                        // the Stopped case above cleared it.
                        text = "";
                    }
                }
                activity.setTrackTitle(text);
            }
            else if ("com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update for a track change.
            }
            else if ("com.CyleRia.AghaniNansyAjram.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.ERROR_MESSAGE");
                // A missing message leaves the current title unchanged.
                if (null != errorMessage)
                    activity.setTrackTitle(errorMessage);
            }
        }
    }
}
