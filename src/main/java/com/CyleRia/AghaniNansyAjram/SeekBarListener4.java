package com.CyleRia.AghaniNansyAjram;

import android.widget.SeekBar;

/**
 * Listener for seek bar events.
 */
final class SeekBarListener4 implements SeekBar.OnSeekBarChangeListener
{
    /**
     * Current Audio143107 activity parent.
     */
    final Audio143107 activity;

    /**
     * Initialize new SeekBarListener object.
     *
     * @param parent parent Audio143107 activity
     */
    SeekBarListener4(final Audio143107 parent)
    {
        activity = parent;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar,
                                        final int seekPosition,
                                        final boolean fromUser)
    {
        // Only seeks made by the user are handled; progress set by the updater would otherwise
        // trigger a seek back on itself.
        if (fromUser && activity.audioService != null)
        {
          // The player is moved only when this playlist is the one playing; the label still tracks
          // the thumb.
          if (activity.isPlayingPlaylist())
          {
		        // Update player position on seek change.
		        activity.audioService.seekTo(seekPosition);
          }
          // Always update the current position label.
          activity.setTimeCurrent(Audio143107.formatTimeMsec(seekPosition));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar)
    {
        return;
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar)
    {
        return;
    }
}
