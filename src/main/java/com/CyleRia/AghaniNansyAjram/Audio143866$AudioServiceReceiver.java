/*
 * Turns the audio service's broadcasts into updates of the activity's player display. Nothing
 * happens unless the activity reports that its playlist is the one playing; after that, the intent
 * action picks a branch. State changes drive the play/pause buttons, seek bar, time label, title
 * and blink view, and end by refreshing the list. Position changes move the seek bar and time
 * label, and now-playing text and error messages replace the title. All state lives in the
 * activity passed to the constructor, whose fields the receiver reads and writes directly.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio143866$AudioServiceReceiver extends BroadcastReceiver {
  /**
   * Target of every update; the receiver keeps no state of its own.
   */
  final Audio143866 activity;
  
  public Audio143866$AudioServiceReceiver(Audio143866 activity) {
    this.activity = activity;
  }

  /**
   * Broadcasts are ignored unless the service is playing this activity's playlist.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (activity.isPlaylistPlaying()) {
      if ("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED".equals(action)) {
        String prevState = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.STATE");
        intent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE", 0);
        // valueOf throws on a missing or unknown state name.
        PlayerState state = PlayerState.valueOf(prevState);
        // Preparing and Stopped reset progress to zero, Playing refreshes the seek bar, and Paused
        // starts the progress updater that the other states stop.
        switch (state) {
        case Preparing:
          if (activity.audioService != null) {
            activity.setTrackTitle(activity.audioService.getNowPlayingText());
          }
          // true is passed for Preparing as for Playing, and false for Paused and Stopped.
          activity.updatePlayPauseButtons(true);
          // The updater is stopped only when the blink view also exists, and that view is then
          // made visible.
          if (activity.progressUpdater != null) {
            if (activity.blinkView != null) {
              activity.progressUpdater.stop();
              activity.blinkView.setVisibility(View.VISIBLE);
            }
          }
          if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
          }
          activity.setTimeCurrent("0:00");
          break;
        case Playing:
          activity.updateSeekBar();
          activity.updatePlayPauseButtons(true);
          if (activity.progressUpdater != null) {
            if (activity.blinkView != null) {
              activity.progressUpdater.stop();
              activity.blinkView.setVisibility(View.VISIBLE);
            }
          }
          break;
        case Paused:
          activity.updatePlayPauseButtons(false);
          if (activity.progressUpdater != null) {
            activity.progressUpdater.start();
          }
          break;
        case Stopped:
          // Only this branch looks the seek bar up from the layout, so the reset still works if
          // the field was not yet set.
          if (activity.seekBar == null) {
            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
          }
          if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
          }
          activity.setTimeCurrent("0:00");
          activity.updatePlayPauseButtons(false);
          if (activity.progressUpdater != null) {
            if (activity.blinkView != null) {
              activity.progressUpdater.stop();
              activity.blinkView.setVisibility(View.VISIBLE);
            }
          }
          // When stopped, the title is cleared unless it already shows the no-track text.
          if (activity.statusText != null &&
              !activity.statusText.equals(activity.getString(R.string.no_track))) {
            activity.setTrackTitle("");
          }
          break;
        default:
          break;
        }

        // Runs after every state, even unhandled ones, so the list rows redraw; the cast requires
        // the list adapter to be a BaseAdapter.
        BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED".equals(action)) {
        if (activity.seekBar != null) {
          // Without a seek bar, both the bar and the time label update are skipped; a missing
          // extra reads as position 0.
          int currentPos = intent.getIntExtra(
              "com.CyleRia.AghaniNansyAjram.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(currentPos);
          activity.setTimeCurrent(TimeFormatter.format(currentPos));
        }
      } else if ("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String nowPlaying = intent.getStringExtra(
            "com.CyleRia.AghaniNansyAjram.extra.NOW_PLAYING_TEXT");
        // Empty text shows the no-track string. While stopped, a real title is cleared instead.
        if (nowPlaying == null || nowPlaying.length() == 0) {
          nowPlaying = activity.getString(R.string.no_track);
        } else if (activity.audioService != null
            && activity.audioService.getState() == PlayerState.Stopped
            && activity.statusText != null
            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
          nowPlaying = "";
        }
        activity.setTrackTitle(nowPlaying);
      } else if ("com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED".equals(action)) {
      } else if ("com.CyleRia.AghaniNansyAjram.broadcast.ERROR".equals(action)) {
        String message = intent.getStringExtra(
            "com.CyleRia.AghaniNansyAjram.extra.ERROR_MESSAGE");
        // A missing message leaves the current title in place.
        if (message != null) {
          activity.setTrackTitle(message);
        }
      }
    }
  }
}
