package com.CyleRia.AghaniNansyAjram;

/**
 * Runnable to update progress bar with current position.
 */
final class ProgressRunnable2 implements Runnable
{
    /**
     * Current Audio143107 activity parent.
     */
    final Audio143107    activity;

    /**
     * Initialize new ProgressRunnable.
     *
     * @param parent parent Audio143107 activity
     */
    ProgressRunnable2(final Audio143107 parent)
    {
        activity = parent;
    }

    @Override
    public final void run()
    {
    	// Without a bound service nothing is updated and no repeat is scheduled, so the updater
    	// stops.
    	if (activity.audioService != null)
    	{
    		if (activity.seekBar != null)
    		{
	        final int position = activity.audioService.getPosition();
	        // -1 means no position; the bar is still set to -1 and the label is reset to 0:00.
	        if (position != -1)
					{
							activity.seekBar.setProgress(position);
							activity.setTimeCurrent(Audio143107.formatTimeMsec(position));
					}
					else
					{
							activity.seekBar.setProgress(position);
							activity.setTimeCurrent("0:00");
					}
	        // It reposts itself only while playing; after a pause it must be posted again from
	        // outside.
	        if (activity.audioService.isPlaying())
	        {
							// Continue to check current progress every second while playing.
							activity.seekBar.postDelayed(
								activity.positionUpdater, 1000L);
	        }
    		}
    		else
    		{
    			Audio143107.logStatus();
    		}
    	}
    }
}
