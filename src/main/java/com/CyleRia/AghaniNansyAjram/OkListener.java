/*
 * Click listener for the track info dialog of Audio143091. Any button bound to it clears
 * showingTrackInfo, the flag that MetadataUpdater sets when it shows dialog 2.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/**
 * The OK button of the track info dialog: the dialog no longer counts as shown.
 */
final class OkListener implements DialogInterface.OnClickListener {

    final Audio143091 activity;

    OkListener(Audio143091 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
