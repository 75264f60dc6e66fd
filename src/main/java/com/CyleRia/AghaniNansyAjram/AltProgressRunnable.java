/*
 * Copies the playback position from the service into an Audio143869's seek bar and elapsed-time
 * label. It reposts itself every second only while the service is playing, so updates stop once
 * playback halts.
 */
package com.CyleRia.AghaniNansyAjram;

final class AltProgressRunnable implements Runnable
{
	final Audio143869 audio;
	
	AltProgressRunnable(Audio143869 owner)
	{
		this.audio = owner;
	}	@Override
	public final void run()
	{
		if (audio.audioService != null)
		{
			if (audio.seekBar != null)
			{
				int position = audio.audioService.getPosition();
				// A position of -1 is still passed to the seek bar, but the label shows 0:00
				// instead of a formatted time.
				if (position != -1)
				{
					audio.seekBar.setProgress(position);
					audio.setTimeCurrent(Audio143869.formatTime(position));
				}
				else
				{
					audio.seekBar.setProgress(position);
					audio.setTimeCurrent("0:00");
				}
				
				if (audio.audioService.isPlaying())
					audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
			}
			else
			{
				// With no seek bar, playback state is refreshed instead and nothing is reposted.
				audio.refreshPlaybackState();
			}
		}
	}
}
