/*
 * Keeps Audio143101's controls in step with the audio service's broadcasts about player state,
 * seek position, now-playing text and errors. onStart registers it for those actions plus
 * TRACK_CHANGED, and onStop unregisters it, so it runs only while the activity is started. Each
 * broadcast is ignored unless isPlayingPlaylist holds, so news about another playlist leaves this
 * screen untouched. It reads and writes the activity's package-level fields directly and calls the
 * activity's setters, which look their views up lazily.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio143101$AudioServiceReceiver extends BroadcastReceiver {

    final Audio143101 activity;

    public Audio143101$AudioServiceReceiver(Audio143101 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // isPlayingPlaylist also guarantees that activity.audioService is non-null inside this
        // block.
        if (activity.isPlayingPlaylist()) {

            if ("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED".equals(action)) {

                String stateString = intent.getStringExtra(
                                 "com.CyleRia.AghaniNansyAjram.extra.STATE");

                int source = intent.getIntExtra("com.CyleRia.AghaniNansyAjram.extra.PLAYER_TYPE",
                                                0);

                // Enum.valueOf throws if the STATE extra is missing or names no PlayerState
                // constant, so the sender must put a constant's exact name.
                PlayerState playerState = PlayerState.valueOf(stateString);

                switch (playerState) {

                    // A new track is starting: the title comes from the service, the pause button
                    // shows, the indicator stops, and the seek bar and current time reset to 0:00.
                    case Preparing:
                        if (activity.audioService != null)
                            activity.setTrackTitle(
                                activity.audioService.getNowPlayingText());
                        activity.updatePlayPause(true);
                        if (activity.loadingIndicator != null &&
                                activity.currentTime != null) {
                            activity.loadingIndicator.stop();
                            activity.currentTime.setVisibility(
                                View.VISIBLE);
                        }
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setCurrentTime("0:00");
                        break;
                    // refreshSeekBar rereads the duration and position from the service and posts
                    // progressUpdater while the track plays.
                    case Playing:
                        activity.refreshSeekBar();
                        activity.updatePlayPause(true);
                        if (activity.loadingIndicator != null &&
                                activity.currentTime != null) {
                            activity.loadingIndicator.stop();
                            activity.currentTime.setVisibility(
                                View.VISIBLE);
                        }
                        break;
                    // The indicator keeps running until a Preparing, Playing or Stopped broadcast
                    // stops it.
                    case Paused:
                        activity.updatePlayPause(false);
                        if (activity.loadingIndicator != null)
                            activity.loadingIndicator.start();
                        break;
                    case Stopped:
                        // onStop sets seekBar to null, so it is looked up again before being
                        // reset.
                        if (activity.seekBar == null)
                            activity.seekBar = (SeekBar)activity.findViewById(
                                    R.id.seekbar);
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPause(false);
                        if (activity.loadingIndicator != null &&
                                activity.currentTime != null) {
                            activity.loadingIndicator.stop();
                            activity.currentTime.setVisibility(
                                View.VISIBLE);
                        }
                        // Blanks the title unless it already reads the no_track string, which is
                        // left in place.
                        if (activity.statusText != null &&
                            !activity.statusText.equals(
                            activity.getString(R.string.no_track)))
                            activity.setTrackTitle("");
                        break;
                    default:
                        break;
                }

                // Redraws the rows so the current track and state shown in the list follow the
                // service.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.CyleRia.AghaniNansyAjram.broadcast.POSITION_CHANGED".equals(
                    action)) {

                if (activity.seekBar != null) {
                    // A missing extra reads as 0. While seekBar is null after onStop, the position
                    // is dropped.
                    int pos = intent.getIntExtra(
                        "com.CyleRia.AghaniNansyAjram.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(TimeFormatter.format(pos));
                }
            }
            else if ("com.CyleRia.AghaniNansyAjram.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(
                    action)) {

                String text = intent.getStringExtra(
                        "com.CyleRia.AghaniNansyAjram.extra.NOW_PLAYING_TEXT");
                // No text becomes the no_track string. Real text is blanked while the service is
                // stopped and the title is not no_track, which matches the Stopped branch above.
                if (text == null || text.length() == 0)
                    text = activity.getString(R.string.no_track);
                else {
                    if (activity.audioService != null &&
                            activity.audioService.getState() ==
                            PlayerState.Stopped &&
                                activity.statusText != null &&
                                !activity.statusText.equals(
                                activity.getString(
                                R.string.no_track)))
                        text = "";
                }

                activity.setTrackTitle(text);
            }
            else if (!"com.CyleRia.AghaniNansyAjram.broadcast.TRACK_CHANGED".equals(action) &&
                    "com.CyleRia.AghaniNansyAjram.broadcast.ERROR".equals(action)) {

                // Only ERROR reaches here: the leading test excludes TRACK_CHANGED, which matches
                // no branch and changes nothing. A missing message keeps the current title.
                String errorMessage = intent.getStringExtra(
                                          "com.CyleRia.AghaniNansyAjram.extra.ERROR_MESSAGE");

                if (errorMessage != null) {

                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
