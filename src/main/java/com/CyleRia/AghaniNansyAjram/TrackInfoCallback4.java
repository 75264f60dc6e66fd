package com.CyleRia.AghaniNansyAjram;

/**
 * Callback receiver for track information.
 */
final class TrackInfoCallback4 implements TrackInfoCallback6
{
    /**
     * Current Audio143105 activity parent.
     */
    final Audio143105 activity;
    /**
     * Parent AudioItem to receive info for.
     */
    final AudioItem    item;

    /**
     * Initialize new TrackInfoCallback.
     *
     * @param parent parent Audio143105 activity
     * @param currentAudio parent AudioItem being played
     */
    TrackInfoCallback4(final Audio143105 parent, final AudioItem currentAudio)
    {
        activity = parent;
        item = currentAudio;
    }

    /**
     * The progress dialog is removed and hidden before the fields are filled, so it never sits
     * over the info dialog.
     */
    @Override
    public final void onTrackInfoLoaded(final TrackInfo info)
    {
        // Update view with track information.
        activity.removeDialog(3);
        activity.hideProgress();
        activity.mTrackInfoTitle = item.getTitle();
        // A null info clears artist, album and year to empty strings instead of keeping values
        // from an earlier track.
        if (info != null)
        {
          activity.mTrackInfoArtist = info.getArtist();
          activity.mTrackInfoAlbum = info.getAlbum();
          activity.mTrackInfoYear = info.getYear();
        }
        else
        {
          activity.mTrackInfoArtist = "";
          activity.mTrackInfoAlbum = "";
          activity.mTrackInfoYear = "";
        }
        // Shoutcast text is always cleared because this path reports file-style info, not stream
        // info.
        activity.mTrackInfoShoutcast = "";
        activity.mTrackInfoDescription = item.getDescription();
        activity.setTrackInfoTitle();
        // The flag is set before the dialog is shown; the cancel and click listeners reset it to
        // false.
        activity.mShowingTrackInfo = true;
        activity.showTrackInfoDialog();
        activity.showDialog(2);
    }
}
