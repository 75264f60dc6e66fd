/*
 * Completion callback for a track-info lookup on Audio143097: it removes dialog 3, fills the
 * activity's trackInfo fields from the item and the returned TrackInfo, then shows dialog 2. A
 * null TrackInfo is accepted and leaves artist, album and year as empty strings.
 */
package com.CyleRia.AghaniNansyAjram;

final class MetadataCallbackV1
    implements TrackInfoCallback6
{
    final Audio143097 activity;
    final AudioItem item;

    MetadataCallbackV1(Audio143097 audio143097, AudioItem audioitem)
    {
        activity = audio143097;
        item = audioitem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        Audio143097.resetTrackInfo(activity);
        activity.trackInfoTitle = item.getTitle();
        if(trackinfo != null)
        {
            activity.trackInfoArtist = trackinfo.getArtist();
            activity.trackInfoAlbum = trackinfo.getAlbum();
            activity.trackInfoYear = trackinfo.getYear();
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Title and description always come from the item itself.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio143097.prepareInfoDialog(activity);
        // Set before showDialog so the flag is already true when dialog 2 appears; OkClickListener
        // and CancelDismissListener set it back to false.
        activity.showingTrackInfo = true;
        Audio143097.prepareTrackInfoFields(activity);
        activity.showDialog(2);
    }
}
