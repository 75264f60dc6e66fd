package com.CyleRia.AghaniNansyAjram;

/**
 * Listener for stream metadata results and errors.
 */
final class PlayerErrorListener implements TrackLoadCallback
{
    /**
     * Current Audio143105 activity parent.
     */
    final Audio143105 activity;
    /**
     * Parent AudioItem being played.
     */
    final AudioItem item;

    /**
     * Initialize new PlayerErrorListener.
     *
     * @param parent parent Audio143105 activity
     * @param currentAudio parent AudioItem being played
     */
    PlayerErrorListener(final Audio143105 parent, final AudioItem currentAudio)
    {
        activity = parent;
        item = currentAudio;
    }

    /**
     * Hands the metadata and the item it was requested for to the activity to fill in track
     * details.
     */
    @Override
    public final void onTrackLoaded(final LoadedTrack metadata)
    {
        activity.fetchTrackInfo(item, metadata);
    }

    @Override
    public final void onError(final String location,
    						   final int errorCode)
    {
        // The message is built but not used afterwards.
        final String message = "onError: " + errorCode + " for: " + location;
        switch (errorCode)
        {
          // Only codes -3 and -1 store the location as the track info HTML; every other code
          // leaves the activity unchanged.
          case -3:
          case -1:
            activity.mLastBad7Html = location;
          break;
					default:
          break;
        }
    }
}
