/*
 * Turns the audio service's broadcasts into screen updates for the activity it holds: play state,
 * seek position, now-playing text and errors. Every action is dropped unless isPlayingPlaylist
 * says the service is playing this activity's playlist, so playback of any other playlist never
 * touches these controls. A state change sets the play/pause buttons, the seek bar and the
 * blinking time display, then tells the list adapter to redraw. onStart registers one instance and
 * onStop unregisters it, so updates only arrive while the activity is started.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio143105$AudioServiceReceiver extends BroadcastReceiver
{
    final Audio143105 activity;

    public Audio143105$AudioServiceReceiver(Audio143105 paramAudio143105)
    {
        this.activity = paramAudio143105;
    }

    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
        String str = paramIntent.getAction();
        if (this.activity.isPlayingPlaylist())
        {
            if ("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED".equals(str))
            {
                String str3 = paramIntent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.STATE");
                paramIntent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException when the STATE extra is not a
                // PlayerState name, and NullPointerException when the extra is absent.
                switch (PlayerState.valueOf(str3))
                {
                case Preparing:
                    if (this.activity.audioService != null)
                        this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                    // Preparing counts as playing for the buttons, so the pause button shows while
                    // the track loads.
                    Audio143105.updatePlayPauseButtonsFor(this.activity, true);
                    Audio143105.stopBlinking(this.activity);
                    if (this.activity.seekBar != null)
                        this.activity.seekBar.setProgress(0);
                    this.activity.setTimeCurrent("0:00");
                    break;
                case Stopped:
                    // resetSeekBar looks the seek bar up if needed. The Preparing branch above
                    // only resets a seek bar that is already cached.
                    Audio143105.resetSeekBar(this.activity);
                    Audio143105.updatePlayPauseButtonsFor(this.activity, false);
                    Audio143105.stopBlinking(this.activity);
                    // The title is cleared only when it is not already the no-track text, so that
                    // placeholder stays after a stop.
                    if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
                        this.activity.setTrackTitle("");
                    break;
                case Playing:
                {
                    Audio143105.isLogEnabled();
                    this.activity.updateSeekBar();
                    Audio143105.updatePlayPauseButtonsFor(this.activity, true);
                    Audio143105.stopBlinking(this.activity);
                    break;
                }
                case Paused:
                    Audio143105.updatePlayPauseButtonsFor(this.activity, false);
                    // Only Paused starts the blinking; each of the other three handled states
                    // stops it.
                    Audio143105.startBlinking(this.activity);
                    break;
                default:
                    break;
                }
                // Runs after every state, including unhandled ones, so rows that depend on the
                // player state redraw.
                BaseAdapter localBaseAdapter = (BaseAdapter)this.activity.getListAdapter();
                if (localBaseAdapter != null)
                    localBaseAdapter.notifyDataSetChanged();
            }
            else if ("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED".equals(str))
            {
                if (this.activity.seekBar != null)
                {
                    // The position is in the same units as the seek bar's max, which updateSeekBar
                    // takes from getDuration. formatTime turns it into the time text.
                    int j = paramIntent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(j);
                    this.activity.setTimeCurrent(Audio143105.formatTime(j));
                }
                else
                {
                    Audio143105.isTraceEnabled();
                }
            }
            else if ("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(str))
            {
                Audio143105.isNowPlayingLogEnabled();
                String str2 = paramIntent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no-track string. A non-empty text is blanked
                // when the service is stopped and the title is not already the no-track text.
                if ((str2 != null) && (str2.length() != 0))
                {
                    if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlayerState.Stopped) && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
                        str2 = "";
                }
                else
                {
                    str2 = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(str2);
            }
            else if (!"com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED".equals(str)
                    && "com.CyleRia.AghaniNansyAjram.broadcast.ERROR".equals(str))
            {
                String str1 = paramIntent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.ERROR_MESSAGE");
                if (str1 != null)
                    this.activity.setTrackTitle(str1);
            }
        }
    }
}
