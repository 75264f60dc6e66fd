package com.CyleRia.AghaniNansyAjram;

/**
 * Runnable that shows the track info dialog with the item's own details only.
 */
final class PlayerTrackRunnable implements Runnable
{
    /**
     * Current Audio143105 activity parent.
     */
    final Audio143105 activity;
    /**
     * Parent AudioItem being played.
     */
    final AudioItem currentItem;

    /**
     * Create a new PlayerTrackRunnable.
     *
     * @param parent parent Audio143105 activity
     * @param item parent AudioItem being played
     */
    PlayerTrackRunnable(final Audio143105 parent,
                        final AudioItem item)
    {
        activity = parent;
        currentItem = item;
    }

    /**
     * Used when no extra info can be fetched: only the item's title and detail are shown and all
     * other fields are cleared.
     */
    @Override
    public final void run()
    {
        // Show player dialog with generic information only.
        activity.removeDialog(3);
        activity.hideProgress();
        // The info dialog is prepared before the fields are set, and showDialog(2) at the end
        // displays them.
        activity.showTrackInfoDialog();
        // Update view with track information.
        activity.mTrackInfoTitle = currentItem.getTitle();
        activity.mTrackInfoArtist = "";
        activity.mTrackInfoAlbum = "";
        activity.mTrackInfoYear = "";
        // Shoutcast, artist, album and year are emptied so stale values from a previous track
        // never show.
        activity.mTrackInfoShoutcast = "";
        activity.mTrackInfoDescription = currentItem.getDescription();
        activity.setTrackInfoTitle();
        activity.mShowingTrackInfo = true;
        activity.showDialog(2);
    }
}
