/*
 * Forwards user drags on an Audio143867 seek bar to the playback service and keeps the time label
 * in step.
 */
package com.CyleRia.AghaniNansyAjram;

import android.widget.SeekBar;

final class SeekListener3 implements SeekBar.OnSeekBarChangeListener
{
	final Audio143867 audio;
	
	SeekListener3(Audio143867 owner)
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
			if (audio.isPlayingOurPlaylist())
				audio.audioService.seekTo(progress);

			// The label follows the drag even when the service is not playing this playlist and no
			// seek happens.
			audio.setCurrentTime(Audio143867.formatTime(progress));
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
