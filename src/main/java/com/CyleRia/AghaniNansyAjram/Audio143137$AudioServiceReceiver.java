/*
 * Turns the audio service's broadcasts into updates of the activity's playback controls. State
 * changes set the play and pause buttons, the seek bar, the time text and the blinking of the
 * elapsed time. Position changes move the seek bar, and now-playing text and error messages set
 * the track title. Every broadcast is ignored unless the service holds the activity's own
 * playlist. The receiver reads and writes the activity's package-private fields directly; the
 * activity registers it in onStart and unregisters it in onStop.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio143137$AudioServiceReceiver extends BroadcastReceiver {

    public Audio143137$AudioServiceReceiver(Audio143137 activity)
    {
         this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        // Drops every action, errors included, when the service is unbound or holds another
        // playlist, so playback of a different list never changes this screen.
        if(!activity.isServicePlayingPlaylist()) return;
        if("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED".equals(s))
        {
            String s2 = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.STATE");
            int playertypeindex = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
            // valueOf throws IllegalArgumentException for a name outside PlayerState and
            // NullPointerException when the extra is missing, so the service must always send a
            // valid state name.
            PlayerState playerstate = PlayerState.valueOf(s2);
            switch(playerstate)
            {
            default:
                break;

            // A track is loading: show its title, show the pause button, stop any blinking with
            // the time left visible, and rewind the bar and the time text to zero.
            case Preparing:
                if(activity.audioService != null)
                    activity.setTrackTitle(activity.audioService.getNowPlayingText());
                Audio143137.setPlaying(activity, true);
                if(activity.progressAnimator != null && activity.currentTimeView != null)
                {
                    activity.progressAnimator.stop();
                    activity.currentTimeView.setVisibility(View.VISIBLE);
                }
                if(activity.seekBar != null)
                    activity.seekBar.setProgress(0);
                activity.setCurrentTime("0:00");
                break;

            // Playing also refreshes the seek bar, which sets its maximum and position and
            // schedules the next update while the service plays.
            case Playing:
                Audio143137.debugPlayback();
                activity.updateSeekBar();
                Audio143137.setPlaying(activity, true);
                if(activity.progressAnimator != null && activity.currentTimeView != null)
                {
                    activity.progressAnimator.stop();
                    activity.currentTimeView.setVisibility(View.VISIBLE);
                }
                break;

            // Pausing starts the time blink; the Preparing, Playing and Stopped cases each stop it
            // again.
            case Paused:
                Audio143137.setPlaying(activity, false);
                if(activity.progressAnimator != null)
                    activity.progressAnimator.start();
                break;

            case Stopped:
                // The bar may have been cleared in onStop, so it is looked up again before being
                // rewound.
                if(activity.seekBar == null)
                    activity.seekBar = (SeekBar)activity.findViewById(com.CyleRia.AghaniNansyAjram.R.id.seekbar);
                if(activity.seekBar != null)
                    activity.seekBar.setProgress(0);
                activity.setCurrentTime("0:00");
                Audio143137.setPlaying(activity, false);
                if(activity.progressAnimator != null && activity.currentTimeView != null)
                {
                    activity.progressAnimator.stop();
                    activity.currentTimeView.setVisibility(View.VISIBLE);
                }
                // Blanks the title unless it already shows the no-track text, so a stopped player
                // keeps no stale title but keeps that placeholder.
                if(activity.statusText != null && !activity.statusText.equals(activity.getString(com.CyleRia.AghaniNansyAjram.R.string.no_track)))
                    activity.setTrackTitle("");
                break;
            }
            // The list adapter is redrawn after every state change, so rows can show the new
            // state.
            BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        } else
        if("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED".equals(s))
        {
            if(activity.seekBar != null)
            {
                // The same value is used as seek bar progress and, formatted, as the elapsed time,
                // so it must use the same unit as the duration that updateSeekBar sets as the
                // bar's maximum.
                int i = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(i);
                activity.setCurrentTime(TimeFormatter.format(i));
            } else
            {
                // With no seek bar the position is dropped; the call has no effect on any state.
                Audio143137.debugPosition();
            }
        } else
        if("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(s))
        {
            Audio143137.debugNowPlaying();
            String s1 = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.NOW_PLAYING_TEXT");
            // An empty or missing text becomes the no-track string; a non-empty one is blanked
            // when the service is stopped and the title is not already the no-track text.
            if(s1 == null || s1.length() == 0)
                s1 = activity.getString(com.CyleRia.AghaniNansyAjram.R.string.no_track);
            else
            if(activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(com.CyleRia.AghaniNansyAjram.R.string.no_track)))
                s1 = "";
            activity.setTrackTitle(s1);
        } else
        if(!"com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED".equals(s))
        {
            if("com.CyleRia.AghaniNansyAjram.broadcast.ERROR".equals(s))
            {
                String s3 = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.ERROR_MESSAGE");
                // A missing message leaves the current title in place.
                if(s3 != null)
                    activity.setTrackTitle(s3);
            }
        }
    }
    
    final Audio143137 activity;
}
