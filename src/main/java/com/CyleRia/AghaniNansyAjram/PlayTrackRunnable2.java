package com.CyleRia.AghaniNansyAjram;

/**
 * Runnable that shows the track info dialog with retrieved stream metadata.
 */
final class PlayTrackRunnable2 implements Runnable
{
    /**
     * Current Audio143107 activity parent.
     */
    final Audio143107    activity;
		/**
		 * Parent AudioItem being played.
		 */
		final AudioItem currentItem;
		/**
		 * Retrieved stream metadata for this item.
		 */
		final LoadedTrack metadata;

    /**
     * Create a new PlayTrackRunnable.
     *
     * @param parent parent Audio143107 activity
		 * @param item parent AudioItem being played
		 * @param streamMeta retrieved stream metadata for this item
     */
    PlayTrackRunnable2(final Audio143107 parent, final AudioItem item,
									 			   final LoadedTrack streamMeta)
    {
        activity = parent;
				currentItem = item;
				metadata = streamMeta;
    }

    /**
     * Removes the progress dialog before the info dialog is shown so the two never overlap.
     */
    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.fetchTrackInfo(currentItem, metadata);
        activity.setTrackInfoTitle();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
				// The next item is fetched only after the dialog is requested, keyed by the
				// current item's id.
				activity.fetchNext(currentItem.getUri());
    }
}
