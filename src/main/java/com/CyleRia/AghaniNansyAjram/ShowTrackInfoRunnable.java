/*
 * Replaces dialog 3 with dialog 2 for an item shown without a metadata lookup. The reset and field
 * preparation run before the new values are assigned, and prepareInfoDialog is called only after
 * all six fields are set. showingTrackInfo is set before showDialog, and OkClickListener or
 * CancelDismissListener clears it again.
 */
package com.CyleRia.AghaniNansyAjram;

final class ShowTrackInfoRunnable
    implements Runnable
{
    final Audio143097 activity;
    final AudioItem item;

    ShowTrackInfoRunnable(Audio143097 audio143097, AudioItem audioitem)
    {
        activity = audio143097;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audio143097.resetTrackInfo(activity);
        Audio143097.prepareTrackInfoFields(activity);
        // Shows only the item's own title and description, with every fetched field left blank.
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio143097.prepareInfoDialog(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
