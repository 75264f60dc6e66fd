/*
 * Forwards user drags on an Audio143869 seek bar to the playback service and keeps the time label
 * in step.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.SeekBar;

final class AltSeekListener2 implements SeekBar.OnSeekBarChangeListener
{
	final Audio143869 audio;
	
	AltSeekListener2(Audio143869 owner)
	{
		this.audio = owner;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Progress set from code has fromUser false and is ignored, so the progress runnable's own
		// setProgress calls never trigger a seek.
		if (fromUser && audio.audioService != null)
		{
			if (audio.isPlayingPlaylist())
				audio.audioService.seekTo(progress);

			// The label follows the drag even when the service is not playing this playlist and no
			// seek happens.
			audio.setTimeCurrent(Audio143869.formatTime(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
		// No action needed
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
		// No action needed
	}
}
