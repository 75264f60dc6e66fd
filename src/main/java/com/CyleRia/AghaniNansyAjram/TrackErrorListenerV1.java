/*
 * Load callback for an Audio143097 item: a successful load hands the item and loaded track to
 * postTrackInfoFor. On error, codes -1 and -3 store the failing string s in lastBadHtml.
 */
package com.CyleRia.AghaniNansyAjram;

final class TrackErrorListenerV1
    implements TrackLoadCallback
{
    final Audio143097 activity;
    final AudioItem item;

    TrackErrorListenerV1(Audio143097 audio143097, AudioItem audioitem)
    {
        activity = audio143097;
        item = audioitem;
    }

    @Override
    public final void onTrackLoaded(LoadedTrack loadedtrack)
    {
        Audio143097.postTrackInfoFor(activity, item, loadedtrack);
    }

    @Override
    public final void onError(String s, int i)
    {
        String s1 = (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
        switch(i)
        {
        // -2 and every code not listed return without changing the activity.
        case -2:
        default:
            return;

        case -3:
        case -1:
            activity.lastBadHtml = s;
            break;
        }
    }
}
