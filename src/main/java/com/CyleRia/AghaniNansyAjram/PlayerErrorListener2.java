package com.CyleRia.AghaniNansyAjram;

/**
 * Listener for stream metadata results and errors.
 */
final class PlayerErrorListener2 implements TrackLoadCallback
{
    /**
     * Current Audio143107 activity parent.
     */
    final Audio143107 activity;
    /**
     * Parent AudioItem being played.
     */
    final AudioItem item;

    /**
     * Initialize new PlayerErrorListener.
     *
     * @param parent parent Audio143107 activity
     * @param currentAudio parent AudioItem being played
     */
    PlayerErrorListener2(final Audio143107 parent, final AudioItem currentAudio)
    {
        activity = parent;
        item = currentAudio;
    }

    @Override
    public final void onTrackLoaded(final LoadedTrack metadata)
    {
			// Unlike the other listener variant, a result shows the waiting message with the
			// metadata.
			activity.displayWaitMsg(item, metadata);
    }

    @Override
    public final void onError(final String location,
    						   final int errorCode)
    {
        // The message is built but not used afterwards.
        final String message = "onError: " + errorCode + " for: " + location;
        switch (errorCode)
        {
          // Only -3 and -1 store the location as track info HTML; other codes are ignored.
          case -3:
          case -1:
            activity.trackInfoHtml = location;
          break;
					default:
          break;
        }
    }
}
